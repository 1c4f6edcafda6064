// Stand-in for the IM server's call side (local runs and tests): the audio/video signalling on the
// socket - request SREQ 607 (AudioReq/VideoReq, AudioEnd/VideoEnd), reply SRET 608, call state
// GVS 620, relayed to the other party as the notices 822 / 823, 824 to the answering user's other
// devices - and the media endpoints of the web API: instant meeting and call rooms (api/media/*), SIP ids
// and group calls (api/medianew/*, api/media2/invite_media.html, notices 853 MeetReq, InviteNotify,
// JoinedNotify, RejectNotify, LeavedNotify, MeetClose), the push-kit reply (/pushy/hm/callret).
// SIP ids are served by the SipRelay this class starts.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.ImSocketServer.Connection;
import standin.server.StandInState.User;
import standin.server.WebApi.ApiError;

public class CallsApi {

    /** Member status in a group call: invited (ringing), joined, refused, left. */
    public static final int INVITED = 0, JOINED = 1, REFUSED = 2, LEFT = 3;

    /** A one-to-one call by its guid: state 0 ringing, 1 connected, 2 ended. */
    public static final class AvCall {
        public String guid, caller, callee, cmdName;
        public volatile int state;
        public long connectedAt;
    }

    /** A group call room. */
    public static final class Room {
        public String id, sipRoomId, targetId, createUid;
        public int mediaType;
        public final Map<String, JsonObject> users = new java.util.LinkedHashMap<>();
        public volatile boolean closed;
    }

    private final StandInState state;
    private final ImSocketServer sockets;
    private final SipRelay sip;
    private final AtomicInteger sipIds = new AtomicInteger(100100);
    private final AtomicInteger acks = new AtomicInteger(1);
    public final Map<String, AvCall> calls = new ConcurrentHashMap<>();
    public final Map<String, Room> rooms = new ConcurrentHashMap<>();
    /** IM id -> bound SIP id. */
    public final Map<String, String> sipIdOf = new ConcurrentHashMap<>();
    /** Instant meeting rooms of api/media/create_meeting_instant and call rooms of api/media/create_room.html: roomId -> creator. */
    public final Map<String, String> instantRooms = new ConcurrentHashMap<>();

    private CallsApi(StandInState state, ImSocketServer sockets) throws IOException {
        this.state = state;
        this.sockets = sockets;
        this.sip = new SipRelay(id -> rooms.values().stream().anyMatch(r -> r.sipRoomId.equals(id)));
        sip.start();
    }

    public SipRelay sip() {
        return sip;
    }

    static CallsApi register(WebApi web, StandInState state, ImSocketServer sockets) throws IOException {
        CallsApi api = new CallsApi(state, sockets);
        sockets.register(607, api::request);
        sockets.register(608, api::reply);
        sockets.register(620, api::status);
        // the client's acknowledgements of 822 / 823
        sockets.register(822, (c, f) -> { });
        sockets.register(823, (c, f) -> { });
        api.registerWeb(web);
        return api;
    }

    public void stop() {
        sip.stop();
    }

    // ------------------------------------------------------------------ one-to-one signalling

    /** SREQ [cmdName, guid, ssid, receiverId], Subject, Content-Type, content: told to the receiver as 822. */
    private void request(Connection c, ImFrame f) {
        String name = f.param(0), guid = f.param(1), to = f.param(3).toLowerCase();
        if (state.user(to) == null) {
            c.send(ImFrame.failure(f, ImCommands.ERR_NOT_FOUND));
            return;
        }
        String body = f.contentText();
        if (name.endsWith("Req")) {
            AvCall call = new AvCall();
            call.guid = guid;
            call.caller = c.account;
            call.callee = to;
            call.cmdName = name;
            calls.put(guid, call);
        } else if (name.endsWith("End")) {
            AvCall call = calls.get(guid);
            if (call != null) {
                if (call.state == 1 && body.isEmpty()) {
                    JsonObject d = new JsonObject();
                    d.addProperty("duration", (System.currentTimeMillis() - call.connectedAt) / 1000);
                    body = d.toString();
                }
                call.state = 2;
            }
        }
        state.logCommand("607 " + name + " " + c.account + " -> " + to);
        c.send(ImFrame.reply(f));
        sockets.push(to, notice(822, c, name, guid).prop("Subject", f.prop("Subject"))
                .prop("Content-Type", f.prop("Content-Type")).content(body), null);
    }

    /** SRET [cmdName, guid, ssid, receiverId, platform, code], Reason: told to the caller as 823, to my other devices as 824. */
    private void reply(Connection c, ImFrame f) {
        String name = f.param(0), guid = f.param(1), to = f.param(3).toLowerCase();
        int code = f.paramInt(5);
        AvCall call = calls.get(guid);
        if (call != null) {
            call.state = code == 1 ? 1 : 2;
            call.connectedAt = System.currentTimeMillis();
        }
        state.logCommand("608 " + name + " " + code + " " + c.account + " -> " + to);
        c.send(ImFrame.reply(f));
        sockets.push(to, notice(823, c, name, guid).addParam(code).prop("Subject", f.prop("Subject"))
                .prop("Reason", f.prop("Reason")).prop("Content-Type", f.prop("Content-Type")).content(f.contentText()), null);
        sockets.push(c.account, new ImFrame(824).addParam(guid), c);
    }

