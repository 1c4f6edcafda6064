/*
 * Shows the details of one meeting booking. The booking id comes from the deep-link URI query
 * parameter "id", or else from the "roomId" extra. The id is passed to the work manager's
 * getBookDetail, and its JSON response fills the name, theme, time, reminder, attendee count,
 * attachment rows and schedule grid. Each attachment becomes an inflated row. Tapping a row opens
 * the copy in the download directory, or downloads the file first while a waiting dialog is shown.
 */
package com.qd.teamwork.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDFileDownLoadCallBack;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDMeetingRoomReserveAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FilePaths;
import unnamed.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;

/**
 * <pre>
 *     desc: 会议室预定详情
 * </pre>
 */

public class QDMeetingRoomBookDetailActivity extends QDBaseActivity {

	/**
	 * Views are looked up once in initView, which runs before the booking is requested so the
	 * callback can fill them.
	 */
	public TextView nameView;
	public TextView themeView;
	public TextView timeView;
	public TextView remindView;
	public TextView countView;
	public TextView attachNoneView;
	public View lineView;
	public LinearLayout attachContainer;
	public GridView gridView;

	/**
	 * The reminder labels and remindMinutes are parallel: the label at index i describes the
	 * minute value at index i.
	 */
	public String[] remindOptions;
	public List<Integer> remindMinutes;

