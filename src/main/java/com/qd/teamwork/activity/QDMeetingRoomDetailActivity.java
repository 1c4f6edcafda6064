/*
 * Shows a meeting room's static details. The room arrives as a JSON string in the "meetingModel"
 * extra and is parsed into QDMeetingRoomEntity. The text views are then filled, and the first
 * attachment's URL is loaded as the room image.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldanix.base.http.QDGson;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.QDMeetingRoomEntity;

import unnamed.ImageLoader;

/**
 * <pre>
 *     desc: 会议室详情
 * </pre>
 */

public class QDMeetingRoomDetailActivity extends QDBaseActivity {

	public TextView nameView;
	public TextView addressView;
	public TextView countView;
	public TextView timeView;
	public TextView descView;
	public ImageView iconView;
	public QDMeetingRoomEntity meetingModel;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_detail);
		initTitleView();
		tvTitleBack.setText(R.string.meeting_room_detail);
		String info = getIntent().getStringExtra("meetingModel");
		// initViews reads meetingModel to fill the texts, so parsing must come before it.
		meetingModel = QDGson.getGson().fromJson(info, QDMeetingRoomEntity.class);
		initViews();
		// With null or empty attachments, no image is requested and iconView keeps its layout
		// content.
		if (meetingModel.getAttachs() == null || meetingModel.getAttachs().isEmpty()) {
			return;
		}
		ImageLoader.getInstance().display(context, meetingModel.getAttachs().get(0).getUrl(), iconView);
	}

	public final void initViews() {
		nameView = findViewById(R.id.tv_name);
		addressView = findViewById(R.id.tv_address);
		countView = findViewById(R.id.tv_count);
		timeView = findViewById(R.id.tv_time);
		descView = findViewById(R.id.tv_desc);
		iconView = findViewById(R.id.iv_icon);
		nameView.setText(meetingModel.getName());
		addressView.setText(meetingModel.getAddress());
		countView.setText(getString(R.string.people_count, meetingModel.getMaxNum() + ""));
		descView.setText(meetingModel.getIntro());
		// A non-empty time is split after its second character, so "0830" becomes "08:30". An
		// empty begin or end time falls back to 07:00 or 23:00.
		String beginTime = TextUtils.isEmpty(meetingModel.getBeginTime()) ? "07:00" : meetingModel.getBeginTime().substring(0, 2) + ":" + meetingModel.getBeginTime().substring(2);
		String endTime = TextUtils.isEmpty(meetingModel.getEndTime()) ? "23:00" : meetingModel.getEndTime().substring(0, 2) + ":" + meetingModel.getEndTime().substring(2);
		timeView.setText(beginTime + "~" + endTime);
	}
}
