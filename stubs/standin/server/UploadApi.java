// Stand-in for the IM server's common upload (api/common/upload.html) and the file server behind it,
// for local runs and tests: the multipart "file" part (for a video also its picture "file1") is kept in
// memory and served back at /upload/{id}, honouring "RANGE: bytes=N-". An upload of type "group" is filed
// under group_id and pid among the group's files (answered as QDFileModel, members only); any other
// answers a QDFileBody {gid, name, size, url, thumb_url}.
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.CloudApi.Part;
import standin.server.StandInState.Group;
import standin.server.WebApi.ApiError;

public final class UploadApi {

    static final String FILE_URL = "/upload/";

    private static final Map<StandInState, UploadApi> BY_STATE = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** upload id -> the name it was uploaded under. */
    private final Map<String, String> names = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private UploadApi() {
    }

    /** Call after web.start() (the file server is a raw context). */
    static void register(WebApi web, StandInState state) {
        UploadApi up = new UploadApi();
        BY_STATE.put(state, up);
        web.register("api/common/upload.html", call -> {
            String user = LoginChainApi.requireUser(state, call);
            Map<String, Object> parts = CloudApi.multipart(call);
            if (!(parts.get("file") instanceof Part)) throw new ApiError("4004", "no file part");
            Part file = (Part) parts.get("file");
            String url = up.store(file.bytes);
            String name = parts.get("name") instanceof String ? (String) parts.get("name") : file.fileName;
            up.names.put(url.substring(FILE_URL.length()), name);
            if ("group".equals(parts.get("type"))) {
                synchronized (state) {
                    Group g = state.group((String) parts.get("group_id"));
                    if (g == null) throw new ApiError(GroupsApi.ERR_NO_GROUP, "no group " + parts.get("group_id"));
                    if (!g.members.contains(user)) throw new ApiError(GroupsApi.ERR_NOT_ALLOWED, "not a member");
                    return GroupsApi.addFile(state, GroupsApi.EXTRAS.get(state), g, user, (String) parts.get("pid"), name, 0, file.bytes.length, url);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("gid", url.substring(FILE_URL.length()));
            o.addProperty("name", name);
            o.addProperty("size", file.bytes.length);
            o.addProperty("url", url);
            o.addProperty("thumb_url", parts.get("file1") instanceof Part ? up.store(((Part) parts.get("file1")).bytes) : "");
            return o;
        });
        web.addContext(FILE_URL, up::serve);
    }

    /** The name of the upload with this id on this server state, or null. */
    static String name(StandInState state, String id) {
        UploadApi up = BY_STATE.get(state);
        return up == null ? null : up.names.get(id);
    }

    private String store(byte[] bytes) {
        String id = "u" + nextId.getAndIncrement();
        files.put(id, bytes);
        return FILE_URL + id;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] bytes = files.get(ex.getRequestURI().getPath().substring(FILE_URL.length()));
            if (bytes == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            int from = 0;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String start = range.substring(6, range.indexOf('-'));
                from = start.isEmpty() ? 0 : (int) Math.min(Long.parseLong(start), bytes.length);
            }
            int length = bytes.length - from;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            ex.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
            if (length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes, from, length);
                }
            }
        } finally {
            ex.close();
        }
    }
}
