/*
 * Opens the main screen after a real login and walks its bottom tabs. A null slot in fragments
 * marks a tab that is not hosted, and its tab layout must be GONE. Clicking a hosted tab hides
 * layout_message and leaves only that tab's fragment visible. Clicking the message tab brings
 * layout_message back.
 */
package com.qd.teamwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.eldanix.base.StandInHarness;
import com.qd.teamwork.activity.QDMainActivity;
import com.qd.teamwork.fragment.QDAppTestFragment;
import com.qd.teamwork.fragment.QDSelfFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The main screen's bottom tabs: each hosted tab shows, and switching to it shows its fragment only;
 * a tab whose area is not in the build stays hidden.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class MainTabsTest {

    @After
    public void tearDown() {
        StandInHarness.stop();
    }

    @Test
    public void mainScreenShowsItsTabsAndSwitchesToEachHostedTab() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        // isFromLogin is set, as the login screens set it when they start the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QDMainActivity.class).putExtra("isFromLogin", true);
        QDMainActivity main = Robolectric.buildActivity(QDMainActivity.class, intent).setup().get();

        // The app and self slots must hold these fragment types, so those two tabs are always
        // hosted.
        assertTrue(main.fragments[QDMainActivity.TAB_APP] instanceof QDAppTestFragment);
        assertTrue(main.fragments[QDMainActivity.TAB_SELF] instanceof QDSelfFragment);
        assertEquals(View.VISIBLE, main.tabLayouts[QDMainActivity.TAB_MESSAGE].getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_message).getVisibility());

        // Walks every index from TAB_CONTACT through TAB_SELF. The message tab is a view,
        // layout_message, not a fragment.
        for (int tab = QDMainActivity.TAB_CONTACT; tab <= QDMainActivity.TAB_SELF; tab++) {
            if (main.fragments[tab] == null) {
                assertEquals(View.GONE, main.tabLayouts[tab].getVisibility());
                continue;
            }
            assertEquals(View.VISIBLE, main.tabLayouts[tab].getVisibility());
            main.tabLayouts[tab].performClick();
            // Idling the main looper lets the fragment switch finish before visibility is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, main.findViewById(R.id.layout_message).getVisibility());
            for (int other = QDMainActivity.TAB_CONTACT; other <= QDMainActivity.TAB_SELF; other++) {
                if (main.fragments[other] != null) {
                    // Exactly one hosted fragment is visible. The assertion message names both
                    // indices, as in "tab 2 while on 4".
                    assertEquals("tab " + other + " while on " + tab, other == tab, main.fragments[other].isVisible());
                }
            }
        }

        main.tabLayouts[QDMainActivity.TAB_MESSAGE].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_message).getVisibility());
        // Returning to messages hides the last tab shown, the self tab.
        assertFalse(main.fragments[QDMainActivity.TAB_SELF].isVisible());
    }
}
