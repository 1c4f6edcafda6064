// Stand-in for the IM server's socket protocol (local runs and tests): the commands of the login,
// organisation and messaging jobs, each working on StandInState from what the frame carries.
// Replies and pushes carry exactly what the client's handlers read (QDLoginManager, QDResponseLGN,
// QDOrgManager/QDResponseGOM/GOI, QDUserInfoManager/QDResponseGUI, QDMsgManager/QDResponseRCM).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntSupplier;

import standin.server.ImSocketServer.Connection;
import standin.server.StandInState.Conversation;
import standin.server.StandInState.Group;
import standin.server.StandInState.Message;
import standin.server.StandInState.User;

public class ImCommands {

    /** Login refused: unknown account, or wrong password / login token (LGN reply param 0). */
    public static final String ERR_LOGIN = "1";
    /** A command other than login on a connection that has not logged in. */
    public static final String ERR_NOT_LOGGED_IN = "3";
    /** The user, department, group, conversation or message named does not exist. */
    public static final String ERR_NOT_FOUND = "4";
    /** Not a member of the group / not the sender of the message. */
    public static final String ERR_FORBIDDEN = "5";
    /** The frame could not be understood. */
    public static final String ERR_BAD_REQUEST = "6";

    /** cflag bit of the login's imace: the company allows secret (burn-after-reading) chat (QDAceConfig.C_FLAG_OPEN_SECRET_CHAT). */
    static final int SECRET_CHAT_FLAG = 0x4000;
    /** cflag bit: group owners and managers may clear a group message for everyone (QDAceConfig.C_FLAG_OPEN_GROUP_OWNER_DROP). */
    static final int GROUP_OWNER_DROP_FLAG = 0x2000;
    /** cflag bit: chat files may be saved to the cloud (QDAceConfig.C_FLAG_OPEN_MSG_FILE_TO_CLOUD). */
    static final int MSG_FILE_TO_CLOUD_FLAG = 0x200000;

    /** How many messages per conversation a first-login fetch (offlinemsg:1) brings. */
    static final int HISTORY_LIMIT = 100;

    private final StandInState state;
    private final ImSocketServer sockets;
    private final IntSupplier httpPort;
    private final AtomicInteger sessionIds = new AtomicInteger(1000);
    private final Gson gson = new Gson();

    public ImCommands(StandInState state, ImSocketServer sockets, IntSupplier httpPort) {
        this.state = state;
        this.sockets = sockets;
        this.httpPort = httpPort;
    }

    public void registerAll() {
        sockets.registerOpen(5, this::login);
        sockets.register(113, (c, f) -> c.send(ImFrame.reply(f)));
        sockets.register(11, this::logout);
        sockets.register(769, this::changeStatus);
        sockets.register(205, this::userInfo);
        sockets.register(201, this::company);
        sockets.register(202, this::dept);
        sockets.register(601, this::personMessage);
        sockets.register(602, this::fetchPerson);
        sockets.register(604, this::ackPerson);
        sockets.register(603, this::readPerson);
        sockets.register(600, this::offlinePerson);
        sockets.register(617, this::revokePerson);
        sockets.register(615, (c, f) -> personMessage(c, f, 4));
        sockets.register(419, this::groupMessage);
        sockets.register(420, this::fetchGroup);
        sockets.register(449, this::ackGroup);
        sockets.register(448, this::readGroup);
        sockets.register(464, this::offlineGroup);
        sockets.register(450, this::revokeGroup);
    }

    // ------------------------------------------------------------------ login, logout

