package unnamed;

import android.content.Context;

import java.util.List;

/**
 * The repeat rule in words, for the custom repeat screen (the same text as FileUtils.getRepeatText).
 */
public class QDRepeatUtil {
    /**
     * Passes every argument through unchanged, so this text always matches
     * FileUtils.getRepeatText.
     */
    public static String getRepeatTip(Context context, int repeatType, long startTime, long repeatEndTime,
                                      int repeatRate, int repeatInterval, List<Integer> repeatData) {
        return FileUtils.getRepeatText(context, repeatType, startTime, repeatEndTime, repeatRate, repeatInterval, repeatData);
    }
}
