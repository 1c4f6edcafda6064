package unnamed;

import com.qd.teamwork.entity.QDCloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud files picked in a multi-select flow (QDCloudSelectActivity, QDCloudDetailActivity, QDCloudSelectedActivity).
 */
public class CloudSelection {
    /**
     * Static, so every screen of the flow shares one list. Picks stay until clear is called.
     */
    public static List<QDCloud> selected = new ArrayList<>();

    public static void clear() {
        selected.clear();
    }

    public static void remove(QDCloud cloud) {
        // Removes the first element equal to cloud, by QDCloud's equals.
        selected.remove(cloud);
    }
}
