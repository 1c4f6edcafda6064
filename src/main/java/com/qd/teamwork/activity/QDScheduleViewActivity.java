/*
 * Shows a ScheduleView filled with four fixed entries of one colour and reads nothing from the
 * intent. The start and end values are passed exactly as written, giving the view both overlapping
 * and back-to-back items.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;

import com.qd.teamwork.R;
import com.qd.teamwork.entity.ScheduleEntity;
import com.qd.teamwork.view.ScheduleView;

import java.util.ArrayList;
import java.util.List;

public class QDScheduleViewActivity extends QDBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_view);
        ScheduleView scheduleView = findViewById(R.id.schedule_view);
        List<ScheduleEntity> list = new ArrayList<>();
        ScheduleEntity scheduleEntity = new ScheduleEntity();
        scheduleEntity.setTitle("测试日程");
        scheduleEntity.setStartTime(1761532200000L);
        scheduleEntity.setEndTime(1761534000000L);
        scheduleEntity.setColor("#FFC0CB");
        list.add(scheduleEntity);
        ScheduleEntity scheduleEntity1 = new ScheduleEntity();
        scheduleEntity1.setTitle("测试日程1");
        // This entry starts 900000 before the first entry ends, so the two overlap.
        scheduleEntity1.setStartTime(1761533100000L);
        scheduleEntity1.setEndTime(1761534900000L);
        scheduleEntity1.setColor("#FFC0CB");
        list.add(scheduleEntity1);

        ScheduleEntity scheduleEntity2 = new ScheduleEntity();
        scheduleEntity2.setTitle("测试日程2");
        // This entry starts exactly where the previous one ends, and the next starts where this
        // one ends, so they sit back to back.
        scheduleEntity2.setStartTime(1761534900000L);
        scheduleEntity2.setEndTime(1761535800000L);
        scheduleEntity2.setColor("#FFC0CB");
        list.add(scheduleEntity2);
        ScheduleEntity scheduleEntity3 = new ScheduleEntity();
        scheduleEntity3.setTitle("测试日程3");
        scheduleEntity3.setStartTime(1761535800000L);
        scheduleEntity3.setEndTime(1761537600000L);
        scheduleEntity3.setColor("#FFC0CB");
        list.add(scheduleEntity3);

        // The list is handed over once, and nothing in this activity updates it afterwards.
        scheduleView.setDataList(list);
    }
}
