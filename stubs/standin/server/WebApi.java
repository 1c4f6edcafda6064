// Stand-in for the IM server's web API (local runs and tests): the HTTP side on the JDK's
// com.sun.net.httpserver, bound to loopback. Every answer is the client's QDBaseEntity envelope
// {"status":1,"msg":"","code":"0","data":...}; endpoints are a map path -> handler, so each area
// adds its own with register(path, handler) (LoginChainApi adds the login chain).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebApi {

    public interface Endpoint {
        /** The envelope's data (a JsonElement, or any object Gson can write); throw ApiError to refuse. */
        Object handle(Call call) throws ApiError;
    }

    /** A refusal: status 0 with this code and message. */
    public static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        public final String code;

        public ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: path without the leading "/", query + form fields, a JSON body when sent, headers. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> form;
        /** The body parsed as JSON when it is a JSON object or array; null otherwise. */
        public final JsonElement json;
        public final byte[] body;
        public final Headers headers;

        Call(String method, String path, Map<String, String> form, JsonElement json, byte[] body, Headers headers) {
            this.method = method;
            this.path = path;
            this.form = form;
            this.json = json;
            this.body = body;
            this.headers = headers;
        }

        /** A form or query field; "" when absent. */
        public String param(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }

        /** The calling user: the given field, else the client's "uid" header. */
        public String user(String field) {
            String v = param(field);
            if (v.isEmpty() && headers.getFirst("uid") != null) v = headers.getFirst("uid");
            return v;
        }
    }

    private final StandInState state;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;
    private ExecutorService executor;

    public WebApi(StandInState state) {
        this.state = state;
    }

    public void register(String path, Endpoint endpoint) {
        endpoints.put(path.startsWith("/") ? path.substring(1) : path, endpoint);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-web");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    /** A raw handler (bytes, not the JSON envelope) under a path prefix; call after start(). */
    public void addContext(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }

    public int getPort() {
        return server == null ? 0 : server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), form);
            JsonElement json = null;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    json = null;
                }
            } else {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type == null || !type.toLowerCase().startsWith("multipart/")) parseForm(text, form);
            }
            Call call = new Call(ex.getRequestMethod(), path, form, json, body, ex.getRequestHeaders());
            state.logHttp(path + " " + call.user("user_id"));
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) endpoint = endpoints.get(path.replaceFirst("[^/]*$", "*")); // a path parameter: "dir/*"
            if (endpoint == null) {
                respond(ex, 404, envelope(0, "no such endpoint: " + path, "404", null));
                return;
            }
            JsonObject answer;
            try {
                Object data = endpoint.handle(call);
                answer = envelope(1, "", "0", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
            } catch (ApiError e) {
                answer = envelope(0, e.getMessage(), e.code, null);
            }
            respond(ex, 200, answer);
        } catch (RuntimeException e) {
            System.err.println("stand-in: web call failed: " + e);
            respond(ex, 500, envelope(0, String.valueOf(e), "500", null));
        } finally {
            ex.close();
        }
    }

    private static JsonObject envelope(int status, String msg, String code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.addProperty("code", code);
        if (data == null) o.addProperty("data", "");
        else o.add("data", data);
        return o;
    }

    private static void respond(HttpExchange ex, int httpStatus, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }
}
