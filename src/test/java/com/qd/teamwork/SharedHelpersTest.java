/*
 * Pins down the output of the shared formatting, date, click, avatar and emoji helpers. Where a
 * screen or adapter in the build uses a helper, the check goes through that caller, such as
 * QDLoginActivity for error texts and QDGroupNoticeAdapter for notice times. The at and todayAt
 * builders produce local-time milliseconds for the date checks. ShadowSystemClock moves the clock
 * for the click-interval check. Native graphics mode makes the bitmaps real, so the avatar test
 * can read actual pixel colours back.
 */
package com.qd.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;



import com.eldanix.base.bean.QDGroupNotice;
import com.qd.teamwork.activity.QDLoginActivity;
import com.qd.teamwork.adapter.QDGroupNoticeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.AvatarGenerator;
import unnamed.DateUtils;
import unnamed.EmojiTextFormatter;
import unnamed.FileUtils;
import unnamed.MultiClickListener;

/** The rules of the shared helpers (unnamed.*) that the screens rest on, through their callers where one is in the build. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Takes a 1-based month and passes month - 1 because Calendar months start at 0. clear()
     * zeroes seconds and milliseconds, so at(2024, 3, 5, 14, 30) equals exactly what parsing
     * "2024-03-05 14:30" gives back.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Moves today's date by dayOffset and sets hour and minute. Seconds and milliseconds keep the
     * current time's values, which the minute-precision expectations below never show.
     */
    private static long todayAt(int dayOffset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void fileSizesAndDurations() {
        // Each step divides by 1024: 1536 / 1024 = 1.5 KB, and 1572864 / 1048576 = 1.5 MB.
        assertEquals("512 B", FileUtils.formatFileSize(512));
        assertEquals("1.0 KB", FileUtils.formatFileSize(1024));
        assertEquals("1.5 KB", FileUtils.formatFileSize(1536));
        assertEquals("1.5 MB", FileUtils.formatFileSize(1572864));
        // The literal is 2L << 30 = 2147483648; with an int, 2 << 30 would overflow to a negative
        // number.
        assertEquals("2.0 GB", FileUtils.formatFileSize(2L << 30));
        // Whole seconds are kept: 999 ms is 0 s, giving "00:00", and 65 000 ms is 1 min 5 s. 3 599
        // 000 ms is the last minutes:seconds value. 3 601 000 ms is 1 h 0 min 1 s, with the hour
        // left unpadded.
        assertEquals("00:00", FileUtils.formatDuration(999));
        assertEquals("01:05", FileUtils.formatDuration(65_000));
        assertEquals("59:59", FileUtils.formatDuration(3_599_000));
        assertEquals("1:00:01", FileUtils.formatDuration(3_601_000));
    }

    @Test
    public void loginFailureShowsTheTextOfItsCode() {
        // onLoginFailed is called directly on a fresh screen, so no server is involved.
        QDLoginActivity login = Robolectric.buildActivity(QDLoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.tv_error);
        login.onLoginFailed(1, "");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(context.getString(R.string.error_account_or_pwd), error.getText().toString());
        login.onLoginFailed(29, "");
        assertEquals(context.getString(R.string.error_need_sms_code), error.getText().toString());
        login.onLoginFailed(10087, "");
        assertEquals(context.getString(R.string.error_no_network), error.getText().toString());
        // Code 77 has no text of its own and falls back to the error_code format string with the
        // number filled in.
        login.onLoginFailed(77, "");
        assertEquals(context.getString(R.string.error_code, 77), error.getText().toString());
        // The String overload maps the numeric text "10086" to the timeout message and returns any
        // other text unchanged.
        assertEquals(context.getString(R.string.error_login_timeout), FileUtils.getErrorText(context, "10086"));
        assertEquals("server says no", FileUtils.getErrorText(context, "server says no"));
    }

    @Test
    public void dateFormatsAndParsing() {
        long time = at(2024, 3, 5, 14, 30);
        assertEquals("2024-03-05 14:30", DateUtils.formatDate(time));
        assertEquals(time, DateUtils.parse("2024-03-05 14:30", "yyyy-MM-dd HH:mm"));
        assertEquals(at(2024, 3, 5, 0, 0), DateUtils.parse("20240305", "yyyyMMdd"));
        // Text that does not match the pattern parses to 0 instead of throwing.
        assertEquals(0, DateUtils.parse("5th of March", "yyyy-MM-dd"));
        // A date from an earlier year gets the pattern with the year; the current time gets the
        // short pattern.
        assertEquals("2024年03月05日", DateUtils.formatWithYear(time, "MM月dd日", "yyyy年MM月dd日"));
        assertEquals(DateUtils.format(System.currentTimeMillis(), "MM月dd日"),
                DateUtils.formatWithYear(System.currentTimeMillis(), "MM月dd日", "yyyy年MM月dd日"));

        // a group notice row shows its creator and its create time (seconds) as yy/MM/dd HH:mm
        QDGroupNotice notice = new QDGroupNotice();
        notice.createrName = "bob";
        notice.notice = "meeting at ten";
        // The notice stores its create time in seconds, so the milliseconds are divided by 1000.
        notice.createTime = time / 1000;
        QDGroupNoticeAdapter adapter = new QDGroupNoticeAdapter(context);
        adapter.setNotices(new ArrayList<>(Collections.singletonList(notice)));
        // A null convertView makes the adapter build a fresh row.
        View row = adapter.getView(0, null, new FrameLayout(context));
        List<String> texts = new ArrayList<>();
        collectTexts(row, texts);
        // The expected text has two spaces between name and time. Passing the collected list as
        // the message shows every text of the row if the check fails.
        assertTrue(texts.toString(), texts.contains("bob  24/03/05 14:30"));
    }

    /**
     * Walks the view tree depth-first, keeping the text of every TextView it meets.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void todayAndYesterdayLabels() {
        // A time today shows only HH:mm, a time yesterday shows the yesterday label plus the time,
        // and older dates show the full date.
        assertEquals("08:05", DateUtils.formatTime(context, todayAt(0, 8, 5)));
        assertEquals(context.getString(R.string.date_yesterday) + " 08:05", DateUtils.formatTime(context, todayAt(-1, 8, 5)));
        assertEquals("2001-03-05 08:05", DateUtils.formatTime(context, at(2001, 3, 5, 8, 5)));
        assertEquals("今天", FileUtils.getDayLabel(todayAt(0, 23, 59)));
        assertEquals("昨天", FileUtils.getDayLabel(todayAt(-1, 0, 1)));
        assertEquals("明天", FileUtils.getDayLabel(todayAt(1, 12, 0)));
        assertEquals("后天", FileUtils.getDayLabel(todayAt(2, 12, 0)));
        // Only today through two days ahead have a label; three days ahead gives the empty string.
        assertEquals("", FileUtils.getDayLabel(todayAt(3, 12, 0)));
    }

    @Test
    public void multiClickListenerDropsClicksWithinHalfASecond() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        // A one-element array lets the anonymous listener change the count.
        int[] clicks = {0};
        view.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        // The second click happens at the same clock time, so it is dropped.
        view.performClick();
        assertEquals(1, clicks[0]);
        // One millisecond short of MIN_CLICK_INTERVAL is still dropped, while exactly the interval
        // is accepted: a click counts once the gap is at least the interval.
        ShadowSystemClock.advanceBy(Duration.ofMillis(MultiClickListener.MIN_CLICK_INTERVAL - 1));
        view.performClick();
        assertEquals(1, clicks[0]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    /**
     * A 10×10 single-colour bitmap, so any pixel inside the cell it is drawn into has that colour.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void groupAvatarPutsMembersInAGrid() {
        int background = 0xFFDDDEE0;
        // Every member count from 1 to 12 yields a 240×240 avatar.
        for (int n = 1; n <= 12; n++) {
            List<Bitmap> members = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                members.add(solid(Color.RED));
            }
            Bitmap avatar = AvatarGenerator.combine(context, 6, members);
            assertEquals(240, avatar.getWidth());
            assertEquals(240, avatar.getHeight());
        }
        // four members: a 2x2 grid of 111px cells, 6px gaps
        Bitmap four = AvatarGenerator.combine(context, 6, List.of(solid(Color.RED), solid(Color.GREEN), solid(Color.BLUE), solid(Color.YELLOW)));
        // With 6 px gaps and 111 px cells, the cells span 6–117 and 123–234, since 6+111+6+111+6 =
        // 240. The cell centres therefore sit at 61 and 178, and x = 120 falls in the gap, which
        // shows the background.
        assertEquals(Color.RED, four.getPixel(61, 61));
        assertEquals(Color.GREEN, four.getPixel(178, 61));
        assertEquals(Color.BLUE, four.getPixel(61, 178));
        assertEquals(Color.YELLOW, four.getPixel(178, 178));
        assertEquals(background, four.getPixel(120, 61));
        // three members: the top row holds the odd one, centred
        Bitmap three = AvatarGenerator.combine(context, 6, List.of(solid(Color.RED), solid(Color.GREEN), solid(Color.BLUE)));
        // The single top cell is centred and starts at (240 − 111) / 2 = 64.5. Its centre is at x
        // = 120, and x = 30 lies to its left on the background.
        assertEquals(Color.RED, three.getPixel(120, 61));
        assertEquals(background, three.getPixel(30, 61));
        assertEquals(Color.GREEN, three.getPixel(61, 178));
        assertEquals(Color.BLUE, three.getPixel(178, 178));
    }

    @Test
    public void emojiTokensBecomeImageSpans() {
        EmojiTextFormatter formatter = EmojiTextFormatter.getInstance();
        // init is called before getEmojiList so the list is loaded.
        formatter.init(context);
        String first = formatter.getEmojiList().get(0);
        // "hi" takes two characters, so the first emoji span starts at 2. The bracketed token that
        // matches no emoji stays plain text, and the last emoji ends the string.
        String text = "hi" + first + " [no such emoji] " + first;
        SpannableString parsed = formatter.parseEmoji(text);
        assertEquals(text, parsed.toString());
        ImageSpan[] spans = parsed.getSpans(0, parsed.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, parsed.getSpanStart(spans[0]));
        assertEquals(2 + first.length(), parsed.getSpanEnd(spans[0]));
        assertEquals(text.length() - first.length(), parsed.getSpanStart(spans[1]));
        assertEquals("", formatter.parseEmoji(null).toString());
        // 15 is the length of "[no such emoji]", so the span search covers the whole text.
        assertEquals(0, formatter.parseEmoji("[no such emoji]").getSpans(0, 15, ImageSpan.class).length);
    }
}
