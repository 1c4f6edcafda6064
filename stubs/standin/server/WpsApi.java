// Stand-in for the WPS web-office service (the login's extserver "wps_server"), for local runs and tests:
// wps/v1/api/file/read (a stored file), message (a file sent in a chat) and create (a new online
// document for a chat) answer {code, msg, data:{wpsUrl}} as the app's WpsFileApi reads it, read and
// message only for a file the stand-in holds (a chat upload, a cloud or group file), under its own name;
// each file keeps its name, chat and its opens (the caller's action and isEdit codes), and /wps/office/{fileId}
// serves its office page.
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class WpsApi {
    static final String API_URL = "/wps/v1/api/file/";
    static final String OFFICE_URL = "/wps/office/";
    private static final Map<StandInState, WpsApi> BY_STATE = new WeakHashMap<>();

    /** A document of the service. */
    public static final class Doc {
        public String fileId;
        public String name = "";
        public String chatId = "";
        public String msgId = "";
        /** "action/isEdit" per open, in order. */
        public final List<String> opens = new ArrayList<>();
    }

    public final Map<String, Doc> docs = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private WpsApi() {
    }

    /** The WPS data of this server state. */
    public static WpsApi of(StandInState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, s -> new WpsApi());
        }
    }

    /** Call after web.start() (both are raw contexts). */
    static void register(WebApi web, StandInState state) {
        WpsApi wps = of(state);
        web.addContext(API_URL, ex -> wps.api(ex, web.getPort(), state));
        web.addContext(OFFICE_URL, wps::office);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** The name of a file the stand-in holds under this id (a chat upload, a cloud file, a group file), or null. */
    private static String heldName(StandInState state, String fileId) {
        String name = UploadApi.name(state, fileId);
        CloudApi cloud = CloudApi.of(state);
        synchronized (cloud) {
            if (name == null && cloud.entries.containsKey(fileId)) name = cloud.entries.get(fileId).name;
        }
        GroupsApi.Extra groups = GroupsApi.EXTRAS.get(state);
        synchronized (state) {
            if (name == null && groups != null && groups.files.containsKey(fileId)) name = groups.files.get(fileId).get("name").getAsString();
        }
        return name;
    }

    private synchronized JsonObject answer(String op, Map<String, String> q, int port, StandInState state) {
        JsonObject o = new JsonObject();
        String fileId = "create".equals(op) ? "doc" + nextId.getAndIncrement() : q.getOrDefault("fileId", "");
        String name = "create".equals(op) ? q.getOrDefault("name", "") : heldName(state, fileId);
        if (fileId.isEmpty() || name == null || !(op.equals("read") || op.equals("message") || op.equals("create"))) {
            o.addProperty("code", 404);
            o.addProperty("msg", "file not found");
            return o;
        }
        Doc doc = docs.computeIfAbsent(fileId, id -> new Doc());
        doc.fileId = fileId;
        doc.name = name;
        if (q.containsKey("chatId")) doc.chatId = q.get("chatId");
        if (q.containsKey("msgId")) doc.msgId = q.get("msgId");
        doc.opens.add(q.getOrDefault("action", "") + "/" + q.getOrDefault("isEdit", ""));
        JsonObject data = new JsonObject();
        data.addProperty("wpsUrl", "http://127.0.0.1:" + port + OFFICE_URL + fileId);
        o.addProperty("code", 200);
        o.addProperty("msg", "");
        o.add("data", data);
        return o;
    }

    private void api(HttpExchange ex, int port, StandInState state) throws IOException {
        String op = ex.getRequestURI().getPath().substring(API_URL.length());
        send(ex, "application/json", answer(op, query(ex), port, state).toString());
    }

    private void office(HttpExchange ex) throws IOException {
        Doc doc;
        synchronized (this) {
            doc = docs.get(ex.getRequestURI().getPath().substring(OFFICE_URL.length()));
        }
        if (doc == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, "text/html; charset=utf-8", "<html><head><title>" + doc.name + "</title></head><body></body></html>");
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        try {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }
}
