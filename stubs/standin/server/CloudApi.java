// Stand-in for the IM server's cloud drive (addon_pan/api) and its web file server, for local runs and
// tests: personal roots per user, the company root, shared spaces, folders, files whose bytes are kept
// in memory (single and chunked uploads), recent files, search, and ranged downloads of what was uploaded.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import standin.server.WebApi.ApiError;
import standin.server.WebApi.Call;

public final class CloudApi {

    private static final Map<StandInState, CloudApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());
    static final String FILE_URL = "/addon_pan/files/";

    /** A root: type 1 person (owner), 2 company, 3 shared space. */
    public static final class Root {
        public String id;
        public String name;
        public int type;
        public String owner = "";
        public String ownerName = "";
        public long createTime = System.currentTimeMillis() / 1000;
        public JsonArray users = new JsonArray();
        public int otherMove = 1;
        public int otherShare = 1;
        public JsonArray otherPowers = new JsonArray();
    }

    /** A share of a file with users until expireTime (s); a cancelled share has ended. */
    public static final class Share {
        public String id;
        public String rootId;
        public String objId;
        public String objName;
        public String owner;
        public String ownerName;
        public long createTime = System.currentTimeMillis() / 1000;
        public long expireTime;
        public JsonArray users = new JsonArray();
        public boolean cancelled;

        boolean active() {
            return !cancelled && expireTime > System.currentTimeMillis() / 1000;
        }

        boolean sharedWith(String account) {
            for (JsonElement u : users) if (u.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(account)) return true;
            return false;
        }
    }

    /** A folder or a file; files keep their bytes. */
    public static final class Entry {
        public String id;
        public String rootId;
        public String folderId = "";
        public String name;
        public boolean folder;
        public String md5 = "";
        public int mmLevel;
        public byte[] bytes = new byte[0];
        public String createUid;
        public String createName;
        public long createTime = System.currentTimeMillis() / 1000;
        public long opTime;
    }

    public final Map<String, Root> roots = new LinkedHashMap<>();
    public final Map<String, Entry> entries = new LinkedHashMap<>();
    /** chunk_group -> chunk number -> bytes. */
    public final Map<String, TreeMap<Integer, byte[]>> chunks = new LinkedHashMap<>();
    /** user -> recent file ids, newest first. */
    public final Map<String, List<String>> recent = new LinkedHashMap<>();
    public final Map<String, Share> shares = new LinkedHashMap<>();
    private final StandInState state;
    private int nextId = 1;

    private CloudApi(StandInState state) {
        this.state = state;
        Root company = new Root();
        company.id = "pub1";
        company.name = "企业云盘";
        company.type = 2;
        roots.put(company.id, company);
    }

    public static CloudApi of(StandInState state) {
        return BY_STATE.computeIfAbsent(state, CloudApi::new);
    }

    private synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    private String uname(String account) {
        StandInState.User u = state.user(account);
        return u == null ? account : u.name;
    }

    public synchronized Root personRoot(String account) {
        String id = "person_" + account.toLowerCase();
        return roots.computeIfAbsent(id, k -> {
            Root r = new Root();
            r.id = k;
            r.name = uname(account);
            r.type = 1;
            r.owner = account;
            r.ownerName = uname(account);
            return r;
        });
    }

    private Root root(String id) throws ApiError {
        Root r = roots.get(id);
        if (r == null) throw new ApiError("4001", "unknown root " + id);
        return r;
    }

    private Entry entry(String id, boolean folder) throws ApiError {
        Entry e = entries.get(id);
        if (e == null || e.folder != folder) throw new ApiError("4002", "unknown " + (folder ? "folder " : "file ") + id);
        return e;
    }

    /** The root as the caller sees it: a member's own power, the creator's 7. */
    static JsonObject rootJson(Root r, String account) {
        JsonObject o = rootJson(r);
        if (r.type == 3) {
            for (JsonElement u : r.users) {
                JsonObject user = u.getAsJsonObject();
                if (user.get("id").getAsString().equalsIgnoreCase(account) && user.has("power")) o.addProperty("power", user.get("power").getAsInt());
            }
            if (r.owner.equalsIgnoreCase(account)) o.addProperty("power", 7);
        }
        return o;
    }

    static boolean isMember(Root r, String account) {
        boolean member = r.owner.equalsIgnoreCase(account);
        for (JsonElement u : r.users) member |= u.getAsJsonObject().get("id").getAsString().equalsIgnoreCase(account);
        return member;
    }

    /** name, users and the settings of a root_create / root_update body. */
    static void applySpaceBody(Root r, JsonObject body) {
        if (body.has("name")) r.name = body.get("name").getAsString();
        if (body.has("users")) r.users = body.getAsJsonArray("users");
        if (body.has("other_move")) r.otherMove = body.get("other_move").getAsInt();
        if (body.has("other_share")) r.otherShare = body.get("other_share").getAsInt();
        if (body.has("other_powers")) r.otherPowers = body.getAsJsonArray("other_powers");
    }

    static JsonObject shareJson(Share sh) {
        JsonObject o = new JsonObject();
        o.addProperty("id", sh.id);
        o.addProperty("root_id", sh.rootId);
        o.addProperty("obj_type", 1);
        o.addProperty("obj_id", sh.objId);
        o.addProperty("obj_name", sh.objName);
        o.addProperty("create_uid", sh.owner);
        o.addProperty("create_uname", sh.ownerName);
        o.addProperty("create_time", sh.createTime);
        o.addProperty("expire_time", sh.expireTime);
        o.addProperty("status", sh.active() ? 1 : 2);
        o.add("users", sh.users);
        return o;
    }

    private static JsonArray usersParam(Call call) throws ApiError {
        try {
            JsonArray users = com.google.gson.JsonParser.parseString(call.param("users")).getAsJsonArray();
            if (users.size() == 0) throw new ApiError("4007", "no users");
            return users;
        } catch (RuntimeException e) {
            throw new ApiError("4007", "bad users");
        }
    }

    static JsonObject rootJson(Root r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("name", r.name);
        o.addProperty("create_uid", r.owner);
        o.addProperty("create_uname", r.ownerName);
        o.addProperty("create_time", r.createTime);
        o.addProperty("power", 7);
        o.addProperty("other_move", r.otherMove);
        o.addProperty("other_share", r.otherShare);
        o.add("other_powers", r.otherPowers);
        return o;
    }

    static JsonObject entryJson(Entry e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id);
        o.addProperty("name", e.name);
        o.addProperty("root_id", e.rootId);
        o.addProperty("folder_id", e.folderId);
        o.addProperty("create_uid", e.createUid);
        o.addProperty("create_uname", e.createName);
        o.addProperty("create_time", e.createTime);
        if (!e.folder) {
            o.addProperty("size", e.bytes.length);
            o.addProperty("md5", e.md5);
            o.addProperty("url_original", FILE_URL + e.id);
            o.addProperty("mm_level", e.mmLevel);
            o.addProperty("op_time", e.opTime == 0 ? e.createTime : e.opTime);
        }
        return o;
    }

    public synchronized Entry addFile(String account, String rootId, String folderId, String name, String md5, int mmLevel, byte[] bytes) throws ApiError {
        root(rootId);
        Entry e = new Entry();
        e.id = newId("f");
        e.rootId = rootId;
        e.folderId = folderId == null ? "" : folderId;
        e.name = name;
        e.md5 = md5;
        e.mmLevel = mmLevel;
        e.bytes = bytes;
        e.createUid = account;
        e.createName = uname(account);
        entries.put(e.id, e);
        recent.computeIfAbsent(account, k -> new ArrayList<>()).add(0, e.id);
        return e;
    }

    private static int intParam(Call call, String key) {
        String v = call.param(key);
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    public static void register(WebApi web, StandInState state, java.util.function.IntSupplier httpPort) {
        CloudApi cloud = of(state);
        String p = "addon_pan/api/";
        web.register(p + "root_person.html", call -> rootJson(cloud.personRoot(call.user("user_id"))));
        web.register(p + "root_public.html", call -> {
            JsonArray a = new JsonArray();
            synchronized (cloud) {
                for (Root r : cloud.roots.values()) if (r.type == 2) a.add(rootJson(r));
            }
            return a;
        });
        web.register(p + "root_list.html", call -> {
            JsonArray a = new JsonArray();
            String account = call.user("user_id");
            synchronized (cloud) {
                for (Root r : cloud.roots.values()) {
                    if (r.type == 3 && isMember(r, account)) a.add(rootJson(r, account));
                }
            }
            return a;
        });
        web.register(p + "root_create.html", call -> {
            JsonObject body = call.json.getAsJsonObject();
            Root r = new Root();
            r.id = cloud.newId("space");
            if (!body.has("name") || body.get("name").getAsString().trim().isEmpty()) throw new ApiError("4003", "empty name");
            r.type = 3;
            r.owner = call.user("user_id");
            r.ownerName = cloud.uname(r.owner);
            applySpaceBody(r, body);
            synchronized (cloud) {
                cloud.roots.put(r.id, r);
            }
            return rootJson(r);
        });
        web.register(p + "root_get.html", call -> {
            Root r = cloud.root(call.param("id"));
            JsonObject o = rootJson(r);
            o.add("users", r.users);
            return o;
        });
        web.register(p + "root_update.html", call -> {
            JsonObject body = call.json.getAsJsonObject();
            Root r = cloud.root(body.get("id").getAsString());
            String account = call.user("user_id");
            if (!isMember(r, account)) throw new ApiError("4008", "not a member");
            synchronized (cloud) {
                // only the creator renames the space or changes its settings
                if (!r.owner.equalsIgnoreCase(account)) {
                    body.remove("name");
                    body.remove("other_move");
                    body.remove("other_share");
                    body.remove("other_powers");
                }
                applySpaceBody(r, body);
            }
            return rootJson(r, account);
        });
        web.register(p + "root_exit.html", call -> {
            Root r = cloud.root(call.param("root_id"));
            String account = call.user("user_id");
            if (r.owner.equalsIgnoreCase(account)) throw new ApiError("4009", "the creator dissolves the space");
            synchronized (cloud) {
                for (int i = r.users.size() - 1; i >= 0; i--) {
                    if (r.users.get(i).getAsJsonObject().get("id").getAsString().equalsIgnoreCase(account)) r.users.remove(i);
                }
            }
            return "";
        });
        web.register(p + "share_save.html", call -> {
            Entry e = cloud.entry(call.param("obj_id"), false);
            Share sh = new Share();
            sh.id = cloud.newId("share");
            sh.rootId = e.rootId;
            sh.objId = e.id;
            sh.objName = call.param("obj_name").isEmpty() ? e.name : call.param("obj_name");
            sh.owner = call.user("user_id");
            sh.ownerName = cloud.uname(sh.owner);
            sh.expireTime = Long.parseLong(call.param("expire_time"));
            sh.users = usersParam(call);
            synchronized (cloud) {
                cloud.shares.put(sh.id, sh);
            }
            return "";
        });
        web.register(p + "share_get.html", call -> {
            Share sh = cloud.shares.get(call.param("id"));
            if (sh == null) throw new ApiError("4010", "unknown share");
            return shareJson(sh);
        });
        web.register(p + "share_update.html", call -> {
            String account = call.user("user_id");
            synchronized (cloud) {
                for (Share sh : cloud.shares.values()) {
                    if (sh.objId.equals(call.param("obj_id")) && sh.owner.equalsIgnoreCase(account) && sh.active()) {
                        sh.expireTime = Long.parseLong(call.param("expire_time"));
                        sh.users = usersParam(call);
                        return "";
                    }
                }
            }
            throw new ApiError("4010", "unknown share");
        });
        web.register(p + "share_delete.html", call -> {
            Share sh = cloud.shares.get(call.param("id"));
            if (sh == null || !sh.owner.equalsIgnoreCase(call.user("user_id"))) throw new ApiError("4010", "unknown share");
            sh.cancelled = true;
            return "";
        });
        web.register(p + "share_list.html", call -> {
            // flag 0 mine / 1 shared with me; status 1 active / 2 ended; page or page_size -1: no paging
            String account = call.user("user_id");
            boolean mine = intParam(call, "flag") == 0;
            boolean active = intParam(call, "status") != 2;
            int page = intParam(call, "page");
            int size = intParam(call, "page_size");
            JsonArray list = new JsonArray();
            synchronized (cloud) {
                int i = 0;
                for (Share sh : cloud.shares.values()) {
                    if ((mine ? !sh.owner.equalsIgnoreCase(account) : !sh.sharedWith(account)) || sh.active() != active) continue;
                    if (page < 1 || size < 1 || (i >= (page - 1) * size && list.size() < size)) list.add(shareJson(sh));
                    i++;
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        });
        web.register(p + "root_dissolve.html", call -> {
            synchronized (cloud) {
                cloud.roots.remove(cloud.root(call.param("root_id")).id);
            }
            return "";
        });
        web.register(p + "folder_list.html", call -> {
            // isfile 0 lists the folders, 1 the files of (root_id, folder_id)
            String rootId = call.param("root_id");
            String folderId = call.param("folder_id");
            boolean files = "1".equals(call.param("isfile"));
            cloud.root(rootId);
            JsonArray list = new JsonArray();
            synchronized (cloud) {
                for (Entry e : cloud.entries.values()) {
                    if (e.rootId.equals(rootId) && e.folderId.equals(folderId) && e.folder != files) list.add(entryJson(e));
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        });
        web.register(p + "folder_create.html", call -> {
            String name = call.param("name");
            if (name.trim().isEmpty()) throw new ApiError("4003", "empty name");
            cloud.root(call.param("root_id"));
            Entry e = new Entry();
            e.id = cloud.newId("d");
            e.rootId = call.param("root_id");
            e.folderId = call.param("pid");
            e.name = name;
            e.folder = true;
            e.createUid = call.user("user_id");
            e.createName = cloud.uname(e.createUid);
            synchronized (cloud) {
                cloud.entries.put(e.id, e);
            }
            return entryJson(e);
        });
        web.register(p + "folder_update.html", call -> {
            cloud.entry(call.param("id"), true).name = call.param("name");
            return "";
        });
        web.register(p + "file_update.html", call -> {
            cloud.entry(call.param("id"), false).name = call.param("name");
            return "";
        });
        web.register(p + "folder_delete.html", call -> {
            Entry folder = cloud.entry(call.param("id"), true);
            synchronized (cloud) {
                cloud.entries.values().removeIf(e -> e == folder || e.folderId.equals(folder.id));
            }
            return "";
        });
        web.register(p + "file_delete.html", call -> {
            synchronized (cloud) {
                cloud.entries.remove(cloud.entry(call.param("id"), false).id);
            }
            return "";
        });
        web.register(p + "file_get.html", call -> {
            Entry e = cloud.entry(call.param("id"), false);
            JsonObject o = entryJson(e);
            o.addProperty("update_uname", e.createName);
            o.addProperty("update_time", e.opTime == 0 ? e.createTime : e.opTime);
            return o;
        });
        web.register(p + "file_download.html", call -> {
            cloud.entry(call.param("id"), false).opTime = System.currentTimeMillis() / 1000;
            return "";
        });
        web.register(p + "file_recent_add.html", call -> {
            Entry e = cloud.entry(call.param("file_id"), false);
            synchronized (cloud) {
                List<String> ids = cloud.recent.computeIfAbsent(call.user("user_id"), k -> new ArrayList<>());
                ids.remove(e.id);
                ids.add(0, e.id);
            }
            e.opTime = System.currentTimeMillis() / 1000;
            return "";
        });
        web.register(p + "file_recent_list.html", call -> {
            int page = Math.max(1, intParam(call, "page"));
            int size = Math.max(1, intParam(call, "page_size"));
            String key = call.param("key");
            JsonArray list = new JsonArray();
            synchronized (cloud) {
                List<String> ids = cloud.recent.getOrDefault(call.user("user_id"), new ArrayList<>());
                int i = 0;
                for (String id : ids) {
                    Entry e = cloud.entries.get(id);
                    if (e == null || !e.name.contains(key)) continue;
                    if (i++ >= (page - 1) * size && list.size() < size) list.add(entryJson(e));
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        });
        web.register(p + "file_list.html", call -> {
            String key = call.param("key");
            String rootId = call.param("root_id");
            String account = call.user("user_id");
            JsonArray list = new JsonArray();
            synchronized (cloud) {
                for (Entry e : cloud.entries.values()) {
                    // only the caller's own cloud, the company cloud and the caller's spaces are searched
                    Root r = cloud.roots.get(e.rootId);
                    boolean visible = r != null && (r.type == 2 || (r.type == 1 ? r.owner.equalsIgnoreCase(account) : isMember(r, account)));
                    if (visible && !e.folder && e.name.contains(key) && (rootId.isEmpty() || e.rootId.equals(rootId))) list.add(entryJson(e));
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        });
        // a chat file saved to the cloud takes the bytes found at url_original on this server's file server
        web.register(p + "file_create_outer.html", call -> {
            String url = call.param("url_original");
            byte[] bytes;
            try (java.io.InputStream in = new java.net.URL(url.startsWith("http") ? url : "http://127.0.0.1:" + httpPort.getAsInt() + url).openStream()) {
                bytes = in.readAllBytes();
            } catch (IOException e) {
                throw new ApiError("4004", "no file at " + url);
            }
            return entryJson(cloud.addFile(call.user("user_id"), call.param("root_id"), call.param("folder_id"), call.param("name"), StandInCrypto.md5(bytes), 0, bytes));
        });
        web.register(p + "upload_file.html", call -> {
            Map<String, Object> parts = multipart(call);
            Object file = parts.get("file");
            if (!(file instanceof Part)) throw new ApiError("4004", "no file part");
            return entryJson(cloud.addFile(call.user("user_id"), (String) parts.get("root_id"), (String) parts.get("folder_id"),
                    ((Part) file).fileName, (String) parts.get("md5"), parts.get("mm_level") == null ? 0 : Integer.parseInt((String) parts.get("mm_level")),
                    ((Part) file).bytes));
        });
        web.register(p + "upload_chunk.html", call -> {
            Map<String, Object> parts = multipart(call);
            Object file = parts.get("file");
            if (!(file instanceof Part)) throw new ApiError("4004", "no file part");
            String group = (String) parts.get("chunk_group");
            int num = Integer.parseInt((String) parts.get("chunk_num"));
            int sum = Integer.parseInt((String) parts.get("chunk_sum"));
            synchronized (cloud) {
                cloud.chunks.computeIfAbsent(group, k -> new TreeMap<>()).put(num, ((Part) file).bytes);
            }
            JsonObject o = new JsonObject();
            o.addProperty("chunk_num", num);
            o.addProperty("chunk_sum", sum);
            o.addProperty("md5", group);
            return o;
        });
        web.register(p + "save_chunk.html", call -> {
            String group = call.param("md5");
            TreeMap<Integer, byte[]> parts;
            synchronized (cloud) {
                parts = cloud.chunks.remove(group);
            }
            if (parts == null) throw new ApiError("4005", "no chunks for " + group);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] b : parts.values()) all.write(b, 0, b.length);
            byte[] bytes = all.toByteArray();
            if (!call.param("size").isEmpty() && Long.parseLong(call.param("size")) != bytes.length) {
                throw new ApiError("4006", "size mismatch " + bytes.length);
            }
            return entryJson(cloud.addFile(call.user("user_id"), call.param("root_id"), call.param("folder_id"), call.param("name"),
                    group, intParam(call, "mmLevel"), bytes));
        });
        web.addContext(FILE_URL, ex -> cloud.serveFile(ex));
    }

    /** GET /addon_pan/files/{id}, honouring "RANGE: bytes=N-". */
    private void serveFile(HttpExchange ex) throws IOException {
        try {
            String id = ex.getRequestURI().getPath().substring(FILE_URL.length());
            Entry e;
            synchronized (this) {
                e = entries.get(id);
            }
            if (e == null || e.folder) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            int from = 0;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String start = range.substring(6, range.indexOf('-'));
                from = start.isEmpty() ? 0 : (int) Math.min(Long.parseLong(start), e.bytes.length);
            }
            int length = e.bytes.length - from;
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (from > 0) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (e.bytes.length - 1) + "/" + e.bytes.length);
            }
            ex.sendResponseHeaders(from > 0 ? 206 : 200, length == 0 ? -1 : length);
            if (length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(e.bytes, from, length);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** A file part of a multipart body. */
    static final class Part {
        String fileName;
        byte[] bytes;
    }

    /** Text fields as String, file fields as Part. */
    static Map<String, Object> multipart(Call call) throws ApiError {
        String type = call.headers.getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) throw new ApiError("4004", "not multipart");
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        Map<String, Object> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headerEnd);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (fileName != null) {
                Part part = new Part();
                part.fileName = URLDecoder.decode(fileName, StandardCharsets.UTF_8);
                part.bytes = content;
                parts.put(name, part);
            } else if (name != null) {
                parts.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return parts;
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
