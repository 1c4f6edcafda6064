/*
 * Checks the confirm and cancel paths of the shared dialogs under Robolectric: QDWarnDialog,
 * QDWaitingDialog, QDSyncEndDialog and QDUpgrade. Each test builds a dialog on a plain resumed
 * Activity, shows it and clicks its views by id. Which listener ran is recorded in a list, so the
 * check covers both the callback that fired and the one that must not.
 */
package com.qd.teamwork.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qd.teamwork.R;
import com.qd.teamwork.widget.QDUpgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The confirm and cancel paths of the shared dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QDDialogsTest {

    /**
     * JUnit creates a new test instance for every test, so each test gets its own freshly resumed
     * Activity to host its dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void warnDialogSureDismissesThenCallsSureListener() {
        final List<String> calls = new ArrayList<>();
        QDWarnDialog dialog = new QDWarnDialog(activity);
        dialog.setContent("delete?");
        dialog.setShowCancel(true);
        dialog.setSureListener(() -> calls.add("sure"));
        dialog.setStateListener(() -> calls.add("cancel"));
        dialog.showDialog();
        assertTrue(dialog.isShowing());
        assertEquals("delete?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // Sure both closes the dialog and runs only the sure listener; the state listener belongs
        // to cancel and must stay silent.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("sure"), calls);
    }

    @Test
    public void warnDialogCancelCallsStateListenerOnly() {
        final List<String> calls = new ArrayList<>();
        QDWarnDialog dialog = new QDWarnDialog(activity);
        // setCancelVisible, setOnSureListener and showWarn are other names for the setters and the
        // show call used above; this path checks that they behave the same way.
        dialog.setCancelVisible(true);
        dialog.setOnSureListener(() -> calls.add("sure"));
        dialog.setStateListener(() -> calls.add("cancel"));
        dialog.showWarn();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("cancel"), calls);
    }

    @Test
    public void warnDialogPromptReturnsTypedText() {
        QDWarnDialog dialog = new QDWarnDialog(activity);
        dialog.setInputVisible(true);
        // The input is read back without showing the dialog, so getInputText returns what
        // setInputText put in.
        dialog.setInputText("default");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.et_input).getVisibility());
        assertEquals("default", dialog.getInputText());
    }

    @Test
    public void waitingDialogShowsAndHidesUnderEveryName() {
        QDWaitingDialog dialog = new QDWaitingDialog(activity);
        // The message is progress text ("downloading (0/100)%"); only the show and hide calls are
        // checked, not how the text is displayed.
        dialog.setMessage("正在下载(0/100)%....");
        dialog.showLoading();
        // isDialogShowing and isShowing are each used for one check, so they must agree on the
        // state.
        assertTrue(dialog.isDialogShowing());
        dialog.hideLoading();
        assertFalse(dialog.isShowing());
        dialog.showWaiting();
        dialog.dismissWaiting();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void syncEndDialogReportsCountsAndChoice() {
        final List<Boolean> choices = new ArrayList<>();
        // The listener receives one Boolean per click: true for sure and false for cancel, in
        // click order.
        QDSyncEndDialog dialog = new QDSyncEndDialog(activity, choices::add);
        dialog.setSuccessCount(3);
        dialog.setFailedCount(1);
        dialog.showDialog();
        // The counts are put into fixed phrases: "3 people synced" and "1 person failed to sync".
        assertEquals("成功同步 3 人", ((TextView) dialog.findViewById(R.id.tv_success)).getText().toString());
        assertEquals("同步失败 1 人", ((TextView) dialog.findViewById(R.id.tv_failed)).getText().toString());
        dialog.findViewById(R.id.tv_sure).performClick();
        // The same dialog is shown again after the sure click closed it, so it must still work
        // when reused.
        dialog.showDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals(List.of(true, false), choices);
    }

    @Test
    public void forcedUpgradeOffersNoCancel() {
        QDUpgrade upgrade = new QDUpgrade(activity);
        // A second argument of 1 makes the upgrade forced and hides the cancel entry.
        upgrade.showUpgradeDialog("修复若干问题", 1);
        // Runs pending main-looper work so the dialog is showing before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(upgrade.upgradeDialog.isShowing());
        assertEquals(View.GONE, upgrade.upgradeDialog.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals("修复若干问题", ((TextView) upgrade.upgradeDialog.findViewById(R.id.tv_desc)).getText().toString());

        // An empty description with 0 makes the dialog held in upgradeDialog show its cancel entry
        // again.
        upgrade.showUpgradeDialog("", 0);
        assertEquals(View.VISIBLE, upgrade.upgradeDialog.findViewById(R.id.tv_cancel).getVisibility());
    }
}
