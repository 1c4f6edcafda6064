// Stand-in for the SIP server of the calls (the "md_server" the medianew endpoints hand out), for
// local runs and tests: not real SIP but a plain line relay on loopback that the Linphone stand-in
// (stubs/org/linphone/core) speaks. A core registers its SIP id with the password the client
// derives from it; an invite to another registered id is told to that core, its accept, refusal or
// hang-up back to the caller; an invite to a conference room id (create_media's md_room_id) is
// taken at once. Lines are tab-separated:
//   REGISTER id password -> REGISTERED id | FAILED reason
//   INVITE callId to video -> (callee) INCOMING callId from video; (caller) RINGING | ACCEPTED | ENDED callId reason
//   ACCEPT callId -> (caller) ACCEPTED callId;   BYE callId -> (other side) ENDED callId reason
package standin.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class SipRelay {

    private final Predicate<String> isRoom;
    private final Map<String, Link> registered = new ConcurrentHashMap<>();
    /** callId -> the two links of a call between registered ids. */
    private final Map<String, Link[]> calls = new ConcurrentHashMap<>();
    /** room id -> SIP ids in it. */
    private final Map<String, Set<String>> rooms = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();
    private ServerSocket serverSocket;
    private volatile boolean running;

    /** isRoom: whether an id names a conference room. */
    public SipRelay(Predicate<String> isRoom) {
        this.isRoom = isRoom;
    }

    /** The password the client derives from a SIP id (QDCallActivity.buildSipPassword, key "1234"). */
    public static String passwordOf(String sipId) {
        StringBuilder pwd = new StringBuilder("Qd");
        String key = "1234";
        for (int i = 0; i < 4; i++) {
            pwd.append((Character.digit(sipId.charAt(i), 10) + Character.digit(key.charAt(i), 10)) % 10);
        }
        return pwd.toString();
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        running = true;
        daemon(() -> {
            while (running) {
                try {
                    Socket s = serverSocket.accept();
                    daemon(() -> serve(new Link(s)), "standin-sip-link").start();
                } catch (IOException e) {
                    if (running) System.err.println("stand-in: sip accept failed: " + e);
                }
            }
        }, "standin-sip-accept").start();
    }

    /** host:port as the medianew endpoints hand it out. */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Link l : registered.values()) l.close();
    }

    public boolean isRegistered(String sipId) {
        return registered.containsKey(sipId);
    }

    /** SIP ids in a room. */
    public Set<String> inRoom(String roomId) {
        return rooms.getOrDefault(roomId, ConcurrentHashMap.newKeySet());
    }

    /** What the relay did, one line each ("REGISTER 100101", "INVITE 100101 100102" ...). */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private synchronized void note(String line) {
        log.add(line);
    }

    private void serve(Link link) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(link.socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                handle(link, line.split("\t", -1));
            }
        } catch (IOException ignored) {
        } finally {
            drop(link);
        }
    }

    private void handle(Link link, String[] p) {
        switch (p[0]) {
            case "REGISTER":
                // Unlike SIP, where a registrar challenges REGISTER with a digest nonce and the
                // client answers with a hash, this relay takes the password in clear on the line
                // and answers FAILED Unauthorized with no second try.
                if (p.length < 3 || p[1].length() < 4 || !p[1].chars().allMatch(Character::isDigit) || !passwordOf(p[1]).equals(p[2])) {
                    link.send("FAILED", "Unauthorized");
                    return;
                }
                Link old = registered.put(p[1], link);
                if (old != null && old != link) old.close();
                link.id = p[1];
                note("REGISTER " + p[1]);
                link.send("REGISTERED", p[1]);
                break;
            case "INVITE": {
                String callId = p[1], to = p[2];
                note("INVITE " + link.id + " " + to);
                if (isRoom.test(to)) {
                    rooms.computeIfAbsent(to, k -> ConcurrentHashMap.newKeySet()).add(link.id);
                    link.roomCalls.put(callId, to);
                    link.send("ACCEPTED", callId);
                    return;
                }
                Link callee = registered.get(to);
                if (callee == null) {
                    link.send("ENDED", callId, "Not Found");
                    return;
                }
                calls.put(callId, new Link[]{link, callee});
                callee.send("INCOMING", callId, link.id, p.length > 3 ? p[3] : "0");
                link.send("RINGING", callId);
                break;
            }
            case "ACCEPT": {
                Link[] call = calls.get(p[1]);
                if (call != null) {
                    note("ACCEPT " + link.id);
                    call[0].send("ACCEPTED", p[1]);
                }
                break;
            }
            case "BYE": {
                note("BYE " + link.id);
                String room = link.roomCalls.remove(p[1]);
                if (room != null) {
                    inRoom(room).remove(link.id);
                    return;
                }
                Link[] call = calls.remove(p[1]);
                // A SIP BYE gets a 200 OK back from the other side; here the sender gets no reply
                // at all, and only the other side hears ENDED.
                if (call != null) (call[0] == link ? call[1] : call[0]).send("ENDED", p[1], "Call terminated");
                break;
            }
            default:
                break;
        }
    }

    private void drop(Link link) {
        link.close();
        if (link.id != null) registered.remove(link.id, link);
        for (String room : link.roomCalls.values()) inRoom(room).remove(link.id);
        calls.entrySet().removeIf(e -> {
            Link[] call = e.getValue();
            if (call[0] != link && call[1] != link) return false;
            (call[0] == link ? call[1] : call[0]).send("ENDED", e.getKey(), "Connection lost");
            return true;
        });
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static final class Link {
        final Socket socket;
        final Map<String, String> roomCalls = new ConcurrentHashMap<>();
        volatile String id;

        Link(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String... parts) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((String.join("\t", parts) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
