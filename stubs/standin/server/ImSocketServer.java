// Stand-in for the IM server's socket protocol (local runs and tests): the plain TCP side. One
// reader thread and one writer per connection; frames go to the command registered for their code
// (ImCommands registers the codes of the client's QDRequest* classes; the other *Api/*Commands classes add theirs).
package standin.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImSocketServer {

    /** A connection that sends nothing (the client's heartbeat comes every 20-25 s) is dropped after this. */
    public static final int IDLE_TIMEOUT_MS = 120_000;

    public interface Command {
        void handle(Connection c, ImFrame frame) throws Exception;
    }

    private final StandInState state;
    private final Map<Integer, Command> commands = new ConcurrentHashMap<>();
    private final Set<Integer> openCodes = ConcurrentHashMap.newKeySet();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final AtomicInteger threadCount = new AtomicInteger();
    private final ScheduledExecutorService closer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "standin-im-closer"));
    private ServerSocket serverSocket;
    private volatile boolean running;

    public ImSocketServer(StandInState state) {
        this.state = state;
    }

    /** A command that needs a logged-in connection. */
    public void register(int code, Command command) {
        commands.put(code, command);
    }

    /** A command allowed before login (login itself). */
    public void registerOpen(int code, Command command) {
        commands.put(code, command);
        openCodes.add(code);
    }

    /** The command registered for a code, or null. */
    public Command command(int code) {
        return commands.get(code);
    }

    public void start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        running = true;
        daemon(this::acceptLoop, "standin-im-accept").start();
    }

    public int getPort() {
        return serverSocket == null ? 0 : serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection c : connections) c.close();
        closer.shutdownNow();
    }

    /** Logged-in connections of an account. */
    public List<Connection> online(String account) {
        List<Connection> list = new ArrayList<>();
        for (Connection c : connections) {
            if (c.loggedIn && account.equals(c.account)) list.add(c);
        }
        return list;
    }

    public List<Connection> connections() {
        return new ArrayList<>(connections);
    }

    /** Sends a frame to every logged-in connection of the account except one (may be null). */
    public void push(String account, ImFrame frame, Connection except) {
        for (Connection c : online(account)) {
            if (c != except) c.send(frame);
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                s.setSoTimeout(IDLE_TIMEOUT_MS);
                Connection c = new Connection(s);
                connections.add(c);
                daemon(() -> readLoop(c), "standin-im-conn-" + threadCount.incrementAndGet()).start();
            } catch (IOException e) {
                if (running) System.err.println("stand-in: accept failed: " + e);
            }
        }
    }

    private void readLoop(Connection c) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.socket.getInputStream()));
            ImFrame frame;
            while ((frame = ImFrame.read(in, StandInCrypto::decryptLoginBody)) != null) {
                dispatch(c, frame);
            }
        } catch (SocketTimeoutException e) {
            System.err.println("stand-in: idle connection of " + c.account + " dropped");
        } catch (Exception e) {
            if (running && !c.closed) System.err.println("stand-in: connection of " + c.account + " failed: " + e);
        } finally {
            c.close();
        }
    }

    private void dispatch(Connection c, ImFrame frame) {
        int code = frame.code;
        state.logCommand(code + " " + (c.loggedIn ? c.account : "-"));
        Command command = commands.get(code);
        if (command == null) {
            state.logCommand(code + " unhandled");
            return;
        }
        if (!c.loggedIn && !openCodes.contains(code)) {
            c.send(ImFrame.failure(frame, ImCommands.ERR_NOT_LOGGED_IN));
            return;
        }
        try {
            command.handle(c, frame);
        } catch (Exception e) {
            System.err.println("stand-in: command " + code + " failed: " + e);
            c.send(ImFrame.failure(frame, ImCommands.ERR_BAD_REQUEST));
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public class Connection {
        final Socket socket;
        private final DataOutputStream out;
        private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> daemon(r, "standin-im-writer"));
        volatile boolean closed;
        public volatile boolean loggedIn;
        public volatile String account;
        public volatile int platform;
        /** The last status this connection set (CST 769); online (1) before one. */
        public volatile int status = 1;
        public volatile String ssid = "";
        public volatile int sessionId;
        public volatile String token;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        /** Queues a frame; frames leave in the order they were queued. */
        public void send(ImFrame frame) {
            if (closed) return;
            byte[] bytes = frame.toBytes();
            try {
                writer.execute(() -> {
                    try {
                        out.write(bytes);
                        out.flush();
                    } catch (IOException e) {
                        close();
                    }
                });
            } catch (RejectedExecutionException ignored) {
            }
        }

        /**
         * Ends the link once the queued frames are out: the output is shut (the client reads -1
         * after the last frame) and the socket closed a little later.
         */
        public void closeAfterSent() {
            try {
                writer.execute(() -> {
                    try {
                        socket.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                    try {
                        closer.schedule(this::close, 2, TimeUnit.SECONDS);
                    } catch (RejectedExecutionException e) {
                        close();
                    }
                });
            } catch (RejectedExecutionException ignored) {
            }
        }

        public void close() {
            if (closed) return;
            closed = true;
            connections.remove(this);
            writer.shutdown();
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        public boolean isOpen() {
            return !closed;
        }
    }
}
