package com.qd.teamwork;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qd.teamwork.activity.QDLoginActivity;
import com.qd.teamwork.activity.QDLoginSettingActivity;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.activity.QDSplashActivity;
import com.qd.teamwork.fragment.QDAgreementDialogFragment;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The README's run command: the stand-in server and the app in Robolectric, from the launcher as a
 * user goes: agree to the agreement, set the server to this machine in the login settings, log in
 * with -Dtour.account / -Dtour.password, and open each tab of the main screen. Each screen it
 * reaches is written as a PNG to -Dtour.out (default target/tour) and its texts are printed (to the
 * test output and to texts.txt there).
 * Runs only when tour.account is set:
 * mvn -B -q test -Dtest=AppTour -Dtour.account=alice -Dtour.password=alice123 -Dtour.out=target/tour && cat target/tour/texts.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

    private StandInServer server;
    private File out;
    /**
     * Numbers the files in the order screens were reached, so 01-agreement.png sorts before
     * 02-login.png.
     */
    private int shots;
    private PrintWriter texts;

    /**
     * Runs after a failure too; both fields are still null when the assumption skipped the test.
     */
    @After
    public void tearDown() {
        if (server != null) server.stop();
        if (texts != null) texts.close();
    }

    /** A line to the test output and to texts.txt in the output folder (surefire keeps test output in its reports). */
    private void log(String line) {
        System.out.println(line);
        // Flushed on every line so texts.txt holds everything up to a failure.
        texts.println(line);
        texts.flush();
    }

    @Test
    public void tour() throws Exception {
        String account = System.getProperty("tour.account");
        // Skipped, not failed, so a plain test run passes without the property.
        Assume.assumeTrue("set -Dtour.account to run the tour", account != null);
        String password = System.getProperty("tour.password", "");
        out = new File(System.getProperty("tour.out", "target/tour"));
        out.mkdirs();
        texts = new PrintWriter(new File(out, "texts.txt"), "UTF-8");
        // The ports actually in use are read back from the server below, not taken from these
        // arguments.
        server = new StandInServer().start(0, 0);
        log("stand-in server: socket 127.0.0.1:" + server.getSocketPort() + ", web API http://127.0.0.1:" + server.getHttpPort() + "/");

        // The launcher: the splash shows the agreement on the first run.
        QDSplashActivity splash = Robolectric.buildActivity(QDSplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Null when the agreement is not shown; the tour then goes on without it.
        QDAgreementDialogFragment agreement = (QDAgreementDialogFragment) splash.getSupportFragmentManager().findFragmentByTag("QDAgreementDialogFragment");
        shot("agreement", splash, agreement == null ? null : agreement.getDialog());
        if (agreement != null) agreement.agreeView.performClick();
        // Lets the splash's delayed work run so the login screen is started before next() looks
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The login screen; its settings link opens the login settings.
        QDLoginActivity login = (QDLoginActivity) next(splash);
        shot("login", login, null);
        login.findViewById(R.id.tv_setting).performClick();
        QDLoginSettingActivity settings = (QDLoginSettingActivity) next(login);
        ((EditText) settings.findViewById(R.id.et_server)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.et_port)).setText(String.valueOf(server.getSocketPort()));
        shot("login-settings", settings, null);
        settings.findViewById(R.id.btn_save).performClick();
        // Save finishes the settings screen only when it accepts the address and port.
        assertTrue("the settings refused the address", settings.isFinishing());

        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        shot("login-filled", login, null);
        login.findViewById(R.id.btn_login).performClick();
        TextView error = login.findViewById(R.id.tv_error);
        // Login either starts the next screen or shows the error; whichever comes first ends the
        // wait.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || error.getVisibility() == View.VISIBLE);
        if (shadowOf(login).peekNextStartedActivity() == null) {
            shot("login-failed", login, null);
            throw new AssertionError("login refused: " + error.getText());
        }

        // The main screen: the message tab with the conversations, then each tab in turn.
        QDMainActivity main = (QDMainActivity) next(login);
        // Waits for the conversation list to be set up before the message tab is shot.
        waitFor(() -> main.sessionListView.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot("main-messages", main, null);
        String[] tabs = {"messages", "contacts", "work", "apps", "self"};
        // Starts at 1 because tab 0, messages, was shot above; tabs[] names must follow the order
        // of tabLayouts.
        for (int i = 1; i < main.tabLayouts.length; i++) {
            // a tab whose area is not in the build yet is hidden
            if (main.tabLayouts[i].getVisibility() != View.VISIBLE) continue;
            main.tabLayouts[i].performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shot("main-" + tabs[i], main, null);
        }
        log("screens written to " + out.getAbsolutePath());
    }

    /** Builds the activity the screen started, as the system would. */
    private static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        // Built from the intent's component name, since the following screen is not known in
        // advance.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Real time, not looper time: each pass drains posted work, then sleeps so other threads
        // can answer.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Writes the screen (and a dialog over it) as NN-name.png and prints the texts it shows. */
    private void shot(String name, Activity activity, Dialog dialog) throws IOException {
        // Runs pending main-looper work first so the picture shows the latest state.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // The window may not be laid out yet; it is sized to the display before drawing.
        layout(decor, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        log("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(decor);
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            // The dialog gets at most 90% by 80% of the screen: on this 720x1280 xhdpi display,
            // 648 by 1024.
            layout(dv, w * 9 / 10, h * 8 / 10);
            // Dims the screen behind with translucent black, then draws the dialog centered.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(canvas);
            canvas.restore();
            log("  -- dialog");
            printTexts(dv);
        }
        // The number is padded to two digits, e.g. 03-login-settings.png.
        File file = new File(out, String.format("%02d-%s.png", ++shots, name));
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        log("  -> " + file.getPath());
    }

    private static void layout(View view, int maxW, int maxH) {
        // A view already sized and not waiting for layout keeps its size; only the others are
        // measured.
        if (view.getWidth() > 0 && view.getHeight() > 0 && !view.isLayoutRequested()) return;
        view.measure(View.MeasureSpec.makeMeasureSpec(maxW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(maxH, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private void printTexts(View view) {
        // Hidden views and everything under them are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            // Password fields print one * per character, so the log never shows the password.
            if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) text = text.toString().replaceAll(".", "*");
            // An empty input shows its hint in parentheses instead.
            if (text.length() == 0 && tv instanceof EditText && tv.getHint() != null) text = "(" + tv.getHint() + ")";
            // Newlines are folded so each text stays on one log line.
            if (text.length() > 0) log("  [" + view.getClass().getSimpleName() + "] " + text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
