/*
 * Lists meeting rooms for a chosen day. selectedMillis holds that day and starts at now.
 * updateDate turns it into the label text and the yyyy-MM-dd date, then reloads the rooms for that
 * date. Tapping the date opens a calendar picker. Tapping a room starts a reservation for result
 * 142, and the returned meeting is added to that row. "My reservation" starts the self-reservation
 * screen for result 143, and its returned map lets the adapter remove meetings.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDMeetingRoomListAdapter;
import com.qd.teamwork.entity.QDMeetingRoomEntity;
import com.qd.teamwork.fragment.QDCalendarSelectFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DateUtils;
import com.google.gson.reflect.TypeToken;

/**
 * <pre>
 *     desc: 会议室列表
 * </pre>
 */

public class QDMeetingRoomListActivity extends QDBaseActivity implements View.OnClickListener {

	public ListView listView;
	public TextView timeView;
	public String date;
	/**
	 * This records the row that started a reservation, so the meeting returned for request 142 is
	 * added to the same room.
	 */
	public int selectedPosition;
	/**
	 * This is the single source for the selected day. Both date and the adapter's date are derived
	 * from it.
	 */
	public long selectedMillis;

	public QDMeetingRoomListAdapter roomAdapter;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_list);
		initTitleView();
		listView = findViewById(R.id.lv_list);
		timeView = findViewById(R.id.tv_time);

		tvTitleBack.setText(R.string.book_meeting_room);
		selectedMillis = System.currentTimeMillis();
		// This runs after timeView is found, since it sets the label text and starts the first
		// load.
		updateDate();

		roomAdapter = new QDMeetingRoomListAdapter(context);
		listView.setAdapter(roomAdapter);
		tvTitleRight.setVisibility(View.VISIBLE);
		tvTitleRight.setText(R.string.my_reservation);
		tvTitleRight.setOnClickListener(this);
		timeView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedPosition = position;
				Intent intent = new Intent(context, QDMeetingRoomReserveActivity.class);
				intent.putExtra("info", roomAdapter.getItem(position));
				// The reservation screen gets the date formatted from selectedMillis, the same
				// value as the date field.
				intent.putExtra("date", DateUtils.format(selectedMillis, "yyyy-MM-dd"));
				startActivityForResult(intent, 142);
			}
		});
	}

	@Override public void onClick(View v) {
		if (v.getId() == R.id.tv_title_right) {
			Intent intent = new Intent(context, QDMeetingRoomSelfActivity.class);
			intent.putExtra("date", date);
			startActivityForResult(intent, 143);
		} else {
			// The picker opens at the current selection. A picked date replaces selectedMillis and
			// reloads the list through updateDate.
			QDCalendarSelectFragment fragment = QDCalendarSelectFragment.newInstance(selectedMillis);
			fragment.setDateListener(new QDCalendarSelectFragment.DateSelectListener() {
				@Override public void onDateSelected(long dateMill) {
					selectedMillis = dateMill;
					updateDate();
				}
			});
			fragment.showNow(getSupportFragmentManager(), "QDCalendarSelectFragment");
		}
	}

	public final void updateDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(selectedMillis);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so day-1 indexes a seven-entry
		// array in Sunday-first order. For example, a Wednesday gives 4, which is index 3.
		int day = c.get(Calendar.DAY_OF_WEEK);
		String[] dayOfWeekInfo = getResources().getStringArray(R.array.day_of_week);
		String dayOfWeek = dayOfWeekInfo[day - 1];
		String displayDate = DateUtils.format(c.getTimeInMillis(), "MM-dd") + " " + dayOfWeek;
		date = DateUtils.format(c.getTimeInMillis(), "yyyy-MM-dd");
		timeView.setText(displayDate);
		loadRooms();
	}

	public final void loadRooms() {
		// The waiting dialog is dismissed on both success and error, and on error the server
		// message is shown as a toast.
		getWaitingDialog().showLoading();
		QDClient.getInstance()
				.getWorkManager()
				.getMeetingRoomList(date, new QDResultCallBack<String>() {
					@Override public void onSuccess(String data) {
						getWaitingDialog().dismissLoading();
						List<QDMeetingRoomEntity> rooms = QDGson.getGson()
								.fromJson(data, new TypeToken<List<QDMeetingRoomEntity>>() {}.getType());
						// The adapter receives the day before the new room list.
						roomAdapter.setDate(selectedMillis);
						roomAdapter.setRooms(rooms);
					}

					@Override public void onError(String errorMsg) {
						getWaitingDialog().dismissLoading();
						QDUtil.showToast(context, errorMsg);
					}
				});
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens or results without data change nothing.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == 142) {
				QDMeetingRoomEntity.Meeting meeting = (QDMeetingRoomEntity.Meeting) data.getSerializableExtra("meetingModel");
				roomAdapter.addMeeting(selectedPosition, meeting);
			} else if (requestCode == 143) {
				String info = data.getStringExtra("info");
				// The "info" extra is a JSON object that maps strings to lists of strings; it is
				// passed unchanged to the adapter.
				Map<String, List<String>> usedMeetings = QDGson.getGson()
						.fromJson(info, new TypeToken<HashMap<String, List<String>>>() {}.getType());
				roomAdapter.removeUsedMeetings(usedMeetings);
			}
		}
	}
}
