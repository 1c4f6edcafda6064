/*
 * Shows a clock-in and clock-out screen with a live clock, today's date and weekday, a map marking
 * the device position, and one button that submits an attendance record. In the classic mode
 * (isNew false), it loads the user's clock groups and selects the first one. It then fetches
 * today's records for that group to decide whether the button reads clock in or clock out. The
 * position arrives through setLocation, which redraws the marker and calls updateSignButtonState;
 * that method enables the button only once a fix and a group are known and the fix lies within the
 * group's radius. Picking another group in QDSignGroupActivity swaps groupInfo and groupId and
 * reloads the record status.
 */
package com.qd.teamwork.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.eldanix.base.callback.QDResultCallBack;
import com.eldanix.base.http.QDBaseEntity;
import com.eldanix.base.http.QDGson;
import com.eldanix.base.manager.QDSignManager;
import com.eldanix.base.model.QDLoginInfo;
import com.eldanix.base.util.QDUtil;
import com.qd.teamwork.R;
import com.qd.teamwork.activity.QDClockActivity;
import com.qd.teamwork.activity.QDSignGroupActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.FileUtils;
import unnamed.DateUtils;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class QDClockFragment extends QDBaseFragment {

    public TextView dateText;
    public TextView weekText;
    public TextView groupText;
    public TextView clockText;
    public TextView locationText;
    public TextView timeText;
    public LinearLayout signLayout;

    public MapView mapView;
    public AMap aMap;

    /**
     * Captured once in onActivityCreated; it supplies both the displayed date and the yyyyMMdd
     * date sent with record queries.
     */
    public Calendar calendar;
    /**
     * A latitude of 0 is treated as "no fix yet" by updateSignButtonState, and initMap needs both
     * coordinates non-zero to draw.
     */
    public double latitude;
    public double longitude;
    public String area;
    /**
     * No line in this class assigns it, so the classic path runs unless it is set from outside.
     */
    public boolean isNew;
    public boolean punchMode;
    public String groupId;
    /**
     * Stays null until loadClockGroups succeeds; the group label ignores taps while it is null.
     */
    public JsonArray groupList;
    public JsonObject groupInfo;
    public ScheduledExecutorService timer;
    /**
     * Index into groupList of the selected group; it starts at 0, matching the first group chosen
     * by loadClockGroups.
     */
    public int groupIndex;
    /**
     * Kept so that a repeated onCreateView returns the same view instead of inflating a new one.
     */
    public View rootView;

    /**
     * Runs on the executor's worker thread, so the label update is posted to the UI thread, where
     * views must be changed.
     */
    public Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeText.setText(DateUtils.format(System.currentTimeMillis(), "HH:mm:ss"));
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clock, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    /**
     * The button starts disabled; only updateSignButtonState enables it, after a location and a
     * group are known.
     */
    private void initView(View rootView) {
        dateText = rootView.findViewById(R.id.tv_date);
        weekText = rootView.findViewById(R.id.tv_week);
        groupText = rootView.findViewById(R.id.tv_group);
        clockText = rootView.findViewById(R.id.tv_clock);
        locationText = rootView.findViewById(R.id.tv_location);
        TextView helpText = rootView.findViewById(R.id.tv_help);
        mapView = rootView.findViewById(R.id.map_view);
        timeText = rootView.findViewById(R.id.tv_time);
        signLayout = rootView.findViewById(R.id.layout_sign);
        signLayout.setEnabled(false);
    }

    private void initEvent() {
        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNew routes to submitClock, which does nothing here, so the button has an
                // effect only in the classic mode.
                if (isNew) {
                    submitClock();
                } else {
                    clockIn();
                }
            }
        });
        groupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupList == null) {
                    return;
                }
                // The current index and the whole list go to the chooser as JSON; request code
                // 10000 is matched in onActivityResult.
                Intent groupView = new Intent(context, QDSignGroupActivity.class);
                groupView.putExtra("index", groupIndex);
                groupView.putExtra("info", QDGson.getGson().toJson(groupList));
                startActivityForResult(groupView, 10000);
            }
        });
    }

    public void submitClock() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MapView.onCreate must run before initMap calls getMap, and calendar must exist before
        // initDateDisplay reads it.
        mapView.onCreate(savedInstanceState);
        calendar = Calendar.getInstance();
        if (!isNew) {
            loadClockGroups();
        }
        initMap();
        initDateDisplay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10000) {
                if (data == null) {
                    return;
                }

                // A missing extra counts as index 0. For example, if the chooser returns 2 while
                // groupIndex is 0, group 2 becomes current and its record status reloads; if it
                // returns the same index, nothing reloads.
                int index = data.getIntExtra("index", 0);

                if (groupIndex == index) {
                    return;
                }
                groupIndex = index;

                groupInfo = groupList.get(index).getAsJsonObject();

                groupId = groupInfo.get("id").getAsString();
                groupText.setText(groupInfo.get("name").getAsString());
                loadRecordStatus();
            }
        }
    }

    /**
     * The time check comes first: if the server time is 10:00:00 and the device reads 10:06:00,
     * the 360000 ms gap exceeds 300000. The message then replaces the location text and no group
     * is chosen, so the button stays disabled.
     */
    public final void loadClockGroups() {
        QDSignManager.getInstance().getClockGroupList(new QDResultCallBack<QDBaseEntity>() {
            @Override
            public void onSuccess(QDBaseEntity response) {
                // Server time and device time differ by more than five minutes
                if (Math.abs(response.getTime() - System.currentTimeMillis()) > 5 * 60 * 1000) {
                    locationText.setText(String.format(getResources().getString(R.string.time_offset_too_large), DateUtils.format(response.getTime(), "yyyy-MM-dd HH:mm:ss")));
                    return;
                }

                // Only status 1 is handled; any other status and onError leave the screen
                // unchanged.
                if (response.getStatus() == 1) {
                    groupList = (JsonArray) response.getData();
                    // An empty list leaves groupInfo null, so updateSignButtonState never enables
                    // the button.
                    if (groupList.size() == 0) {
                        return;
                    }

                    groupInfo = groupList.get(0).getAsJsonObject();

                    groupId = groupInfo.get("id").getAsString();
                    loadRecordStatus();
                    groupText.setText(groupInfo.get("name").getAsString());
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Any record for the group today means the user has clocked in, so the label offers clock out;
     * an empty list or a failed request offers clock in. Both outcomes then re-check the button.
     */
    public final void loadRecordStatus() {
        String date = DateUtils.format(calendar.getTimeInMillis(), "yyyyMMdd");
        QDSignManager.getInstance().getGroupRecordList(groupId, date, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = QDGson.getGson().fromJson(response, JsonObject.class);
                JsonArray object = jsonObject.getAsJsonArray("list");
                if (object.size() == 0) {
                    clockText.setText(R.string.clock_in);
                } else {
                    clockText.setText(R.string.clock_out);
                }
                updateSignButtonState();
            }

            @Override
            public void onError(String message) {
                clockText.setText(R.string.clock_in);
                updateSignButtonState();
            }
        });
    }

    @SuppressLint("StringFormatMatches")
    public final void initDateDisplay() {
        // DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, and the switch maps it to array slots
        // 0 to 6, so the array must begin with Sunday; for example, Wednesday (4) takes
        // daysOfWeek[3].
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        String[] daysOfWeek = getResources().getStringArray(R.array.day_of_week);

        String day = "";
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                day = daysOfWeek[0];
                break;
            case Calendar.MONDAY:
                day = daysOfWeek[1];
                break;
            case Calendar.TUESDAY:
                day = daysOfWeek[2];
                break;
            case Calendar.WEDNESDAY:
                day = daysOfWeek[3];
                break;
            case Calendar.THURSDAY:
                day = daysOfWeek[4];
                break;
            case Calendar.FRIDAY:
                day = daysOfWeek[5];
                break;
            case Calendar.SATURDAY:
                day = daysOfWeek[6];
                break;
        }

        // MONTH is zero-based, so March 5 gives MONTH 2, and 3 and 5 are passed to the sign_date
        // format.
        dateText.setText(String.format(getResources().getString(R.string.sign_date), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
        weekText.setText(day);

        // A new single-thread timer starts each time this runs, and it begins ticking immediately.
        // Any earlier timer is shut down here first, and onDestroy shuts down the last one.
        if (timer != null) {
            timer.shutdownNow();
        }
        timer = Executors.newScheduledThreadPool(1);
        timer.scheduleAtFixedRate(timeTicker, 0, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is released with the fragment; later lifecycle calls check it for null.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (timer != null && !timer.isShutdown()) {
            timer.shutdownNow();
            timer = null;
        }
    }

    public void initMap() {
        aMap = mapView.getMap();
        // Zoom is turned off so the view stays at the level set by showLocationOnMap.
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setZoomGesturesEnabled(false);

        // Covers a location that arrived through setLocation before the map existed, when aMap was
        // still null.
        if (latitude != 0 && longitude != 0) {
            showLocationOnMap();
        }
    }

    /**
     * Chooses the action by the button's label text. A clock-out saved at 09:00:00 and tried again
     * at 09:00:45 is 45000 ms ≤ 60000 and is refused; at 09:02:00 it is 120000 ms and goes ahead.
     * The local time is stored before the request is sent, so it is updated even when recordAdd
     * fails.
     */
    public final void clockIn() {
        signLayout.setEnabled(false);
        // Saved because the label is replaced with the signing text below, and onError restores
        // this value.
        final String buttonText = clockText.getText().toString();
        if (buttonText.equalsIgnoreCase(getResources().getString(R.string.clock_in))) {
            FileUtils.saveClockTime(context, groupId);
        } else if (buttonText.equalsIgnoreCase(getResources().getString(R.string.clock_out))) {
            long lastClockTime = FileUtils.getClockTime(context, groupId);
            long timeDiff = System.currentTimeMillis() - lastClockTime;
            // A clock-out within one minute of the last record is refused
            if (timeDiff <= 60 * 1000) {
                QDUtil.showToast(context, R.string.warn_clock_off);
                signLayout.setEnabled(true);
                return;
            } else {
                FileUtils.saveClockTime(context, groupId);
            }
        }

        clockText.setText(R.string.sign_signing);

        Map<String, Object> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("user_id", QDLoginInfo.getInstance().getUserId());
        params.put("user_name", QDLoginInfo.getInstance().getUserName());
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("area", area);
        params.put("note", "");

        // On success, the label switches to clock out and the new record id goes to the host,
        // which must be a QDClockActivity for the cast.
        QDSignManager.getInstance().recordAdd(params, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                JsonObject jsonObject = QDGson.getGson().fromJson(response, JsonObject.class);
                // Both callbacks re-enable the button that was disabled at the start of clockIn.
                signLayout.setEnabled(true);
                clockText.setText(R.string.clock_out);
                String recordId = jsonObject.get("id").getAsString();
                if (getActivity() != null) {
                    ((QDClockActivity) getActivity()).showClockSuccess(recordId, System.currentTimeMillis(), area, "", false);
                }
            }

            @Override
            public void onError(String message) {
                QDUtil.showToast(context, message);

                signLayout.setEnabled(true);

                clockText.setText(buttonText);
            }
        });
    }

    public final void updateSignButtonState() {
        // No fix yet, so the button keeps its current state.
        if (latitude == 0) {
            return;
        }

        if (isNew) {
            signLayout.setBackgroundResource(R.drawable.bg_sign_out_round);
            signLayout.setEnabled(true);
            return;
        }

        if (groupInfo == null) {
            return;
        }

        // The default radius is 50, in the same unit AMapUtils.calculateLineDistance returns. A group's area_limit, when
        // present, replaces it.
        float maxSignDistance = 50;
        // The group's fixed point is compared with the device position; for example, a distance of
        // 42.3 with no area_limit is within 50 and enables the button, while an area_limit of 30
        // marks it too far.
        LatLng clockPos = new LatLng(groupInfo.get("latitude").getAsDouble(), groupInfo.get("longitude").getAsDouble());
        LatLng currentPos = new LatLng(latitude, longitude);

        float distance = AMapUtils.calculateLineDistance(currentPos, clockPos);
        if (groupInfo.has("area_limit")) {
            maxSignDistance = groupInfo.get("area_limit").getAsFloat();
        }

        if (distance > maxSignDistance) {
            locationText.setText(R.string.distance_too_far);
            signLayout.setBackgroundResource(R.drawable.bg_sign_round_unfocus);
            signLayout.setEnabled(false);
        } else {
            signLayout.setBackgroundResource(R.drawable.bg_sign_round);
            signLayout.setEnabled(true);
            locationText.setText(area);

            // Sets the current-location icon at the start of the label, next to the address text.
            locationText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_current_location, 0, 0, 0);
        }
    }

    /**
     * Only stores the values while the map is not ready; initMap draws them later.
     */
    public void setLocation(double latitude, double longitude, String area, boolean punchMode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.area = area;
        this.punchMode = punchMode;

        if (aMap != null) {
            showLocationOnMap();
        }
    }

    public final void showLocationOnMap() {
        // Clearing first keeps a single marker on the map; zoom level 16 centres on the fix, and
        // the button is then re-checked against the new position.
        aMap.clear();

        LatLng location = new LatLng(latitude, longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(location);
        markerOptions.draggable(false);
        aMap.addMarker(markerOptions);

        updateSignButtonState();
    }
}