    /**
     * LGN params: [account, domain, password, entype, loginFlag, platform]. loginFlag 2 is the
     * client's re-login with the login token in place of the password (QDResponseLGN sets it so).
     */
    private void login(Connection c, ImFrame f) {
        String account = f.param(0).toLowerCase(Locale.ROOT);
        String secret = f.param(2);
        int entype = f.paramInt(3);
        boolean tokenLogin = f.paramInt(4) == 2;
        int platform = f.paramInt(5);
        synchronized (state) {
            User u = state.user(account);
            String token = null;
            boolean ok = false;
            if (u != null && tokenLogin) {
                for (String t : state.tokensOf(account)) {
                    if (StandInCrypto.matches(secret, entype, t)) {
                        token = t;
                        ok = true;
                    }
                }
            } else if (u != null) {
                ok = StandInCrypto.matches(secret, entype, u.password);
            }
            if (!ok) {
                state.logCommand("5 refused " + account);
                c.send(ImFrame.failure(f, ERR_LOGIN));
                return;
            }
            // An older login of the same account on the same platform is pushed out (810).
            for (Connection other : sockets.online(account)) {
                if (other != c && other.platform == platform) {
                    other.loggedIn = false;
                    if (!other.token.equals(token)) state.dropToken(other.token);
                    other.send(new ImFrame(810).addParam(platform).prop("desc", "1"));
                    other.closeAfterSent();
                }
            }
            if (c.loggedIn && c.token != null && !c.token.equals(token)) state.dropToken(c.token);
            c.account = account;
            c.platform = platform;
            c.ssid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            c.sessionId = sessionIds.incrementAndGet();
            c.token = token != null ? token : state.issueToken(account);
            c.loggedIn = true;

            String base = "http://127.0.0.1:" + httpPort.getAsInt();
            JsonObject serverInfo = new JsonObject();
            serverInfo.addProperty("7", base);
            serverInfo.addProperty("20", base);
            serverInfo.addProperty("21", base);
            serverInfo.addProperty("22", base);
            JsonObject extServer = new JsonObject();
            extServer.addProperty("wps_server", base);
            extServer.addProperty("call_server", base);
            serverInfo.add("extserver", extServer);
            JsonObject imace = new JsonObject();
            imace.addProperty("filesize", 100);
            imace.addProperty("cflag", SECRET_CHAT_FLAG | GROUP_OWNER_DROP_FLAG | MSG_FILE_TO_CLOUD_FLAG);
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("avatar", u.avatar);
            userInfo.addProperty("email", u.email);
            userInfo.addProperty("intro", u.intro);
            userInfo.addProperty("mobile", u.mobile);
            userInfo.addProperty("phone", u.phone);
            userInfo.addProperty("seclevel_info", u.seclevel_info);
            userInfo.addProperty("sex", u.sex);
            userInfo.addProperty("title", u.title);
            userInfo.addProperty("mm_level", 0);
            userInfo.addProperty("user_type", 0);
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));