    /** GVS [guid]: the call's state, 0 ringing, 1 connected, 2 ended. */
    private void status(Connection c, ImFrame f) {
        AvCall call = calls.get(f.param(0));
        c.send(call == null ? ImFrame.failure(f, ImCommands.ERR_NOT_FOUND) : ImFrame.reply(f).addParam(call.state));
    }

    /** 822/823/853 head: [cmdName, guid, senderSsid, senderId, senderName, platform, date], ack. */
    private ImFrame notice(int code, Connection from, String name, String guid) {
        User u = state.user(from.account);
        return new ImFrame(code).addParam(name).addParam(guid).addParam(from.ssid).addParam(from.account)
                .addParam(u == null ? "" : u.name).addParam(from.platform).addParam(System.currentTimeMillis() / 1000)
                .prop("ack", String.valueOf(acks.incrementAndGet()));
    }

    // ------------------------------------------------------------------ web API

    private void registerWeb(WebApi web) {
        // title, externalUserId, displayName, avatarUrl, permissions -> {roomId}
        web.register("api/media/create_meeting_instant", call -> {
            String uid = call.json != null && call.json.getAsJsonObject().has("externalUserId")
                    ? call.json.getAsJsonObject().get("externalUserId").getAsString() : call.user("");
            SelfApi.requireUser(state, uid);
            String roomId = UUID.randomUUID().toString().replace("-", "");
            instantRooms.put(roomId, uid);
            JsonObject data = new JsonObject();
            data.addProperty("roomId", roomId);
            return data;
        });
        // name, room_type, type, role -> the one-to-one call's web room {id, mobile_url} (QDAVActivity)
        web.register("api/media/create_room.html", call -> {
            String uid = SelfApi.requireUser(state, call.user("")).account;
            String roomId = UUID.randomUUID().toString().replace("-", "");
            instantRooms.put(roomId, uid);
            JsonObject data = new JsonObject();
            data.addProperty("id", roomId);
            data.addProperty("mobile_url", "http://127.0.0.1:" + web.getPort() + "/p2papp/room?rd=" + roomId);
            return data;
        });
        // im_id -> {md_id, md_server}
        web.register("api/medianew/bind.html", call -> {
            SelfApi.requireUser(state, call.param("im_id"));
            JsonObject data = new JsonObject();
            data.addProperty("md_id", bind(call.param("im_id")));
            data.addProperty("md_server", sip.address());
            return data;
        });
        web.register("api/medianew/unbind.html", call -> sipIdOf.remove(call.param("im_id")) != null);
        // from_im_id, to_im_id ... -> {from_md_id, to_md_id, md_server}
        web.register("api/medianew/create_p2p.html", call -> {
            SelfApi.requireUser(state, call.param("from_im_id"));
            SelfApi.requireUser(state, call.param("to_im_id"));
            JsonObject data = new JsonObject();
            data.addProperty("from_md_id", bind(call.param("from_im_id")));
            data.addProperty("to_md_id", bind(call.param("to_im_id")));
            data.addProperty("md_server", sip.address());
            return data;
        });
        // media_type, members [{id,name,avatar,status}], target_type, target_id, create_uid/uname/uavatar
        web.register("api/medianew/create_media.html", call -> {
            User creator = SelfApi.requireUser(state, call.param("create_uid"));
            Room r = new Room();
            r.id = UUID.randomUUID().toString().replace("-", "");
            r.sipRoomId = String.valueOf(sipIds.incrementAndGet());
            r.targetId = call.param("target_id");
            r.createUid = creator.account;
            r.mediaType = Integer.parseInt(call.param("media_type").isEmpty() ? "2" : call.param("media_type"));
            r.users.put(creator.account, member(creator.account, call.param("create_uname"), call.param("create_uavatar"), JOINED));
            addMembers(r, call.param("members"));
            rooms.put(r.id, r);
            JsonObject data = roomJson(r);
            data.addProperty("md_server", sip.address());
            data.addProperty("create_mid", bind(creator.account));
            for (String uid : r.users.keySet()) {
                if (!uid.equals(r.createUid)) meetingNotice(r, "MeetReq", r.createUid, uid);
            }
            return data;
        });
        web.register("api/medianew/agree_media.html", call -> setStatus(call.param("room_id"), call.param("user_id"), JOINED, "JoinedNotify"));
        web.register("api/medianew/join_media.html", call -> {
            Room r = room(call.param("room_id"));
            synchronized (r) {
                r.users.putIfAbsent(call.param("user_id"), member(call.param("user_id"), call.param("user_name"), call.param("user_avatar"), INVITED));
            }
            return setStatus(r.id, call.param("user_id"), JOINED, "JoinedNotify");
        });
        web.register("api/medianew/reject_media.html", call -> setStatus(call.param("room_id"), call.param("user_id"), REFUSED, "RejectNotify"));
        web.register("api/medianew/exit_media.html", call -> setStatus(call.param("room_id"), call.param("user_id"), LEFT, "LeavedNotify"));
        // room_id, members [{id,name,avatar}] -> the new members get InviteNotify
        web.register("api/media2/invite_media.html", call -> {
            Room r = room(call.param("room_id"));
            for (String uid : addMembers(r, call.param("members"))) meetingNotice(r, "InviteNotify", call.user(""), uid);
            return true;
        });
        // the push kit's reply {to:{id}, cmdname, guid, res, reason, senderid} -> 823 to the caller
        web.register("pushy/hm/callret", call -> {
            JsonObject in = call.json.getAsJsonObject();
            String from = in.get("senderid").getAsString(), to = in.getAsJsonObject("to").get("id").getAsString();
            User u = SelfApi.requireUser(state, from);
            AvCall c = calls.get(in.get("guid").getAsString());
            if (c != null) c.state = in.get("res").getAsInt() == 1 ? 1 : 2;
            sockets.push(to, new ImFrame(823).addParam(in.get("cmdname").getAsString()).addParam(in.get("guid").getAsString())
                    .addParam("").addParam(from).addParam(u.name).addParam(5).addParam(System.currentTimeMillis() / 1000)
                    .addParam(in.get("res").getAsInt()).prop("ack", String.valueOf(acks.incrementAndGet()))
                    .prop("Reason", in.has("reason") ? in.get("reason").getAsString() : ""), null);
            return true;
        });
    }

