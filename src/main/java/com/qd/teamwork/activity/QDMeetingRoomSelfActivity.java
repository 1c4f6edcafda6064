/*
 * Lists the user's own meeting-room bookings and offers a popup menu on each one to open its
 * detail or cancel it. onCreate reads the "date" extra and creates bookedRooms before loadBookList
 * fills the adapter from the work manager. A cancellation removes the row from the adapter. If the
 * booking's "dt" equals that date, its id is also recorded under the room id. On back press, any
 * recorded cancellations go back to the caller as JSON under "info" with RESULT_OK.
 */
package com.qd.teamwork.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldanix.base.QDClient;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.adapter.QDMeetingRoomSelfAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FileUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.MultiClickListener;

public class QDMeetingRoomSelfActivity extends QDBaseActivity {

    public ListView listView;
    public QDMeetingRoomSelfAdapter adapter;

    public String date;
    // Bookings cancelled on the requested date, keyed by room id
    public Map<String, List<String>> bookedRooms;

    @Override
    public void onBackPressed() {
        // With nothing recorded the activity closes normally and sets no result extras.
        if (bookedRooms.isEmpty()) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent();
            // A map such as {"r1": ["b7", "b9"]} is sent as a JSON object whose values are string
            // arrays.
            intent.putExtra("info", QDGson.getGson().toJson(bookedRooms));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_self);
        initTitleView();

        listView = findViewById(R.id.lv_list);
        tvTitleBack.setText(R.string.my_reservation);

        // This has to exist before the first cancellation callback and before onBackPressed,
        // because both dereference it.
        bookedRooms = new HashMap<>();

        adapter = new QDMeetingRoomSelfAdapter(context);
        listView.setAdapter(adapter);

        // If the extra is absent, date is null and no booking's "dt" string equals it, so
        // bookedRooms stays empty.
        date = getIntent().getStringExtra("date");
        loadBookList();
    }

    /**
     * The waiting dialog is shown before the request and dismissed on both outcomes, so it never
     * stays up after a reply.
     */
    public final void loadBookList() {
        getWaitingDialog().showDialog();
        QDClient.getInstance().getWorkManager().getBookList(new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                getWaitingDialog().dismissDialog();
                // The whole reply is parsed as one JSON array and handed to the adapter, which
                // replaces what it lists.
                adapter.setMeetingRooms(QDGson.getGson().fromJson(result, JsonArray.class));
            }

            @Override
            public void onError(String error) {
                getWaitingDialog().dismissDialog();
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * position is the adapter index captured when the menu opens, and both actions read the item
     * at that index when they run.
     */
    public void showItemMenu(View anchor, final int position) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_meeting_room_menu, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        contentView.findViewById(R.id.tv_detail).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                Intent intent = new Intent(context, QDMeetingRoomBookDetailActivity.class);
                // The item's top-level "id" is sent under the extra name "roomId".
                intent.putExtra("roomId", adapter.getItem(position).get("id").getAsString());
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_del).setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Room id, booking id and date are read now so the asynchronous callback works
                // with these captured values.
                final JsonObject jo = adapter.getItem(position);
                final String meetingRoomId = jo.get("room").getAsJsonObject().get("id").getAsString();
                final String bookId = jo.get("id").getAsString();
                final String bookedDate = jo.get("dt").getAsString();

                getWaitingDialog().showDialog();

                QDClient.getInstance().getWorkManager().removeBookRoom(jo.get("id").getAsString(), new QDResultCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        getWaitingDialog().dismissDialog();
                        adapter.removeMeetingRoom(position);

                        // Only an exact string match counts: if date and dt are the same text, the
                        // booking is recorded; any other dt is dropped from the result.
                        if (TextUtils.equals(bookedDate, date)) {
                            // Get-or-create then put back, so two cancellations in room R end up
                            // as R -> [b1, b2].
                            List<String> bookedList = bookedRooms.get(meetingRoomId);
                            if (bookedList == null) {
                                bookedList = new ArrayList<>();
                            }
                            bookedList.add(bookId);
                            bookedRooms.put(meetingRoomId, bookedList);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        getWaitingDialog().dismissDialog();
                        QDUtil.showToast(context, error);
                    }
                });
                // The popup closes as soon as the request starts, without waiting for its reply.
                popupWindow.dismiss();
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Measuring with 0 specs (UNSPECIFIED) gives the menu's natural size before it has been
        // shown.
        contentView.measure(0, 0);
        int popupWidth = contentView.getMeasuredWidth();
        int[] location = new int[2];
        // location holds the anchor's top-left corner in screen pixels.
        anchor.getLocationOnScreen(location);

        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Show above the anchor when the menu would not fit below it
        if (location[1] + FileUtils.dp2px(context, 30) + contentView.getMeasuredHeight() > point.y) {
            // The x value centres the menu on the anchor and then shifts it 20dp left. With the
            // anchor at x=100, width 200, menu width 120 and 20dp=40px, x is 100+100-60-40 = 100.
            // The y value puts the menu's bottom edge at the anchor's top.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0]
                    + anchor.getWidth() / 2 - popupWidth / 2 - FileUtils.dp2px(context, 20), location[1]
                    - contentView.getMeasuredHeight());
        } else {
            // Otherwise the menu's top sits 30dp below the anchor's top edge.
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0]
                    + anchor.getWidth() / 2 - popupWidth / 2 - FileUtils.dp2px(context, 20), location[1]
                    + FileUtils.dp2px(context, 30));
        }

    }

}
