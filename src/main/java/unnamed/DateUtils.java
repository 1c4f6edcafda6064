package unnamed;

import android.content.Context;

import com.qd.teamwork.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Formats and parses times (milliseconds) with SimpleDateFormat patterns. */
public class DateUtils {
    /**
     * Milliseconds in 24 hours, e.g. 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static String format(long millis, String pattern) {
        // Makes a new SimpleDateFormat per call because instances are not thread-safe. Uses the
        // default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String format(Date date, String pattern) {
        return format(date.getTime(), pattern);
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatMillis(long millis, String pattern) {
        return format(millis, pattern);
    }

    /** Date and time, e.g. 2024-03-05 14:30. */
    public static String formatDate(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    /** In pattern when the time lies in this year, else in otherYearPattern. */
    public static String formatWithYear(long millis, String pattern, String otherYearPattern) {
        return format(millis, isThisYear(millis) ? pattern : otherYearPattern);
    }

    /** A list time: "HH:mm" today, "昨天 HH:mm" yesterday, else month, day and time (and year). */
    public static String formatTime(Context context, long millis) {
        // Within this year the year is left out, e.g. "03-05 14:30".
        return formatDate(context, millis, isThisYear(millis) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /** "HH:mm" today, "昨天 HH:mm" yesterday, else in pattern. */
    public static String formatDate(Context context, long millis, String pattern) {
        // Comparing "yyyyMMdd" strings compares calendar days, not 24-hour spans: 23:59 yesterday
        // and 00:01 today differ by one day.
        String day = format(millis, "yyyyMMdd");
        long now = System.currentTimeMillis();
        if (day.equals(format(now, "yyyyMMdd"))) {
            return format(millis, "HH:mm");
        }
        if (day.equals(format(now - DAY, "yyyyMMdd"))) {
            return context.getString(R.string.date_yesterday) + " " + format(millis, "HH:mm");
        }
        return format(millis, pattern);
    }

    /** The time text in pattern as milliseconds; 0 when the text doesn't match the pattern. */
    public static long parse(String text, String pattern) {
        try {
            // A ParseException is thrown when the start of text doesn't match pattern.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            // 0 is also the epoch instant, so callers treat 0 as "no time".
            return 0;
        }
    }

    /** "00" to "23", for an hour wheel. */
    public static List<String> getHours() {
        return steps(24, 1);
    }

    /** "00" to "55" in steps of 5, for a minute wheel. */
    public static List<String> getMinutes() {
        // 12 steps of 5: "00", "05", … "55".
        return steps(12, 5);
    }

    private static List<String> steps(int count, int step) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            list.add(String.format(Locale.US, "%02d", i * step));
        }
        return list;
    }

    private static boolean isThisYear(long millis) {
        // Both years come from the default time zone.
        return format(millis, "yyyy").equals(format(System.currentTimeMillis(), "yyyy"));
    }
}
