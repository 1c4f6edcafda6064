/*
 * Command with code 2024 for an extension notification. c packs the RemoteNotificationContent into
 * a JSON array string under extension_msg_v1, adds the image when present, and passes the arrival
 * and send times. d keeps the raw string and parses it through b(String) into a
 * RemoteNotificationInfo, tagged with setMsgId(k()). It then records the current time and the
 * timeout.
 */
package com.vivo.push.b;

import com.vivo.push.d_2;
import com.vivo.push.model.RemoteNotificationContent;
import com.vivo.push.model.RemoteNotificationInfo;

import org.json.JSONArray;

public final class m extends x {
    public RemoteNotificationInfo a;
    public RemoteNotificationContent b;
    public String c;
    /**
     * Timeout read in d, with 10 passed as the default.
     */
    public int d;
    /**
     * Arrival time: the current clock when d runs, or a value given through a(long).
     */
    public long e;
    /**
     * Replaced with the current clock each time c runs.
     */
    public long f;

    public m() {
        super(2024);
    }

    public final void a(RemoteNotificationContent b) {
        this.b = b;
    }

    public final void b(long f) {
        this.f = f;
    }

    @Override
    public final void c(d_2 commandBundle) {
        super.c(commandBundle);
        f = System.currentTimeMillis();
        String s;
        // A null content is written as an empty string. Otherwise the array order is: show flag,
        // title, body, badge operation, badge number, click type, click url.
        if (this.b == null) {
            s = "";
        } else {
            JSONArray array = new JSONArray();
            array.put(this.b.getIsShowNotification());
            array.put(this.b.getTitle());
            array.put(this.b.getBody());
            array.put(this.b.getBadgeOperateType());
            array.put(this.b.getBadgeNum());
            array.put(this.b.getClickType());
            array.put(this.b.getClickUrl());
            s = array.toString();
        }
        commandBundle.a("extension_msg_v1", s);
        RemoteNotificationContent b = this.b;
        if (b != null && b.getImage() != null) {
            commandBundle.a("extension_image", this.b.getImage());
        }
        commandBundle.a("extension_arrive_client_time", e);
        commandBundle.a("extension_send_time", f);
    }

    @Override
    public final void d(d_2 commandBundle) {
        super.d(commandBundle);
        // The raw string stays in c even when parsing fails and a ends up null.
        RemoteNotificationInfo info = b(this.c = commandBundle.a("extension_msg_v1"));
        a = info;
        if (info != null) {
            info.setMsgId(k());
        }
        e = System.currentTimeMillis();
        d = commandBundle.b("timeout_time", 10);
        com.vivo.push.util.w.c("OnExtensionPushCommand", "onReceive msgId:" + k());
    }

    public final String e() {
        return c;
    }

    public final RemoteNotificationInfo f() {
        return a;
    }

    public final long g() {
        return e;
    }

    public final int h() {
        return d;
    }

    /**
     * Needs at least seven elements: type, token, title, body, image, notify id, click type. Click
     * url and extra data are optional eighth and ninth elements, so a seven-element array leaves
     * them unset. Any exception, such as a short array, a mistyped element or unparsable text, is
     * logged and returns null.
     */
    public static RemoteNotificationInfo b(String s) {
        RemoteNotificationInfo info = new RemoteNotificationInfo();
        try {
            JSONArray array = new JSONArray(s);
            info.setType(array.getInt(0));
            info.setToken(array.getString(1));
            info.setTitle(array.getString(2));
            info.setBody(array.getString(3));
            info.setImage(array.getString(4));
            info.setNotifyId(array.getLong(5));
            info.setClickType(array.getInt(6));
            if (array.length() > 7) {
                info.setClickUrl(array.getString(7));
            }
            if (array.length() > 8) {
                info.setExtraData(array.getString(8));
            }
            return info;
        } catch (Exception e) {
            com.vivo.push.util.w.a("OnExtensionPushCommand", "jsonToNotificationInfo error", e);
            return null;
        }
    }

    public final void a(long e) {
        this.e = e;
    }
}
