// Stand-in for the IM server's socket protocol (local runs and tests): one frame of the wire format.
// Layout as the client's QDCmdHead / QDBaseCommand write and read it: a 16-byte big-endian head
// (length, order, key1, key2, code, status, encrypt type, 2 reserved), then the body
// "p0 p1 ...\n" + "key:value\n"... + "\n" + content (content-length bytes), params and string props
// escaped as QDStringUtil does (% -> %%, space -> %20, LF -> %0A).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.InflaterInputStream;

public final class ImFrame {
    public static final int HEAD_SIZE = 16;
    /** Larger frames are taken as a broken stream. */
    public static final int MAX_FRAME = 16 * 1024 * 1024;

    public int order;
    public byte key1;
    public byte key2;
    public short code;
    public byte status;
    public byte encryptType;
    /** Decoded params. */
    public final List<String> params = new ArrayList<>();
    /** Props as on the wire (string values escaped), keys lower-cased. */
    public final Map<String, String> props = new LinkedHashMap<>();
    public byte[] content = new byte[0];

    public ImFrame(int code) {
        this.code = (short) code;
    }

    /** A reply to a request: same code, the request's order echoed. */
    public static ImFrame reply(ImFrame request) {
        ImFrame f = new ImFrame(request.code);
        f.order = request.order;
        return f;
    }

    /** A failed reply: status 1, the error code in param 0. */
    public static ImFrame failure(ImFrame request, String errorCode) {
        ImFrame f = reply(request);
        f.status = 1;
        f.params.add(errorCode);
        return f;
    }

    public String param(int i) {
        return i < params.size() ? params.get(i) : "";
    }

    public int paramInt(int i) {
        try {
            return Integer.parseInt(param(i).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String prop(String key) {
        return unescape(props.get(key.toLowerCase(Locale.ROOT)));
    }

    public int propInt(String key) {
        try {
            return Integer.parseInt(props.getOrDefault(key.toLowerCase(Locale.ROOT), "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public ImFrame addParam(Object value) {
        params.add(value == null ? "" : String.valueOf(value));
        return this;
    }

    /** A string prop, escaped on the wire as the client's setProp(String,String). */
    public ImFrame prop(String key, String value) {
        props.put(key.toLowerCase(Locale.ROOT), escape(value == null ? "" : value));
        return this;
    }

    /** A number prop, unescaped as the client's setProp(String,int). */
    public ImFrame prop(String key, long value) {
        props.put(key.toLowerCase(Locale.ROOT), String.valueOf(value));
        return this;
    }

    public ImFrame content(String text) {
        content = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        return this;
    }

    /** The content as text, inflated when the frame says datazip:1. */
    public String contentText() {
        if (propInt("datazip") == 1) {
            try (InputStream in = new InflaterInputStream(new java.io.ByteArrayInputStream(content))) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return "";
            }
        }
        return new String(content, StandardCharsets.UTF_8);
    }

    public byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(escape(params.get(i)));
        }
        sb.append('\n');
        Map<String, String> all = new LinkedHashMap<>(props);
        if (content.length > 0) all.put("content-length", String.valueOf(content.length));
        else all.remove("content-length");
        for (Map.Entry<String, String> e : all.entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()).append('\n');
        }
        sb.append('\n');
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        int length = HEAD_SIZE + head.length + content.length;
        ByteBuffer buf = ByteBuffer.allocate(length);
        buf.putInt(length).putInt(order).put(key1).put(key2).putShort(code).put(status).put((byte) 0)
                .put((byte) 0).put((byte) 0);
        buf.put(head).put(content);
        return buf.array();
    }

    /** Something that turns an encrypted body back into plain bytes (the login frame). */
    public interface BodyDecrypter {
        byte[] decrypt(ImFrame head, byte[] body) throws Exception;
    }

    /**
     * Reads one frame; null at the end of the stream. Bodies of encrypt type other than 0 go
     * through the decrypter.
     */
    public static ImFrame read(DataInputStream in, BodyDecrypter decrypter) throws Exception {
        byte[] headBytes = new byte[HEAD_SIZE];
        try {
            in.readFully(headBytes);
        } catch (java.io.EOFException e) {
            return null;
        }
        ByteBuffer head = ByteBuffer.wrap(headBytes);
        int length = head.getInt();
        if (length < HEAD_SIZE || length > MAX_FRAME) throw new IOException("bad frame length " + length);
        ImFrame f = new ImFrame(0);
        f.order = head.getInt();
        f.key1 = head.get();
        f.key2 = head.get();
        f.code = head.getShort();
        f.status = head.get();
        f.encryptType = head.get();
        byte[] body = new byte[length - HEAD_SIZE];
        in.readFully(body);
        if (f.encryptType != 0 && body.length > 0) body = decrypter.decrypt(f, body);
        f.parseBody(body);
        return f;
    }

    private void parseBody(byte[] body) {
        int pos = 0;
        int eol = indexOf(body, pos);
        if (eol < 0) return;
        String paramLine = new String(body, pos, eol - pos, StandardCharsets.UTF_8);
        if (!paramLine.isEmpty()) {
            for (String p : paramLine.split(" ")) params.add(unescape(p));
        }
        pos = eol + 1;
        while ((eol = indexOf(body, pos)) > pos) {
            String line = new String(body, pos, eol - pos, StandardCharsets.UTF_8);
            int colon = line.indexOf(':');
            if (colon > 0) props.put(line.substring(0, colon).toLowerCase(Locale.ROOT), line.substring(colon + 1));
            pos = eol + 1;
        }
        if (eol == pos) pos++;
        int len = propInt("content-length");
        if (len > 0 && pos < body.length) {
            len = Math.min(len, body.length - pos);
            content = new byte[len];
            System.arraycopy(body, pos, content, 0, len);
        }
    }

    private static int indexOf(byte[] data, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == '\n') return i;
        }
        return -1;
    }

    public static String escape(String s) {
        return s == null ? "" : s.replace("%", "%%").replace(" ", "%20").replace("\n", "%0A");
    }

    public static String unescape(String s) {
        if (s == null) return "";
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            if (b[i] == '%' && i + 1 < b.length && b[i + 1] == '%') {
                out.write('%');
                i++;
            } else if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
                out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
                i += 2;
            } else {
                out.write(b[i]);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(byte c) {
        return Character.digit((char) c, 16);
    }

    @Override
    public String toString() {
        return "frame " + code + " order " + order + " status " + status + " params " + params + " props " + props
                + " content " + contentText();
    }
}
