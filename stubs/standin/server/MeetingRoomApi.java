// Stand-in for the IM server's meeting room web API (addon_conferenceroom, local runs and tests): the
// rooms with their bookings of a day, booking free slots (a slot already booked is refused), my
// bookings, a booking's detail and cancelling one, kept in memory per StandInState.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.server.WebApi.ApiError;

public final class MeetingRoomApi {

    static final String ERR_UNKNOWN = "3201";
    static final String ERR_BOOKED = "3202";
    static final String ERR_BAD_REQUEST = "3203";

    private static final Map<StandInState, MeetingRoomApi> BY_STATE = Collections.synchronizedMap(new WeakHashMap<>());

    /** A room; open from beginTime to endTime ("HHmm"). */
    public static final class Room {
        public String id;
        public String name;
        public String address = "";
        public String intro = "";
        public int maxNum;
        public String beginTime = "0700";
        public String endTime = "2300";
    }

    /** A booking of a room on day dt (yyyy-MM-dd) from beginTime to endTime ("HHmm"). */
    public static final class Booking {
        public String id;
        public String roomId;
        public String dt;
        public String title;
        public String beginTime;
        public String endTime;
        public int remind;
        public String creator;
        public String creatorName;
        public JsonArray users = new JsonArray();
        public JsonArray attachs = new JsonArray();
    }

    public final List<Room> rooms = new ArrayList<>();
    public final List<Booking> bookings = new ArrayList<>();
    private int nextId = 1;

    public static MeetingRoomApi of(StandInState state) {
        synchronized (BY_STATE) {
            return BY_STATE.computeIfAbsent(state, s -> new MeetingRoomApi());
        }
    }

    public synchronized Room addRoom(String name, int maxNum, String beginTime, String endTime) {
        Room r = new Room();
        r.id = "room" + nextId++;
        r.name = name;
        r.maxNum = maxNum;
        r.beginTime = beginTime;
        r.endTime = endTime;
        rooms.add(r);
        return r;
    }

    synchronized Room room(String id) throws ApiError {
        for (Room r : rooms) if (r.id.equals(id)) return r;
        throw new ApiError(ERR_UNKNOWN, "unknown room " + id);
    }

    synchronized Booking booking(String id) throws ApiError {
        for (Booking b : bookings) if (b.id.equals(id)) return b;
        throw new ApiError(ERR_UNKNOWN, "unknown booking " + id);
    }

    /** Books the room when begin < end lie within its hours and no booking of that day overlaps. */
    public synchronized Booking book(Room room, String dt, String title, String begin, String end, String creator, String creatorName) throws ApiError {
        if (title.isEmpty()) throw new ApiError(ERR_BAD_REQUEST, "a booking needs a title");
        if (!begin.matches("\\d{4}") || !end.matches("\\d{4}") || begin.compareTo(end) >= 0
                || begin.compareTo(room.beginTime) < 0 || end.compareTo(room.endTime) > 0) {
            throw new ApiError(ERR_BAD_REQUEST, "bad time " + begin + "~" + end);
        }
        for (Booking b : bookings) {
            if (b.roomId.equals(room.id) && b.dt.equals(dt) && b.beginTime.compareTo(end) < 0 && begin.compareTo(b.endTime) < 0) {
                throw new ApiError(ERR_BOOKED, room.name + " is booked " + b.beginTime + "~" + b.endTime);
            }
        }
        Booking b = new Booking();
        b.id = "book" + nextId++;
        b.roomId = room.id;
        b.dt = dt;
        b.title = title;
        b.beginTime = begin;
        b.endTime = end;
        b.creator = creator;
        b.creatorName = creatorName;
        bookings.add(b);
        return b;
    }

    private static JsonArray array(String json) {
        if (json == null || json.isEmpty()) return new JsonArray();
        JsonElement e = JsonParser.parseString(json);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject meetingJson(Booking b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("title", b.title);
        o.addProperty("begin_time", b.beginTime);
        o.addProperty("end_time", b.endTime);
        o.addProperty("user_count", b.users.size());
        o.addProperty("create_uname", b.creatorName);
        return o;
    }

    JsonObject roomJson(Room r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("name", r.name);
        o.addProperty("address", r.address);
        o.addProperty("intro", r.intro);
        o.addProperty("max_num", r.maxNum);
        o.addProperty("begin_time", r.beginTime);
        o.addProperty("end_time", r.endTime);
        o.add("attachs", new JsonArray());
        return o;
    }

    JsonObject bookingJson(Booking b) throws ApiError {
        JsonObject o = meetingJson(b);
        o.addProperty("dt", b.dt);
        o.addProperty("remind", b.remind);
        o.add("users", b.users);
        o.add("attachs", b.attachs);
        o.add("room", roomJson(room(b.roomId)));
        return o;
    }

    static void register(WebApi api, StandInState state) {
        MeetingRoomApi m = of(state);

        // dt -> [room + meetings of that day]
        api.register("addon_conferenceroom/api/room_list.html", call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (m) {
                JsonArray list = new JsonArray();
                for (Room r : m.rooms) {
                    JsonObject o = m.roomJson(r);
                    JsonArray meetings = new JsonArray();
                    for (Booking b : m.bookings) {
                        if (b.roomId.equals(r.id) && b.dt.equals(call.param("dt"))) meetings.add(meetingJson(b));
                    }
                    o.add("meetings", meetings);
                    list.add(o);
                }
                return list;
            }
        });

        // title, room_id, dt, begin_time, end_time (HHmm), remind, users, attachs -> meeting
        api.register("addon_conferenceroom/api/create.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (m) {
                StandInState.User u = state.user(account);
                Booking b = m.book(m.room(call.param("room_id")), call.param("dt"), call.param("title").trim(),
                        call.param("begin_time"), call.param("end_time"), account, u == null ? account : u.name);
                b.remind = call.param("remind").isEmpty() ? 0 : Integer.parseInt(call.param("remind"));
                b.users = array(call.param("users"));
                b.attachs = array(call.param("attachs"));
                return meetingJson(b);
            }
        });

        // key, flag, status -> {list}: the caller's bookings
        api.register("addon_conferenceroom/api/list.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (m) {
                JsonArray list = new JsonArray();
                for (Booking b : m.bookings) if (b.creator.equals(account)) list.add(m.bookingJson(b));
                JsonObject o = new JsonObject();
                o.add("list", list);
                return o;
            }
        });

        // id -> booking
        api.register("addon_conferenceroom/api/get.html", call -> {
            LoginChainApi.requireUser(state, call);
            synchronized (m) {
                return m.bookingJson(m.booking(call.param("id")));
            }
        });

        // id -> ok: only its creator cancels a booking
        api.register("addon_conferenceroom/api/delete.html", call -> {
            String account = LoginChainApi.requireUser(state, call);
            synchronized (m) {
                Booking b = m.booking(call.param("id"));
                if (!b.creator.equals(account)) throw new ApiError(ERR_UNKNOWN, "unknown booking " + b.id);
                m.bookings.remove(b);
                return new JsonObject();
            }
        });
    }
}