            ImFrame r = ImFrame.reply(f)
                    .addParam(account).addParam(c.ssid).addParam(u.name).addParam(c.sessionId).addParam(state.company().id).addParam(account)
                    .prop("stime", gmt.format(new Date()))
                    .prop("scname", state.company().name)
                    .prop("client_ext", SelfApi.clientExt())
                    .prop("packver", state.company().client_package.get("version").getAsString())
                    .prop("serverinfo", serverInfo.toString())
                    .prop("imace", imace.toString())
                    .prop("logintoken", c.token)
                    .prop("verifytoken", c.ssid)
                    .prop("no_disturbing_style", "0")
                    .prop("no_disturbing_start", "2300")
                    .prop("no_disturbing_end", "0800")
                    .prop("no_disturbing_mobile", "0")
                    .prop("userinfo", userInfo.toString())
                    .prop("owndeptinfo", state.deptInfo(u.dept))
                    .prop("msgsecret", "")
                    .prop("msgentype", 0);
            state.logCommand("5 ok " + account);
            c.send(r);
        }
    }

    /** OUT: reply 11, the login token is void, the server ends the link. */
    private void logout(Connection c, ImFrame f) {
        synchronized (state) {
            state.dropToken(c.token);
            c.loggedIn = false;
            c.send(ImFrame.reply(f));
            c.closeAfterSent();
        }
    }

    /** CST 769 [status]: answered, and pushed to the other logged-in users as NUSS 802 [status, account, "", "", platform]. */
    private void changeStatus(Connection c, ImFrame f) {
        c.status = f.paramInt(0);
        c.send(ImFrame.reply(f));
        ImFrame notice = statusNotice(c);
        for (Connection other : sockets.connections()) {
            if (other.loggedIn && !c.account.equals(other.account)) other.send(notice);
        }
    }

    /** NUSS 802 [status, account, "", "", platform]: the status of this connection's user. */
    static ImFrame statusNotice(Connection c) {
        return new ImFrame(802).addParam(c.status).addParam(c.account).addParam("").addParam("").addParam(c.platform);
    }

    // ------------------------------------------------------------------ users and organisation

    private void userInfo(Connection c, ImFrame f) {
        synchronized (state) {
            User u = state.user(f.param(0));
            if (u == null) {
                c.send(ImFrame.failure(f, ERR_NOT_FOUND));
                return;
            }
            c.send(ImFrame.reply(f).content(state.userJson(u).toString()));
        }
    }

    /** GOM: the company's top departments and the users placed directly under it. */
    private void company(Connection c, ImFrame f) {
        String id = f.param(0);
        synchronized (state) {
            if (!state.company().id.equals(id)) {
                c.send(ImFrame.failure(f, ERR_NOT_FOUND));
                return;
            }
            c.send(ImFrame.reply(f).addParam(id).content(orgLevel(id).toString()));
        }
    }

    /** GOI: one department's sub-departments and users. */
    private void dept(Connection c, ImFrame f) {
        String id = f.param(0);
        synchronized (state) {
            if (state.dept(id) == null) {
                c.send(ImFrame.failure(f, ERR_NOT_FOUND));
                return;
            }
            c.send(ImFrame.reply(f).addParam(id).content(orgLevel(id).toString()));
        }
    }

    private JsonObject orgLevel(String parentId) {
        List<JsonObject> depts = new ArrayList<>();
        for (StandInState.Dept d : state.childDepts(parentId)) depts.add(state.deptJson(d));
        List<JsonObject> users = new ArrayList<>();
        for (User u : state.usersIn(parentId)) users.add(state.userJson(u));
        JsonObject o = new JsonObject();
        o.add("dept_list", StandInState.array(depts));
        o.add("user_list", StandInState.array(users));
        return o;
    }

    // ------------------------------------------------------------------ person messages

    private void personMessage(Connection c, ImFrame f) {
        personMessage(c, f, 0);
    }

    /**
     * MSG: {msgid, to:[{id,name}], type, subject, flag, text, avatar, sourcemsgid, extdata, content, file};
     * SMSG 615 (ctype 4) the same without avatar, in the pair's secret conversation, between friends only.
     */
    private void personMessage(Connection c, ImFrame f, int ctype) {
        JsonObject in = json(f);
        String msgid = str(in, "msgid");
        JsonArray toList = in.has("to") && in.get("to").isJsonArray() ? in.getAsJsonArray("to") : new JsonArray();
        String to = toList.size() == 0 ? "" : str(toList.get(0).getAsJsonObject(), "id").toLowerCase(Locale.ROOT);
        synchronized (state) {
            if (msgid.isEmpty() || state.user(to) == null) {
                c.send(ImFrame.failure(f, msgid.isEmpty() ? ERR_BAD_REQUEST : ERR_NOT_FOUND));
                return;
            }
            if (ctype == 4 && state.friendLink(c.account, to) == null) {
                c.send(ImFrame.failure(f, ERR_FORBIDDEN));
                return;
            }
            Message m = state.message(msgid);
            if (m != null) {
                // a resend of a message already stored: acknowledged again, stored once
                if (!c.account.equals(m.from)) c.send(ImFrame.failure(f, ERR_FORBIDDEN));
                else c.send(ImFrame.reply(f).content(sendAck(m, "cid", m.cid).toString()));
                return;
            }
            m = fromRequest(c, in, msgid);
            m.ctype = ctype;
            m.to = to;
            Conversation conv = ctype == 4 ? state.secretConversation(c.account, to) : state.personConversation(c.account, to);
            state.addMessage(conv, m);
            state.setRead(conv.cid, c.account, m.msgnum);
            c.send(ImFrame.reply(f).content(sendAck(m, "cid", m.cid).toString()));
            deliverPerson(m, c);
        }
    }

    private void deliverPerson(Message m, Connection except) {
        deliverPerson(state, sockets, m, except);
    }

    /** Queues the message for its receiver and tells the receiver's connections (800). */
    static void deliverPerson(StandInState state, ImSocketServer sockets, Message m, Connection except) {
        state.enqueue(m.to, m);
        JsonObject note = new JsonObject();
        note.addProperty("cid", m.cid);
        note.addProperty("ctype", m.ctype);
        note.addProperty("msgid", m.msgid);
        note.addProperty("msgnum", m.msgnum);
        note.addProperty("msgtype", m.type);
        note.addProperty("senddate", m.date);
        note.addProperty("senderid", m.from);
        note.addProperty("sendername", state.user(m.from).name);
        note.addProperty("senderplatform", m.fromPlatform);
        note.addProperty("senderssid", except == null ? "" : except.ssid);
        note.addProperty("subject", m.subject);
        note.addProperty("cdata", "");
        sockets.push(m.to, new ImFrame(800).content(note.toString()), except);
    }

    /** RCM {msgnum, cid}: the conversation's messages still queued for this user. */
    private void fetchPerson(Connection c, ImFrame f) {
        JsonObject in = json(f);
        synchronized (state) {
            Conversation conv = state.conversation(str(in, "cid"));
            if (conv == null || !conv.parties.contains(c.account)) {
                c.send(ImFrame.failure(f, ERR_NOT_FOUND));
                return;
            }
            c.send(ImFrame.reply(f).content(batch(conv, c.account, live(state.pending(c.account, conv.cid))).toString()));
        }
    }

    /** ACK 604 {cid, msgnum}: delivered up to msgnum, off the queue. No reply. */
    private void ackPerson(Connection c, ImFrame f) {
        JsonObject in = json(f);
        state.ack(c.account, str(in, "cid"), num(in, "msgnum"));
    }

    /** SMR {cid, subject, msgnum, sender, ctype}: read up to msgnum; 801 to the peer, 811 to own other links. */
    private void readPerson(Connection c, ImFrame f) {
        JsonObject in = json(f);
        synchronized (state) {
            Conversation conv = state.conversation(str(in, "cid"));
            if (conv == null || !conv.parties.contains(c.account)) {
                c.send(ImFrame.failure(f, ERR_NOT_FOUND));
                return;
            }
            long n = state.setRead(conv.cid, c.account, num(in, "msgnum"));
            c.send(ImFrame.reply(f));
            String peer = conv.peerOf(c.account);
            if (!peer.equals(c.account)) {
                JsonObject receipt = new JsonObject();
                receipt.addProperty("cid", conv.cid);
                receipt.addProperty("recvid", c.account);
                receipt.addProperty("msgnum", n);
                sockets.push(peer, new ImFrame(801).content(receipt.toString()), null);
            }
            JsonObject sync = new JsonObject();
            sync.addProperty("senderid", peer);
            sync.addProperty("msgnum", n);
            sockets.push(c.account, new ImFrame(811).content(sync.toString()), c);
        }
    }

    /**
     * OLF: one 600 reply per person conversation of the user: what is still queued, or with
     * offlinemsg:1 (first login on the device) the conversation's recent history.
     */
    private void offlinePerson(Connection c, ImFrame f) {
        boolean first = f.propInt("offlinemsg") == 1;
        synchronized (state) {
            for (Conversation conv : state.personConversationsOf(c.account)) {
                List<Message> list = first ? state.history(conv.cid, HISTORY_LIMIT) : live(state.pending(c.account, conv.cid));
                c.send(ImFrame.reply(f).content(batch(conv, c.account, list).toString()));
            }
            // secret messages come once, while queued, never again as history
            Set<String> secret = new LinkedHashSet<>();
            for (Message m : state.pending(c.account)) if (m.ctype == 4) secret.add(m.cid);
            for (String cid : secret) {
                c.send(ImFrame.reply(f).content(batch(state.conversation(cid), c.account, live(state.pending(c.account, cid))).toString()));
            }
        }
    }

    /** RM {cid, msginfo:{msgid, msgnum, fguid?, sender}}: the sender takes a message back. */
    private void revokePerson(Connection c, ImFrame f) {
        JsonObject in = json(f);
        String msgid = in.has("msginfo") ? str(in.getAsJsonObject("msginfo"), "msgid") : "";
        synchronized (state) {
            Message m = state.message(msgid);
            if (m == null || m.ctype != 0) {
                c.send(ImFrame.failure(f, ERR_NOT_FOUND));
                return;
            }
            if (!m.from.equals(c.account)) {
                c.send(ImFrame.failure(f, ERR_FORBIDDEN));
                return;
            }
            c.send(ImFrame.reply(f).content(msgIdJson(msgid)));
            if (m.revoked) return;
            m.revoked = true;
            Conversation conv = state.conversation(m.cid);
            Message notice = notice(c, "user_cancelmsg", msgid);
            notice.ctype = 0;
            notice.to = conv.peerOf(c.account);
            state.addMessage(conv, notice);
            if (!notice.to.equals(c.account)) deliverPerson(notice, c);
        }
    }

    // ------------------------------------------------------------------ group messages

    /** GMSG: {groupid, type, msgid, subject, flag, text, avatar, sourcemsgid, extdata, content, file}. */
    private void groupMessage(Connection c, ImFrame f) {
        JsonObject in = json(f);
        String msgid = str(in, "msgid");
        synchronized (state) {
            Group g = state.group(str(in, "groupid"));
            if (msgid.isEmpty() || g == null) {
                c.send(ImFrame.failure(f, msgid.isEmpty() ? ERR_BAD_REQUEST : ERR_NOT_FOUND));
                return;
            }
            if (!g.members.contains(c.account)) {
                c.send(ImFrame.failure(f, ERR_FORBIDDEN));
                return;
            }
            Message m = state.message(msgid);
            if (m != null) {
                if (!c.account.equals(m.from)) c.send(ImFrame.failure(f, ERR_FORBIDDEN));
                else c.send(ImFrame.reply(f).content(sendAck(m, "groupid", g.gid).toString()));
                return;
            }
            m = fromRequest(c, in, msgid);
            m.ctype = 1;
            m.groupId = g.gid;
            m.to = g.gid;
            Conversation conv = state.groupConversation(g.gid);
            state.addMessage(conv, m);
            state.setRead(conv.cid, c.account, m.msgnum);
            c.send(ImFrame.reply(f).content(sendAck(m, "groupid", g.gid).toString()));
            deliverGroup(g, m, c);
        }
    }

    private void deliverGroup(Group g, Message m, Connection except) {
        deliverGroup(state, sockets, g, m, except);
    }

    /** Queues the message for every other member and tells their connections (804). */
    static void deliverGroup(StandInState state, ImSocketServer sockets, Group g, Message m, Connection except) {
        JsonObject note = new JsonObject();
        note.addProperty("groupid", g.gid);
        for (String member : g.members) {
            if (member.equals(m.from)) continue;
            state.enqueue(member, m);
            sockets.push(member, new ImFrame(804).content(note.toString()), except);
        }
    }

    /** GRM {groupid}: the group's messages still queued for this user. */
    private void fetchGroup(Connection c, ImFrame f) {
        JsonObject in = json(f);
        synchronized (state) {
            Group g = state.group(str(in, "groupid"));
            if (g == null || !g.members.contains(c.account)) {
                c.send(ImFrame.failure(f, ERR_NOT_FOUND));
                return;
            }
            Conversation conv = state.groupConversation(g.gid);
            c.send(ImFrame.reply(f).content(batch(conv, c.account, live(state.pending(c.account, conv.cid))).toString()));
        }
    }

    /** ACK 449 {groupid, msgnum}. No reply. */
    private void ackGroup(Connection c, ImFrame f) {
        JsonObject in = json(f);
        state.ack(c.account, StandInState.groupCid(str(in, "groupid")), num(in, "msgnum"));
    }

    /** GSR {groupid, msgnum}: read up to msgnum; 812 to the user's other links. */
    private void readGroup(Connection c, ImFrame f) {
        JsonObject in = json(f);
        synchronized (state) {
            Group g = state.group(str(in, "groupid"));
            if (g == null || !g.members.contains(c.account)) {
                c.send(ImFrame.failure(f, ERR_NOT_FOUND));
                return;
            }
            long n = state.setRead(state.groupConversation(g.gid).cid, c.account, num(in, "msgnum"));
            c.send(ImFrame.reply(f));
            JsonObject sync = new JsonObject();
            sync.addProperty("groupid", g.gid);
            sync.addProperty("msgnum", n);
            sockets.push(c.account, new ImFrame(812).content(sync.toString()), c);
        }
    }

    /** GOLF {list:[{groupid}]}: one 464 reply per group asked for that the user is in. */
    private void offlineGroup(Connection c, ImFrame f) {
        JsonObject in = json(f);
        boolean first = f.propInt("offlinemsg") == 1;
        JsonArray asked = in.has("list") && in.get("list").isJsonArray() ? in.getAsJsonArray("list") : new JsonArray();
        synchronized (state) {
            for (JsonElement e : asked) {
                Group g = state.group(str(e.getAsJsonObject(), "groupid"));
                if (g == null || !g.members.contains(c.account)) continue;
                Conversation conv = state.groupConversation(g.gid);
                List<Message> list = first ? state.history(conv.cid, HISTORY_LIMIT) : live(state.pending(c.account, conv.cid));
                c.send(ImFrame.reply(f).content(batch(conv, c.account, list).toString()));
            }
        }
    }

    /** RGM {groupid, msginfo:{msgid, ...}}: the sender, the owner or a manager takes a message back. */
    private void revokeGroup(Connection c, ImFrame f) {
        JsonObject in = json(f);
        String msgid = in.has("msginfo") ? str(in.getAsJsonObject("msginfo"), "msgid") : "";
        synchronized (state) {
            Message m = state.message(msgid);
            Group g = m == null ? null : state.group(m.groupId);
            if (m == null || m.ctype != 1 || g == null) {
                c.send(ImFrame.failure(f, ERR_NOT_FOUND));
                return;
            }
            if (!m.from.equals(c.account) && !c.account.equals(g.owner) && !g.managers.contains(c.account)) {
                c.send(ImFrame.failure(f, ERR_FORBIDDEN));
                return;
            }
            c.send(ImFrame.reply(f).content(msgIdJson(msgid)));
            if (m.revoked) return;
            m.revoked = true;
            Message notice = notice(c, "group_cancelmsg", msgid);
            notice.ctype = 1;
            notice.groupId = g.gid;
            notice.to = g.gid;
            state.addMessage(state.groupConversation(g.gid), notice);
            deliverGroup(g, notice, c);
        }
    }

    // ------------------------------------------------------------------ shapes

    private Message fromRequest(Connection c, JsonObject in, String msgid) {
        Message m = new Message();
        m.msgid = msgid;
        m.from = c.account;
        m.fromPlatform = c.platform;
        m.fromAvatar = str(in, "avatar");
        m.type = str(in, "type").isEmpty() ? "text" : str(in, "type");
        m.subject = str(in, "subject");
        m.text = str(in, "text");
        m.flag = (int) num(in, "flag");
        m.sourcemsgid = str(in, "sourcemsgid");
        m.extdata = str(in, "extdata");
        JsonElement content = in.get("content");
        m.content = content == null || content.isJsonNull() ? new JsonPrimitive("") : content;
        JsonElement file = in.get("file");
        m.file = file != null && file.isJsonObject() && file.getAsJsonObject().size() > 0 ? file.getAsJsonObject() : null;
        return m;
    }

    /** A notify item (revoke notices): content {optype, msgid}. */
    static Message notice(Connection c, String optype, String msgid) {
        Message n = new Message();
        n.msgid = UUID.randomUUID().toString();
        n.from = c.account;
        n.fromPlatform = c.platform;
        n.type = "notify";
        JsonObject content = new JsonObject();
        content.addProperty("optype", optype);
        content.addProperty("msgid", msgid);
        n.content = content;
        return n;
    }

    /** Reply of 601 ({cid,...}, QDResponseMSG) or 419 ({groupid,...}, QDResponseGMSG). */
    private static JsonObject sendAck(Message m, String idKey, String id) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, id);
        o.addProperty("msgid", m.msgid);
        o.addProperty("msgnum", m.msgnum);
        o.addProperty("senddate", m.date);
        return o;
    }

    private static String msgIdJson(String msgid) {
        JsonObject o = new JsonObject();
        o.addProperty("msgid", msgid);
        return o.toString();
    }

    /** Queued messages minus those taken back before they were delivered. */
    private static List<Message> live(List<Message> list) {
        list.removeIf(m -> m.revoked);
        return list;
    }

    /** A QDResponseRCM batch: {cid, ctype, curmsgnum, tocurmsgnum, groupid, userid, list}. */
    private JsonObject batch(Conversation conv, String account, List<Message> list) {
        JsonObject o = new JsonObject();
        o.addProperty("cid", conv.cid);
        o.addProperty("ctype", conv.ctype);
        o.addProperty("curmsgnum", state.readNum(conv.cid, account));
        o.addProperty("tocurmsgnum", conv.ctype != 1 ? state.readNum(conv.cid, conv.peerOf(account)) : 0);
        o.addProperty("groupid", conv.groupId);
        o.addProperty("userid", account);
        JsonArray items = new JsonArray();
        for (Message m : list) items.add(item(m));
        o.add("list", items);
        return o;
    }

    /** A QDResponseRCM.ListBean; content and extdata never null, file only when there is one. */
    private JsonObject item(Message m) {
        JsonObject o = new JsonObject();
        o.addProperty("cid", m.cid);
        o.addProperty("ctype", m.ctype);
        o.addProperty("msgid", m.msgid);
        o.addProperty("msgnum", m.msgnum);
        o.addProperty("type", m.type);
        o.addProperty("subject", m.subject);
        o.addProperty("text", m.text);
        o.addProperty("flag", m.flag);
        o.add("content", m.content == null ? new JsonPrimitive("") : m.content);
        o.addProperty("extdata", m.extdata == null ? "" : m.extdata);
        User from = state.user(m.from);
        o.add("from", party(m.from, from.name, m.fromAvatar.isEmpty() ? from.avatar : m.fromAvatar, m.date, m.fromPlatform));
        if (m.ctype == 1) {
            Group g = state.group(m.groupId);
            o.add("to", party(m.groupId, g == null ? "" : g.name, g == null ? "" : g.avatar, m.date, 0));
        } else {
            User to = state.user(m.to);
            o.add("to", party(m.to, to.name, to.avatar, m.date, 0));
        }
        o.addProperty("sourcemsgid", m.sourcemsgid == null ? "" : m.sourcemsgid);
        if (m.file != null) o.add("file", m.file);
        return o;
    }

    private static JsonObject party(String id, String name, String avatar, long date, int platform) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("avatar", avatar == null ? "" : avatar);
        o.addProperty("date", date);
        o.addProperty("platform", platform);
        return o;
    }

    private JsonObject json(ImFrame f) {
        JsonObject o = gson.fromJson(f.contentText(), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
