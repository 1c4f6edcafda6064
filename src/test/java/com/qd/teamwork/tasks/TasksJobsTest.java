/*
 * Drives the meeting and meeting-room screens under Robolectric against the in-process server that
 * StandInHarness starts. It then checks both the screen state and the records held in the server's
 * TasksApi and MeetingRoomApi views. Each test starts the server, logs in as alice with
 * loginAndSync and builds the real activities. It feeds them the replies other screens would
 * return through onActivityResult, then polls with waitFor until the asynchronous calls finish.
 * tearDown stops the server after every test, so no test sees another's meetings, rooms or
 * bookings.
 */
package com.qd.teamwork.tasks;

import static com.eldanix.base.StandInHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eldanix.base.StandInHarness;
import com.qd.teamwork.entity.QDContact;
import com.qd.teamwork.R;
import com.qd.teamwork.StandInApplication;
import com.qd.teamwork.activity.QDMeetingCreateActivity;
import com.qd.teamwork.activity.QDMeetingRoomBookDetailActivity;
import com.qd.teamwork.activity.QDMeetingRoomListActivity;
import com.qd.teamwork.activity.QDMeetingRoomReserveActivity;
import com.qd.teamwork.activity.QDMeetingRoomSelfActivity;
import com.qd.teamwork.entity.QDMeetingRoomEntity;
import com.qd.teamwork.fragment.QDSelectTimeDialogFragment;
import com.qd.teamwork.entity.QDMeetingModel;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.server.MeetingRoomApi;
import standin.server.TasksApi;

