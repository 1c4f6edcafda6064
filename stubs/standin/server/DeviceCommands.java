// Stand-in for the IM server's socket protocol (local runs and tests): an account's online devices.
// GOP 775 answers, and after each login or logout is pushed to, every connection of the account with
// the account's other devices as {"list":[{"platform":p}]} (empty content when there are none);
// LBOUT 12 [1 = PC (platforms 1, 2) | 2 = pad (8, 9)] logs those devices of the caller's account out
// (810) and pushes the list again.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.server.ImSocketServer.Command;
import standin.server.ImSocketServer.Connection;

public final class DeviceCommands {

    private DeviceCommands() {
    }

    /** Registers 775 and 12, and wraps the login (5) and logout (11) already registered. */
    public static void register(ImSocketServer sockets, StandInState state) {
        Command login = sockets.command(5);
        Command logout = sockets.command(11);
        sockets.registerOpen(5, (c, f) -> {
            login.handle(c, f);
            if (c.loggedIn) pushDevices(sockets, c.account);
        });
        sockets.register(11, (c, f) -> {
            logout.handle(c, f);
            pushDevices(sockets, c.account);
        });
        sockets.register(775, (c, f) -> c.send(ImFrame.reply(f).content(devices(sockets, c))));
        sockets.register(12, (c, f) -> {
            int type = f.paramInt(0);
            synchronized (state) {
                for (Connection other : sockets.online(c.account)) {
                    boolean pc = other.platform == 1 || other.platform == 2;
                    boolean pad = other.platform == 8 || other.platform == 9;
                    if (other == c || !(type == 1 && pc || type == 2 && pad)) continue;
                    other.loggedIn = false;
                    if (!other.token.equals(c.token)) state.dropToken(other.token);
                    other.send(new ImFrame(810).addParam(other.platform).prop("desc", "1"));
                    other.closeAfterSent();
                }
            }
            c.send(ImFrame.reply(f));
            pushDevices(sockets, c.account);
        });
    }

    private static void pushDevices(ImSocketServer sockets, String account) {
        for (Connection c : sockets.online(account)) c.send(new ImFrame(775).content(devices(sockets, c)));
    }

    /** The other logged-in devices of c's account, or "" when there are none. */
    private static String devices(ImSocketServer sockets, Connection c) {
        JsonArray list = new JsonArray();
        for (Connection other : sockets.online(c.account)) {
            if (other == c) continue;
            JsonObject device = new JsonObject();
            device.addProperty("platform", other.platform);
            list.add(device);
        }
        if (list.size() == 0) return "";
        JsonObject info = new JsonObject();
        info.add("list", list);
        return info.toString();
    }
}
