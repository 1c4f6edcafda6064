// Stand-in for the IM server's socket protocol and web API, for local runs and tests. It keeps real
// state in memory (StandInState, seeded from seed.json) and answers the commands and endpoints the
// SDK calls. Run: StandInServer [socketPort [httpPort]] (or -Dstandin.socketPort / -Dstandin.httpPort),
// defaults 5771 and 8002, loopback only. Tests: new StandInServer().start(0, 0) (free ports), then
// getSocketPort(), getHttpPort(), getState(), isOnline(..), stop().
package standin.server;

import java.io.IOException;

public class StandInServer {

    public static final int DEFAULT_SOCKET_PORT = 5771;
    public static final int DEFAULT_HTTP_PORT = 8002;

    private final StandInState state;
    private ImSocketServer sockets;
    private WebApi web;
    private CallsApi calls;

    /** A server on the shipped seed.json. */
    public StandInServer() throws IOException {
        this(StandInState.loadDefault());
    }

    public StandInServer(StandInState state) {
        this.state = state;
    }

    /** Starts both sides on loopback; 0 picks a free port. */
    public synchronized StandInServer start(int socketPort, int httpPort) throws IOException {
        web = new WebApi(state);
        LoginChainApi.register(web, state, this::getHttpPort);
        GroupsApi.register(web, state);
        WorkApi.register(web, state);
        ServiceAccountApi.register(web, state);
        TasksApi.register(web, state);
        MeetingRoomApi.register(web, state);
        SelfApi.register(web, state, this::getSockets);
        MailApi.register(web, state);
        MailMoreApi.register(web, state);
        ContactsApi.register(web, state, this::getSockets);
        web.start(httpPort);
        CloudApi.register(web, state, this::getHttpPort);
        UploadApi.register(web, state);
        ScheduleApi.register(web, state);
        AttendanceApi.register(web, state);
        AttendanceRecordsApi.register(web, state);
        WpsApi.register(web, state);
        sockets = new ImSocketServer(state);
        new ImCommands(state, sockets, this::getHttpPort).registerAll();
        calls = CallsApi.register(web, state, sockets);
        CodeLoginCommands.register(sockets, state);
        CollectionCommands.register(sockets, state);
        ReadStatusCommands.register(sockets, state);
        DeviceCommands.register(sockets, state);
        PresenceCommands.register(sockets, state);
        ChatActionsApi.register(sockets, web, state);
        try {
            sockets.start(socketPort);
        } catch (IOException e) {
            web.stop();
            throw e;
        }
        return this;
    }

    public int getSocketPort() {
        return sockets == null ? 0 : sockets.getPort();
    }

    public int getHttpPort() {
        return web == null ? 0 : web.getPort();
    }

    public synchronized void stop() {
        if (sockets != null) sockets.stop();
        if (web != null) web.stop();
        if (calls != null) calls.stop();
    }

    /** What reached the server and what it keeps: users, messages, queues, read positions, logs. */
    public StandInState getState() {
        return state;
    }

    /** True while the account has a logged-in socket connection. */
    public boolean isOnline(String account) {
        return sockets != null && !sockets.online(account.toLowerCase()).isEmpty();
    }

    public ImSocketServer getSockets() {
        return sockets;
    }

    /** The call side: one-to-one calls, group call rooms, SIP ids and the SIP relay. */
    public CallsApi getCalls() {
        return calls;
    }

    public WebApi getWebApi() {
        return web;
    }

    public static void main(String[] args) throws Exception {
        int socketPort = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.socketPort", DEFAULT_SOCKET_PORT);
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("standin.httpPort", DEFAULT_HTTP_PORT);
        StandInServer server = new StandInServer().start(socketPort, httpPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in IM server: socket 127.0.0.1:" + server.getSocketPort() + ", web API http://127.0.0.1:" + server.getHttpPort() + "/");
        for (StandInState.User u : server.getState().users()) {
            System.out.println("  account " + u.account + " / password " + u.password + " (" + u.name + ")");
        }
        Thread.currentThread().join();
    }
}