/**
 * Tasks and meetings, from the real screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class TasksJobsTest {

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the next test's start begins from an
        // empty server.
        StandInHarness.stop();
    }

    /** A meeting with title, content, times and a member reaches the server and comes back as the result. */
    @Test
    public void createMeeting() throws Exception {
        StandInHarness.start();
        StandInHarness.loginAndSync("alice", "alice123");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        QDMeetingCreateActivity screen = Robolectric.buildActivity(QDMeetingCreateActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_mc_title)).setText("Weekly");
        // With a title but no content, the start button only shows a toast asking for the meeting
        // content first, and nothing reaches the server.
        screen.findViewById(R.id.btn_mc_start).performClick();
        assertEquals("请先填写会议内容", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_mc_content)).setText("Plans");
        // The times are set on the screen's fields directly rather than through a picker: the
        // start is one hour ahead (3,600,000 ms) and the end is one hour after that.
        long start = System.currentTimeMillis() + 3600_000L;
        screen.startTime = start;
        screen.endTime = start + 3600_000L;
        QDContact bob = new QDContact();
        bob.setId("bob");
        bob.setName("Bob");
        ArrayList<QDContact> users = new ArrayList<>();
        users.add(bob);
        ArrayList<String> ids = new ArrayList<>();
        ids.add("bob");
        // Mimics the contact picker's reply: the id list and the matching QDContact list, under
        // the keys the screen reads.
        Intent picked = new Intent().putStringArrayListExtra("selectedIdList", ids).putParcelableArrayListExtra("selectedUserList", users);
        // The screen takes 1000 as the member-picking request code; its members are what the
        // server later receives as users.
        screen.onActivityResult(1000, Activity.RESULT_OK, picked);
        screen.findViewById(R.id.btn_mc_start).performClick();

        // TasksApi.of wraps the server's state, so its meetings list shows what the screen's
        // request stored.
        TasksApi api = TasksApi.of(StandInHarness.server.getState());
        // The screen finishes only once the save is done, so waiting for isFinishing puts the
        // assertions after the server has the meeting.
        waitFor(() -> screen.isFinishing());
        assertEquals(1, api.meetings.size());
        TasksApi.Meeting m = api.meetings.get(0);
        assertEquals("Weekly", m.title);
        assertEquals("alice", m.creator);
        // The server keeps times in whole seconds, so the millisecond start is divided by 1000;
        // for example, 7,200,500 ms is stored as 7,200.
        assertEquals(start / 1000, m.startTime);
        assertEquals("bob", m.users.get(0).getAsJsonObject().get("id").getAsString());
        // The screen hands the saved meeting back as a serialized QDMeetingModel whose id is the
        // one the server assigned.
        QDMeetingModel result = (QDMeetingModel) shadowOf(screen).getResultIntent().getSerializableExtra("meetingModel");
        assertEquals(m.id, result.getId());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
    /**
     * The rooms of a day come from the stand-in with their bookings; a row opens the
     * booking form, a booked slot cannot be picked, two free slots are booked and come back.
     */
    @Test
    public void roomsForDayAndBookFreeSlots() throws Exception {
        StandInHarness.start();
        MeetingRoomApi rooms = MeetingRoomApi.of(StandInHarness.server.getState());
        // Both rooms open from 0800 to 2000, and the list is expected to show them in the order
        // they were added, Big room first.
        MeetingRoomApi.Room big = rooms.addRoom("Big room", 12, "0800", "2000");
        rooms.addRoom("Small room", 4, "0800", "2000");
        // The day is tomorrow (now plus 86,400,000 ms), formatted as yyyy-MM-dd, the form the
        // list's date field is compared with.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86_400_000L));
        // Bob's 0900–1000 booking on the big room gives the list one meeting and makes that time
        // unpickable later.
        rooms.book(big, day, "Standup", "0900", "1000", "bob", "Bob");
        StandInHarness.loginAndSync("alice", "alice123");

        QDMeetingRoomListActivity list = Robolectric.buildActivity(QDMeetingRoomListActivity.class).setup().get();
        // Points the list at tomorrow before updateDate reloads, so it asks for the day the
        // booking was made on.
        list.selectedMillis = System.currentTimeMillis() + 86_400_000L;
        list.updateDate();
        // The condition also requires the date switch and the big room's booking, so a load for
        // another day with two empty rooms cannot satisfy it.
        waitFor(() -> list.roomAdapter.getCount() == 2 && day.equals(list.date)
                && !list.roomAdapter.getItem(0).getMeetings().isEmpty());
        assertEquals("Big room", list.roomAdapter.getItem(0).getName());
        assertEquals("0900", list.roomAdapter.getItem(0).getMeetings().get(0).getBeginTime());
        assertEquals(0, list.roomAdapter.getItem(1).getMeetings().size());

        // A click on row 0 starts the reserve screen for a result; that intent is then replayed
        // into a real reserve activity.
        list.listView.performItemClick(null, 0, 0);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(QDMeetingRoomReserveActivity.class.getName(), open.getComponent().getClassName());
        QDMeetingRoomReserveActivity reserve = Robolectric.buildActivity(QDMeetingRoomReserveActivity.class, open).setup().get();
        // The booked 0900~0930 slot is still listed; it is only refused when picked.
        assertTrue(reserve.timeSlots.contains("0900~0930"));

        ((EditText) reserve.findViewById(R.id.et_theme)).setText("Planning");
        // Tapping the time row shows the picker dialog fragment under the tag
        // QDSelectTimeDialogFragment.
        reserve.findViewById(R.id.view_time).performClick();
        QDSelectTimeDialogFragment picker = (QDSelectTimeDialogFragment) reserve.getSupportFragmentManager()
                .findFragmentByTag("QDSelectTimeDialogFragment");
        // Slots run in half hours from the room's 0800 opening: index 0 is 0800~0830, 1 is
        // 0830~0900 and 2 is 0900~0930, so 4 and 5 are 1000~1030 and 1030~1100.
        assertEquals("0900~0930", picker.slots.get(2));
        // Slot 2 falls inside Bob's booking, so toggling it leaves the selection empty.
        picker.toggle(2);
        assertTrue(picker.selected.isEmpty());
        picker.toggle(4);
        picker.toggle(5);
        picker.getView().findViewById(R.id.tv_confirm).performClick();
        assertEquals(2, reserve.selectedTimes.size());
        // The two adjacent slots are shown as one range, 10:00~11:00, after the day.
        assertEquals(day + " 10:00~11:00", reserve.timeText.getText().toString());

        QDContact bob = new QDContact();
        bob.setId("bob");
        bob.setName("Bob");
        ArrayList<QDContact> users = new ArrayList<>();
        users.add(bob);
        ArrayList<String> ids = new ArrayList<>();
        ids.add("bob");
        Intent picked = new Intent().putStringArrayListExtra("selectedIdList", ids).putParcelableArrayListExtra("selectedUserList", users)
                .putStringArrayListExtra("selectedDeptIdList", new ArrayList<String>())
                .putParcelableArrayListExtra("selectedDeptList", new ArrayList<QDContact>());
        // Request code 100 carries the member picker's reply; this reply also includes empty
        // department lists.
        reserve.onActivityResult(100, Activity.RESULT_OK, picked);
        reserve.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> reserve.isFinishing());

        // The new booking is appended after Bob's, so it sits at index 1 with the bounds of the
        // two slots, 1000 and 1100.
        assertEquals(2, rooms.bookings.size());
        MeetingRoomApi.Booking b = rooms.bookings.get(1);
        assertEquals("Planning", b.title);
        assertEquals("1000", b.beginTime);
        assertEquals("1100", b.endTime);
        assertEquals("alice", b.creator);
        assertEquals("bob", b.users.get(0).getAsJsonObject().get("id").getAsString());
        QDMeetingRoomEntity.Meeting result = (QDMeetingRoomEntity.Meeting) shadowOf(reserve).getResultIntent().getSerializableExtra("meetingModel");
        assertEquals(b.id, result.getId());
        // Handing the reserve screen's result to the list with code 142 adds the new meeting to
        // the big room in place, giving it two meetings.
        list.onActivityResult(142, Activity.RESULT_OK, shadowOf(reserve).getResultIntent());
        assertEquals(2, list.roomAdapter.getItem(0).getMeetings().size());
    }

    /**
     * My reservations list only my bookings; a row's detail entry shows the booking; cancelling
     * one removes it on the server and reports {roomId: [bookingId]} for the caller's date. Only the
     * creator can cancel.
     */
    @Test
    public void myReservationsCancelOne() throws Exception {
        StandInHarness.start();
        MeetingRoomApi rooms = MeetingRoomApi.of(StandInHarness.server.getState());
        MeetingRoomApi.Room big = rooms.addRoom("Big room", 12, "0800", "2000");
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86_400_000L));
        // Alice owns two bookings and Bob one, all on the same room and day, so the screen must
        // filter by creator.
        MeetingRoomApi.Booking mine = rooms.book(big, day, "Review", "1000", "1100", "alice", "Alice");
        rooms.book(big, day, "Sync", "1400", "1500", "alice", "Alice");
        MeetingRoomApi.Booking bobs = rooms.book(big, day, "Standup", "0900", "1000", "bob", "Bob");
        StandInHarness.loginAndSync("alice", "alice123");

        // The date extra is the caller's date, the one the screen's result reports on.
        QDMeetingRoomSelfActivity self = Robolectric.buildActivity(QDMeetingRoomSelfActivity.class,
                new Intent().putExtra("date", day)).setup().get();
        // Only alice's two bookings are shown; Bob's Standup is left out.
        waitFor(() -> self.adapter.getCount() == 2);
        // Row 0 is built once here and reused for the delete below, so its more button still
        // belongs to Review.
        android.view.View row = self.adapter.getView(0, null, self.listView);
        assertEquals(day + " 10:00~11:00", ((android.widget.TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("会议主题：Review", ((android.widget.TextView) row.findViewById(R.id.tv_theme)).getText().toString());

        // The more button opens a popup menu, and its tv_detail entry starts the booking detail
        // screen for row 1's booking, Sync.
        self.adapter.getView(1, null, self.listView).findViewById(R.id.iv_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_detail).performClick();
        Intent open = shadowOf(self).getNextStartedActivity();
        QDMeetingRoomBookDetailActivity detail = Robolectric.buildActivity(QDMeetingRoomBookDetailActivity.class, open).setup().get();
        // The count reads "0人" (zero people) because Sync has no members; waiting for it marks the
        // end of the detail load.
        waitFor(() -> "0人".equals(detail.countView.getText().toString()));
        assertEquals("Big room", detail.nameView.getText().toString());
        assertEquals("Sync", detail.themeView.getText().toString());
        assertEquals(day + " 14:00~15:00", detail.timeView.getText().toString());

        row.findViewById(R.id.iv_more).performClick();
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The delete entry of Review's menu cancels that booking on the server, and the list then
        // drops to one row.
        menu.getContentView().findViewById(R.id.tv_del).performClick();
        waitFor(() -> self.adapter.getCount() == 1);
        // Two of the three bookings remain: Review is gone, while Sync and Bob's Standup stay.
        assertEquals(2, rooms.bookings.size());
        assertTrue(!rooms.bookings.contains(mine));

        self.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(self).getResultCode());
        // The result maps the room id to the list of cancelled booking ids, for example
        // {"r1":["b1"]} after one cancellation.
        assertEquals("{\"" + big.id + "\":[\"" + mine.id + "\"]}", shadowOf(self).getResultIntent().getStringExtra("info"));

        // Calls the work manager's removeBookRoom directly for Bob's booking, since the screen
        // never lists it; the Result collects the outcome.
        StandInHarness.Result<Object> refused = new StandInHarness.Result<>();
        com.eldanix.base.QDClient.getInstance().getWorkManager().removeBookRoom(bobs.id, refused);
        waitFor(refused::done);
        // Alice did not create this booking, so the server answers with an error and the booking
        // stays.
        assertTrue(refused.error != null);
        assertTrue(rooms.bookings.contains(bobs));
    }
}