	public QDMeetingRoomReserveAdapter reserveAdapter;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room_book_detail);
		initTitleView();
		tvTitleBack.setText(R.string.meeting_detail);
		String roomId = null;
		initView();
		// When the activity is opened from a URI, its "id" parameter is used and the "roomId"
		// extra is not read.
		Uri data = getIntent().getData();
		if (data != null) {
			roomId = data.getQueryParameter("id");
		} else {
			roomId = getIntent().getStringExtra("roomId");
		}
		// A null or empty id closes the screen before any request is made or adapter is created.
		if (TextUtils.isEmpty(roomId)) {
			finish();
			return;
		}

		remindOptions = getResources().getStringArray(R.array.meeting_remind_info);
		// The order must match R.array.meeting_remind_info. For example, a remind value of 15 is
		// at index 2, so the label shown is remindOptions[2]; -1 is the first entry.
		remindMinutes = new ArrayList<>();
		remindMinutes.add(-1);
		remindMinutes.add(5);
		remindMinutes.add(15);
		remindMinutes.add(30);
		remindMinutes.add(60);
		loadBookDetail(roomId);

		reserveAdapter = new QDMeetingRoomReserveAdapter(context);
		gridView.setAdapter(reserveAdapter);
	}

	public final void initView() {
		nameView = findViewById(R.id.tv_name);
		themeView = findViewById(R.id.tv_theme);
		timeView = findViewById(R.id.tv_time);
		remindView = findViewById(R.id.tv_remind);
		countView = findViewById(R.id.tv_count);
		attachNoneView = findViewById(R.id.tv_attach_none);
		lineView = findViewById(R.id.line);
		attachContainer = findViewById(R.id.ll_container);
		gridView = findViewById(R.id.grid_view);
	}

	public final void loadBookDetail(String bookId) {
		QDClient.getInstance()
				.getWorkManager()
				.getBookDetail(bookId, new QDResultCallBack<String>() {
					@Override public void onSuccess(String data) {
						JsonObject object = QDGson.getGson().fromJson(data, JsonObject.class);
						nameView.setText(object.get("room").getAsJsonObject().get("name").getAsString());
						themeView.setText(object.get("title").getAsString());
						// Times arrive as four digits without a colon. For begin "0900" and end
						// "1030", the builder holds "0900~1030". A colon is inserted at length-2,
						// giving "0900~10:30", then at index 2, giving "09:00~10:30". Finally dt
						// and a space are prefixed.
						StringBuilder timeString = new StringBuilder(object.get("begin_time").getAsString() + "~" + object.get("end_time").getAsString());
						timeString.insert(timeString.length() - 2, ":");
						timeString.insert(2, ":");
						timeString.insert(0, object.get("dt").getAsString() + " ");
						timeView.setText(timeString.toString());
						int remindMin = object.get("remind").getAsInt();
						// A reminder value that is not in the list leaves remindView with its
						// layout text.
						int index = remindMinutes.indexOf(remindMin);
						if (index >= 0) {
							remindView.setText(remindOptions[index]);
						}
						countView.setText(
								getString(R.string.people_count, object.get("users").getAsJsonArray().size() + ""));
						JsonArray attachs = object.get("attachs").getAsJsonArray();
						// With no attachments, the placeholder text and divider are shown and the
						// container is hidden; otherwise the reverse applies and one row is added
						// per attachment.
						if (attachs.size() == 0) {
							attachNoneView.setVisibility(View.VISIBLE);
							lineView.setVisibility(View.VISIBLE);
							attachContainer.setVisibility(View.GONE);
						} else {
							attachNoneView.setVisibility(View.GONE);
							lineView.setVisibility(View.GONE);
							attachContainer.setVisibility(View.VISIBLE);
							showAttachments(attachs);
						}
						reserveAdapter.setSchedule(object.get("users").getAsJsonArray());
					}

					// A failed request is ignored, and the views keep their layout defaults.
					@Override public void onError(String errorMsg) {

					}
				});
	}

	public final void showAttachments(JsonArray array) {
		for (JsonElement e : array) {
			addAttachmentView(e.getAsJsonObject());
		}
	}

	/**
	 * Builds one attachment row with 10dp left, top and right margins. Its delete icon is hidden,
	 * so the row can only be opened.
	 */
	public final void addAttachmentView(final JsonObject attach) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		View itemView = LayoutInflater.from(context).inflate(R.layout.view_comment_img, null);
		layoutParams.setMargins(FileUtils.dp2px(context, 10), FileUtils.dp2px(context, 10),
				FileUtils.dp2px(context, 10), 0);
		itemView.setLayoutParams(layoutParams);
		TextView nameView = itemView.findViewById(R.id.tv_name);
		TextView sizeView = itemView.findViewById(R.id.tv_size);
		nameView.setText(attach.get("name").getAsString());
		sizeView.setText(FileUtils.formatSize(attach.get("size").getAsLong()));
		itemView.findViewById(R.id.iv_del).setVisibility(View.GONE);
		attachContainer.addView(itemView);
		attachContainer.setVisibility(View.VISIBLE);
		itemView.setOnClickListener(new MultiClickListener() {
			@Override public void onMultiClick(View v) {
				String url = attach.get("url").getAsString();
				// The local file name is the last path segment of the normalized URL. For example,
				// ".../docs/plan.pdf" gives "plan.pdf", and a URL with no "/" is used whole. URLs
				// ending in the same name therefore share one local path.
				url = FileUtils.normalizeUrl(url);
				String fileName = url;
				int index = url.lastIndexOf("/");
				if (index != -1) {
					fileName = url.substring(index + 1);
				}
				String filePath = FilePaths.downloadDir + fileName;
				File file = new File(filePath);
				// An already downloaded file is opened directly, with no new request.
				if (file.exists()) {
					FileUtils.openFile(context, filePath);
				} else {
					// The loading dialog is dismissed in both the success and the failure
					// callbacks.
					getWaitingDialog().showLoading();
					QDClient.getInstance()
							.getFileManager()
							.downloadFile(filePath, url, new QDFileDownLoadCallBack() {
								@Override public void onDownLoadSuccess(String fileLocalPath) {
									getWaitingDialog().dismissLoading();
									FileUtils.openFile(context, fileLocalPath);
								}

								// Progress updates are ignored; only the waiting dialog signals
								// the download.
								@Override public void onDownLoading(int progress) {

								}

								@Override public void onDownLoadFailed(String err) {
									getWaitingDialog().dismissLoading();
									QDUtil.showToast(context, R.string.file_download_failed);
								}
							});
				}
			}
		});
	}
}
