// Stand-in for the IM server (socket protocol and web API), for local runs and tests: the server's
// in-memory state, seeded from seed.json: company, departments, users with passwords, friends,
// groups; then conversations, messages, the offline queue of each user, read positions, revokes
// and login tokens as the commands and endpoints change them. Every public method locks the
// state, so tests may read it while the server runs.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class StandInState {

    public static class Company {
        public String id;
        public String name;
        public String domain;
        /** The profile fields the company shows and lets users edit: [{field, title, view, edit}]. */
        public JsonArray user_fields = new JsonArray();
        /** The client package on offer: {version, file_path, desc, update_type, file_size}. */
        public JsonObject client_package = new JsonObject();
    }

    public static class Dept {
        public String id;
        public String name;
        /** Parent department id, or the company id for a top department. */
        public String parent;
        public String code;
        public int index;
        public long createdate;
    }

    public static class User {
        public String account;
        public String password;
        public String name;
        public String dept;
        public String title = "";
        public String mobile = "";
        public String phone = "";
        public String email = "";
        public String intro = "";
        public String avatar = "";
        public String seclevel_info = "";
        public String empcode = "";
        /** 0 unknown, 1 male, 2 female. */
        public int sex;
        public int index;
    }

    /** One side of a friendship: what the owner sees of the friend. */
    public static class FriendLink {
        public String nickname = "";
        public int isTop;
        public int noDisturbingStyle;
    }

    public static class Group {
        public String gid;
        public String name;
        public String owner;
        public String description = "";
        public String avatar = "";
        public List<String> members = new ArrayList<>();
        public List<String> managers = new ArrayList<>();
        public long createTime;
        public int groupVer = 1;
        public int userVer = 1;
        public int userLimit = 500;
    }

    /** Conversation settings of one user (CONVERSATIONS rows on the client). */
    public static class ConvSetting {
        public int isTop;
        public int noDisturbingStyle;
        public String bgimg = "";
    }

    public static class Message {
        public String msgid;
        public String cid;
        /** 0 person, 1 group, 4 secret. */
        public int ctype;
        public String groupId = "";
        public String from;
        public String fromAvatar = "";
        public int fromPlatform;
        /** Receiver account (person) or group id (group). */
        public String to;
        public String type;
        public String subject = "";
        public String text = "";
        public int flag;
        /** A JSON object, or a JSON string ("" when none). */
        public JsonElement content;
        public String extdata = "";
        public JsonObject file;
        public String sourcemsgid = "";
        public long msgnum;
        /** Server time in the client's unit: milliseconds * 1000. */
        public long date;
        public boolean revoked;
    }

    public static class Conversation {
        public final String cid;
        public final int ctype;
        /** The two accounts of a person conversation (one for a note to oneself); empty for a group. */
        public final List<String> parties;
        public final String groupId;
        public final List<Message> messages = new ArrayList<>();
        public long lastNum;
        /** Account -> highest msgnum that account has read. */
        public final Map<String, Long> readNum = new LinkedHashMap<>();

        Conversation(String cid, int ctype, List<String> parties, String groupId) {
            this.cid = cid;
            this.ctype = ctype;
            this.parties = parties;
            this.groupId = groupId;
        }

        public String peerOf(String account) {
            for (String p : parties) {
                if (!p.equals(account)) return p;
            }
            return account;
        }
    }

    /** The shape of seed.json. */
    static class Seed {
        Company company;
        String emots_version;
        List<Dept> departments;
        List<User> users;
        List<List<String>> friends;
        List<Group> groups;
    }

    private final Company company;
    private final String emotsVersion;
    private final Map<String, Dept> depts = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Map<String, FriendLink>> friends = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, Message> messagesById = new LinkedHashMap<>();
    private final Map<String, List<Message>> pending = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Map<String, ConvSetting>> convSettings = new LinkedHashMap<>();
    private final List<String> commandLog = new ArrayList<>();
    private final List<String> httpLog = new ArrayList<>();

    StandInState(Seed seed) {
        company = seed.company;
        emotsVersion = seed.emots_version == null ? "1" : seed.emots_version;
        long now = System.currentTimeMillis() / 1000;
        if (seed.departments != null) {
            for (Dept d : seed.departments) {
                if (d.createdate == 0) d.createdate = now;
                depts.put(d.id, d);
            }
        }
        if (seed.users != null) {
            for (User u : seed.users) {
                addUser(u);
            }
        }
        if (seed.friends != null) {
            for (List<String> pair : seed.friends) {
                addFriends(pair.get(0).toLowerCase(Locale.ROOT), pair.get(1).toLowerCase(Locale.ROOT));
            }
        }
        if (seed.groups != null) {
            for (Group g : seed.groups) {
                if (g.createTime == 0) g.createTime = now;
                groups.put(g.gid, g);
            }
        }
    }

    /** The seed file: -Dstandin.seed=FILE, else the classpath resource, else the source tree copy. */
    public static StandInState loadDefault() throws IOException {
        String path = System.getProperty("standin.seed");
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                return load(in);
            }
        }
        InputStream res = StandInState.class.getResourceAsStream("/standin/server/seed.json");
        if (res != null) {
            try (InputStream in = res) {
                return load(in);
            }
        }
        File src = new File("stubs/standin/server/seed.json");
        if (src.isFile()) {
            try (InputStream in = new FileInputStream(src)) {
                return load(in);
            }
        }
        throw new IOException("seed.json not found (classpath /standin/server/seed.json or stubs/standin/server/seed.json)");
    }

    public static StandInState load(InputStream in) {
        return new StandInState(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class));
    }

    // ---------------------------------------------------------------- directory

    public synchronized Company company() {
        return company;
    }

    public synchronized String emotsVersion() {
        return emotsVersion;
    }

    public synchronized User user(String account) {
        return account == null ? null : users.get(account.toLowerCase(Locale.ROOT));
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    /** Adds a user to the company's directory (the seed's users come in through it too). */
    public synchronized void addUser(User u) {
        u.account = u.account.toLowerCase(Locale.ROOT);
        users.put(u.account, u);
    }

    public synchronized Dept dept(String id) {
        return id == null ? null : depts.get(id);
    }

    /** Departments directly under a department or the company. */
    public synchronized List<Dept> childDepts(String parentId) {
        List<Dept> list = new ArrayList<>();
        for (Dept d : depts.values()) {
            if (parentId.equals(d.parent)) list.add(d);
        }
        return list;
    }

    /** Users placed directly in a department (or directly under the company). */
    public synchronized List<User> usersIn(String deptId) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (deptId.equals(u.dept)) list.add(u);
        }
        return list;
    }

    /** Users in a department and all its sub-departments. */
    public synchronized int userCount(String deptId) {
        int n = usersIn(deptId).size();
        for (Dept d : childDepts(deptId)) n += userCount(d.id);
        return n;
    }

    /** Departments from the top down to this one. */
    public synchronized List<Dept> deptPath(String deptId) {
        List<Dept> path = new ArrayList<>();
        Dept d = depts.get(deptId);
        while (d != null && !path.contains(d)) {
            path.add(0, d);
            d = depts.get(d.parent);
        }
        return path;
    }

    /** "orgId,orgName/deptId,deptName/..." as the client's owndeptinfo and dept_info. */
    public synchronized String deptInfo(String deptId) {
        StringBuilder sb = new StringBuilder(company.id).append(',').append(company.name);
        for (Dept d : deptPath(deptId)) sb.append('/').append(d.id).append(',').append(d.name);
        return sb.toString();
    }

    /** "Company/Dept/Sub" as dept_fullname and a department's fullname. */
    public synchronized String deptFullName(String deptId) {
        StringBuilder sb = new StringBuilder(company.name);
        for (Dept d : deptPath(deptId)) sb.append('/').append(d.name);
        return sb.toString();
    }

    // ---------------------------------------------------------------- friends and groups

    public synchronized void addFriends(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashMap<>()).putIfAbsent(b, new FriendLink());
        friends.computeIfAbsent(b, k -> new LinkedHashMap<>()).putIfAbsent(a, new FriendLink());
    }

    /** Ends a friendship on both sides. */
    public synchronized void removeFriends(String a, String b) {
        friends.getOrDefault(a, new LinkedHashMap<>()).remove(b);
        friends.getOrDefault(b, new LinkedHashMap<>()).remove(a);
    }

    public synchronized List<String> friendsOf(String account) {
        return new ArrayList<>(friends.getOrDefault(account, Collections.emptyMap()).keySet());
    }

    public synchronized FriendLink friendLink(String owner, String friend) {
        return friends.getOrDefault(owner, Collections.emptyMap()).get(friend);
    }

    public synchronized Group group(String gid) {
        return gid == null ? null : groups.get(gid);
    }

    public synchronized void putGroup(Group g) {
        groups.put(g.gid, g);
    }

    public synchronized void removeGroup(String gid) {
        groups.remove(gid);
    }

    public synchronized List<Group> groupsOf(String account) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(account)) list.add(g);
        }
        return list;
    }

    // ---------------------------------------------------------------- conversations and messages

    /** "user_<a>_<b>", the two accounts in order; the client splits it on "_" (QDMsgManager 600). */
    public static String personCid(String a, String b) {
        return a.compareTo(b) <= 0 ? "user_" + a + "_" + b : "user_" + b + "_" + a;
    }

    public static String groupCid(String gid) {
        return "group_" + gid;
    }

    public synchronized Conversation conversation(String cid) {
        return cid == null ? null : conversations.get(cid);
    }

    public synchronized Conversation personConversation(String a, String b) {
        String cid = personCid(a, b);
        return conversations.computeIfAbsent(cid, k -> {
            List<String> parties = new ArrayList<>();
            parties.add(a);
            if (!a.equals(b)) parties.add(b);
            return new Conversation(cid, 0, parties, "");
        });
    }

    /** The burn-after-reading conversation of two accounts: ctype 4, cid "secuser_a_b" (the client tells it by that prefix). */
    public synchronized Conversation secretConversation(String a, String b) {
        String cid = "sec" + personCid(a, b);
        return conversations.computeIfAbsent(cid, k -> new Conversation(cid, 4, new ArrayList<>(Arrays.asList(a, b)), ""));
    }

    public synchronized Conversation groupConversation(String gid) {
        return conversations.computeIfAbsent(groupCid(gid), k -> new Conversation(k, 1, Collections.emptyList(), gid));
    }

    /** Person conversations of an account that hold messages. */
    public synchronized List<Conversation> personConversationsOf(String account) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (c.ctype == 0 && c.parties.contains(account) && !c.messages.isEmpty()) list.add(c);
        }
        return list;
    }

    /** Numbers the message in its conversation, stamps the server time and stores it. */
    public synchronized Message addMessage(Conversation conv, Message m) {
        m.cid = conv.cid;
        m.msgnum = ++conv.lastNum;
        m.date = System.currentTimeMillis() * 1000L;
        conv.messages.add(m);
        messagesById.put(m.msgid, m);
        return m;
    }

    public synchronized Message message(String msgid) {
        return msgid == null ? null : messagesById.get(msgid);
    }

    public synchronized List<Message> messages(String cid) {
        Conversation c = conversations.get(cid);
        return c == null ? new ArrayList<>() : new ArrayList<>(c.messages);
    }

    /** Messages of a conversation that were not revoked, oldest first, at most the last limit. */
    public synchronized List<Message> history(String cid, int limit) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages(cid)) {
            if (!m.revoked) list.add(m);
        }
        return list.size() > limit ? new ArrayList<>(list.subList(list.size() - limit, list.size())) : list;
    }

    public synchronized long readNum(String cid, String account) {
        Conversation c = conversations.get(cid);
        return c == null ? 0 : c.readNum.getOrDefault(account, 0L);
    }

    /** Read positions only move forward, never past the last message; returns the position kept. */
    public synchronized long setRead(String cid, String account, long msgnum) {
        Conversation c = conversations.get(cid);
        if (c == null) return 0;
        long n = Math.max(c.readNum.getOrDefault(account, 0L), Math.min(msgnum, c.lastNum));
        c.readNum.put(account, n);
        return n;
    }

    // ---------------------------------------------------------------- offline queue

    public synchronized void enqueue(String account, Message m) {
        pending.computeIfAbsent(account, k -> new ArrayList<>()).add(m);
    }

    /** Messages not yet acknowledged by the account, oldest first. */
    public synchronized List<Message> pending(String account) {
        return new ArrayList<>(pending.getOrDefault(account, Collections.emptyList()));
    }

    public synchronized List<Message> pending(String account, String cid) {
        List<Message> list = new ArrayList<>();
        for (Message m : pending.getOrDefault(account, Collections.emptyList())) {
            if (m.cid.equals(cid)) list.add(m);
        }
        return list;
    }

    /** The account acknowledged a conversation up to msgnum; returns how many left the queue. */
    public synchronized int ack(String account, String cid, long msgnum) {
        List<Message> list = pending.get(account);
        if (list == null) return 0;
        int before = list.size();
        list.removeIf(m -> m.cid.equals(cid) && m.msgnum <= msgnum);
        return before - list.size();
    }

    // ---------------------------------------------------------------- login tokens and settings

    public synchronized String issueToken(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    public synchronized String accountOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public synchronized List<String> tokensOf(String account) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(account)) list.add(e.getKey());
        }
        return list;
    }

    public synchronized void dropToken(String token) {
        if (token != null) tokens.remove(token);
    }

    /** Settings of one conversation of an account (type 0 person: the peer; 1 group: the group id). */
    public synchronized ConvSetting setting(String account, int type, String id) {
        return convSettings.computeIfAbsent(account, k -> new LinkedHashMap<>())
                .computeIfAbsent(type + ":" + id, k -> new ConvSetting());
    }

    // ---------------------------------------------------------------- logs for tests

    synchronized void logCommand(String entry) {
        commandLog.add(entry);
    }

    synchronized void logHttp(String entry) {
        httpLog.add(entry);
    }

    /** Per socket frame received: "code account" ("-" before login); also "5 ok a", "5 refused a", "N unhandled". */
    public synchronized List<String> commandLog() {
        return new ArrayList<>(commandLog);
    }

    /** Per HTTP call received: "path user". */
    public synchronized List<String> httpLog() {
        return new ArrayList<>(httpLog);
    }

    // ---------------------------------------------------------------- JSON shapes the client parses

    /** Initials of the name's words, as py_first. */
    public static String pyFirst(String name) {
        StringBuilder sb = new StringBuilder();
        for (String w : name.trim().split("\\s+")) {
            if (!w.isEmpty()) sb.append(Character.toLowerCase(w.charAt(0)));
        }
        return sb.toString();
    }

    /** QDUser (GUI 205, GOM/GOI user_list). */
    public synchronized JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.account);
        o.addProperty("name", u.name);
        o.addProperty("login", u.account);
        o.addProperty("avatar", u.avatar);
        o.addProperty("phone", u.phone);
        o.addProperty("mobile", u.mobile);
        o.addProperty("email", u.email);
        o.addProperty("title", u.title);
        o.addProperty("py_first", pyFirst(u.name));
        o.addProperty("py_full", u.name.toLowerCase(Locale.ROOT).replace(" ", ""));
        o.addProperty("sex", String.valueOf(u.sex));
        o.addProperty("dept_id", u.dept);
        o.addProperty("seclevel_info", u.seclevel_info);
        o.addProperty("intro", u.intro);
        o.addProperty("dept_info", deptInfo(u.dept));
        o.addProperty("empcode", u.empcode);
        o.addProperty("status", 0);
        o.addProperty("index", u.index);
        return o;
    }

    /** QDDept (GOM/GOI dept_list). */
    public synchronized JsonObject deptJson(Dept d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("name", d.name);
        o.addProperty("index", d.index);
        o.addProperty("createdate", d.createdate);
        o.addProperty("code", d.code == null ? "" : d.code);
        o.addProperty("count", userCount(d.id));
        o.addProperty("fullname", deptFullName(d.id));
        return o;
    }

    /** QDFriend (api/linkmans/list.html) as the owner sees the friend. */
    public synchronized JsonObject friendJson(String owner, String friend) {
        User u = users.get(friend);
        FriendLink link = friendLink(owner, friend);
        String shown = link == null || link.nickname.isEmpty() ? u.name : link.nickname;
        JsonObject o = new JsonObject();
        o.addProperty("gid", u.account);
        o.addProperty("name", u.name);
        o.addProperty("nickname", link == null ? "" : link.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("intro", u.intro);
        o.addProperty("py_first", pyFirst(shown));
        o.addProperty("mobile", u.mobile);
        o.addProperty("email", u.email);
        o.addProperty("org_id", company.id);
        o.addProperty("dept_fullname", deptFullName(u.dept));
        o.addProperty("is_top", link == null ? 0 : link.isTop);
        o.addProperty("no_disturbing_style", link == null ? 0 : link.noDisturbingStyle);
        o.addProperty("grade", 0);
        o.addProperty("level", 0);
        return o;
    }

    /** QDGroup, a full record (api/groups/list.html and later group endpoints). */
    public synchronized JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", g.gid);
        o.addProperty("name", g.name);
        o.addProperty("description", g.description);
        o.addProperty("avatar", g.avatar);
        o.addProperty("py_first", pyFirst(g.name));
        o.addProperty("user_limit", g.userLimit);
        o.addProperty("user_count", g.members.size());
        o.addProperty("blocks_count", 0);
        o.addProperty("is_public", 0);
        o.addProperty("is_request", 0);
        o.addProperty("invite_type", 0);
        o.addProperty("is_need_confirm", 0);
        o.addProperty("status", 0);
        o.addProperty("owner", g.owner);
        o.addProperty("create_time", g.createTime);
        o.addProperty("user_ver", String.valueOf(g.userVer));
        o.addProperty("group_ver", String.valueOf(g.groupVer));
        o.addProperty("is_mute", 0);
        o.addProperty("type", 0);
        o.addProperty("target_id", "");
        o.addProperty("target_info", "");
        o.addProperty("target_type", 0);
        o.addProperty("flag", 0);
        o.addProperty("enable_imrobot", 0);
        o.addProperty("is_white", 0);
        return o;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }
}