    private String bind(String imId) {
        return sipIdOf.computeIfAbsent(imId.toLowerCase(), k -> String.valueOf(sipIds.incrementAndGet()));
    }

    private Room room(String id) throws ApiError {
        Room r = rooms.get(id);
        if (r == null || r.closed) throw new ApiError(ImCommands.ERR_NOT_FOUND, "no such call " + id);
        return r;
    }

    private static JsonObject member(String id, String name, String avatar, int status) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("name", name);
        m.addProperty("avatar", avatar);
        m.addProperty("status", status);
        return m;
    }

    /** Adds the members of a JSON list not yet in the room, as invited; returns their ids. */
    private java.util.List<String> addMembers(Room r, String members) {
        java.util.List<String> added = new java.util.ArrayList<>();
        if (members.isEmpty()) return added;
        synchronized (r) {
            for (JsonElement e : JsonParser.parseString(members).getAsJsonArray()) {
                JsonObject m = e.getAsJsonObject();
                String id = m.get("id").getAsString().toLowerCase();
                User u = state.user(id);
                if (u == null || (r.users.containsKey(id) && r.users.get(id).get("status").getAsInt() <= JOINED)) continue;
                r.users.put(id, member(id, u.name, u.avatar, INVITED));
                added.add(id);
            }
        }
        return added;
    }

    private JsonObject roomJson(Room r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("md_room_id", r.sipRoomId);
        o.addProperty("target_id", r.targetId);
        o.addProperty("create_uid", r.createUid);
        o.addProperty("media_type", r.mediaType);
        JsonArray users = new JsonArray();
        synchronized (r) {
            for (JsonObject m : r.users.values()) users.add(m.deepCopy());
        }
        o.add("users", users);
        return o;
    }

    /** A member's new status, told to everyone in the room; the room closes when fewer than two are left in it. */
    private boolean setStatus(String roomId, String uid, int status, String notice) throws ApiError {
        Room r = room(roomId);
        uid = uid.toLowerCase();
        long inCall;
        synchronized (r) {
            JsonObject m = r.users.get(uid);
            if (m == null) throw new ApiError(ImCommands.ERR_FORBIDDEN, "not in call " + roomId);
            m.addProperty("status", status);
            inCall = r.users.values().stream().filter(x -> x.get("status").getAsInt() <= JOINED).count();
        }
        for (String to : r.users.keySet()) {
            if (!to.equals(uid)) meetingNotice(r, notice, uid, to);
        }
        if (inCall < 2) {
            r.closed = true;
            for (String to : r.users.keySet()) meetingNotice(r, "MeetClose", uid, to);
        }
        return true;
    }

    /** 853 [cmdName, guid, ssid, senderId, senderName, platform, date, groupId], the room as content. */
    private void meetingNotice(Room r, String name, String from, String to) {
        User u = state.user(from);
        sockets.push(to, new ImFrame(853).addParam(name).addParam(r.id).addParam("").addParam(from).addParam(u == null ? "" : u.name)
                .addParam(5).addParam(System.currentTimeMillis() / 1000).addParam(r.targetId)
                .prop("ack", String.valueOf(acks.incrementAndGet())).prop("Subject", name).prop("ExtData", "")
                .prop("Content-Type", "Text/Text").content(roomJson(r).toString()), null);
    }
}
