package unnamed;

import java.util.Calendar;

/**
 * Calendar arithmetic for the month view.
 */
public class CalendarUtils {

    /**
     * Number of week rows month (1-12) of year takes in a month grid. weekStart: 1 Sunday, 2 Monday,
     * 7 Saturday (java.util.Calendar day numbers). mode 2 counts only the month's own rows.
     */
    public static int getMonthRowCount(int year, int month, int weekStart, int mode) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        // Blank cells before the 1st in its first row: a 1st on Wednesday (4) with weekStart 2
        // gives 2. Adding 7 keeps the result non-negative.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Rounds the cells up to whole weeks: offset 2 plus 31 days is 33 cells, which gives 5
        // rows.
        return (offset + days + 6) / 7;
    }
}
