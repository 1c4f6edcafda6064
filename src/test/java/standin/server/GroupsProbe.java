package standin.server;

import java.util.ArrayList;
import java.util.List;

/** Test-side read of what GroupsApi keeps beside StandInState (robots). */
public final class GroupsProbe {
    private GroupsProbe() {
    }

    /**
     * Gives 0 when the group has no robot entry.
     */
    public static int isRobot(StandInState state, String gid) {
        return GroupsApi.EXTRAS.get(state).isRobot.getOrDefault(gid, 0);
    }

    /** A group file or folder of `user` as an upload or a new folder leaves it; its gid. */
    public static String addFile(StandInState state, String gid, String user, String name, int isFolder) {
        // Adds under the state's lock, so the add does not interleave with other code locking the
        // same state.
        synchronized (state) {
            return GroupsApi.addFile(state, GroupsApi.EXTRAS.get(state), state.group(gid), user, "", name, isFolder, 0, "")
                    .get("gid").getAsString();
        }
    }

    public static String nickname(StandInState state, String gid, String account) {
        // An unknown group gives null, like an unknown account; the empty map is not stored.
        return GroupsApi.EXTRAS.get(state).nicknames.getOrDefault(gid, new java.util.HashMap<>()).get(account);
    }

    public static boolean hasFile(StandInState state, String fileId) {
        return GroupsApi.EXTRAS.get(state).files.containsKey(fileId);
    }

    public static List<String> robotsInUse(StandInState state, String gid) {
        // An unknown group gives a fresh list that is not stored, so adding to it changes nothing.
        return GroupsApi.EXTRAS.get(state).robotsInUse.getOrDefault(gid, new ArrayList<>());
    }
}
