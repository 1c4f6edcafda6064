// Stand-in piece for the company's mail server (local runs and tests): a loopback relay in front
// of an in-process IMAP server that lacks the IMAP ID command (RFC 2971), which the app sends
// (IMAPStore.id) before it reads the inbox. The relay adds ID to the advertised capabilities and
// answers ID itself ("* ID NIL"); every other byte passes through unchanged.
package standin.mail;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImapIdShim implements AutoCloseable {
    private static final Pattern ID_COMMAND = Pattern.compile("^(\\S+) ID .*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final ServerSocket server;
    private final int upstreamPort;

    /** Relays a free loopback port to the IMAP server on upstreamPort. */
    public ImapIdShim(int upstreamPort) throws IOException {
        this.upstreamPort = upstreamPort;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "imap-id-shim");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Socket upstream = new Socket(InetAddress.getLoopbackAddress(), upstreamPort);
                OutputStream toClient = client.getOutputStream();
                start(() -> fromServer(new BufferedInputStream(upstream.getInputStream()), toClient), client, upstream);
                start(() -> fromClient(new BufferedInputStream(client.getInputStream()), upstream.getOutputStream(), toClient), client, upstream);
            } catch (IOException e) {
                return;
            }
        }
    }

    private interface Pump {
        void run() throws IOException;
    }

    private static void start(Pump pump, Socket a, Socket b) {
        Thread t = new Thread(() -> {
            try {
                pump.run();
            } catch (IOException ignored) {
            } finally {
                close(a);
                close(b);
            }
        }, "imap-id-shim-pump");
        t.setDaemon(true);
        t.start();
    }

    private static void fromServer(InputStream in, OutputStream toClient) throws IOException {
        byte[] line;
        while ((line = readLine(in)) != null) {
            String s = new String(line, StandardCharsets.ISO_8859_1);
            if (s.contains("CAPABILITY IMAP4rev1") && !s.contains(" ID ")) {
                line = s.replace("CAPABILITY IMAP4rev1", "CAPABILITY IMAP4rev1 ID").getBytes(StandardCharsets.ISO_8859_1);
            }
            synchronized (toClient) {
                toClient.write(line);
                toClient.flush();
            }
        }
    }

    private static void fromClient(InputStream in, OutputStream toServer, OutputStream toClient) throws IOException {
        byte[] line;
        while ((line = readLine(in)) != null) {
            Matcher m = ID_COMMAND.matcher(new String(line, StandardCharsets.ISO_8859_1));
            if (m.matches()) {
                synchronized (toClient) {
                    toClient.write(("* ID NIL\r\n" + m.group(1) + " OK ID completed\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    toClient.flush();
                }
            } else {
                toServer.write(line);
                toServer.flush();
            }
        }
    }

    /** The bytes up to and including the next "\n"; null at the end of the stream. */
    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
            if (b == '\n') break;
        }
        return out.size() == 0 ? null : out.toByteArray();
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
