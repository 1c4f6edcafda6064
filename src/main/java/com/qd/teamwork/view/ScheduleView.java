/*
 * Draws a one-day timeline as a tall scrollable view and turns touches into day changes, block
 * clicks and time picks. Each hour gets hourHeight (60dp) of height, so one minute equals 1dp.
 * onDraw lays out schedule blocks in side-by-side columns for each run of overlapping entries,
 * then draws hour labels, hour lines and a marker for the current time. Gestures reach the
 * GestureDetector through onTouchEvent: vertical drags scroll, horizontal flings ask the listener
 * for the previous or next day, and taps hit-test the rectangles stored during drawing. If no
 * block is hit, the tap becomes a half-hour slot on the date passed to setDate.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.eldanix.base.util.QDLog;
import com.qd.teamwork.R;
import com.qd.teamwork.entity.ScheduleEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.DateUtils;
import unnamed.FileUtils;

/**
 * The view is its own gesture listener, so every callback below runs from gestureDetector.
 */
public class ScheduleView extends View implements GestureDetector.OnGestureListener {

    public Context context;

    //每一个小时的高度
    public int hourHeight;
    //文字的高度
    public int textHeight;
    //左边距  文字距离左边的距离
    public int leftMargin;

    //是否初始化的时候滚动到 当前位置
    public boolean initialScrollPending = true;

    //画小时文字
    public Paint hourTextPaint;
    //1.画直线
    public Paint linePaint;
    //2.画半小时的虚线
    public Paint dashedLinePaint;
    //3.画当前时间的直线
    public Paint nowLinePaint;
    //4.画 Entity
    public Paint entityPaint;
    //5.Entity 中文字
    public TextPaint titleTextPaint;

    //Scroller finger
    public Scroller scroller;

    /**
     * onTouchEvent feeds it every touch event, and it calls back into this view.
     */
    public GestureDetector gestureDetector;

    //数据 part
    public List<ScheduleEntity> dataList;

    //是否显示半个小时的线 ，默认true
    public boolean showHalfHourLines;


    public ScheduleView(Context context) {
        this(context, null);
    }

    public ScheduleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 60dp per hour is what makes the later "minutes * dp(1)" offsets land on the right
        // minute.
        hourHeight = FileUtils.dp(context, 60);
        scroller = new Scroller(getContext());
        // leftMargin is the label column: labels are centred in it, and lines and blocks start at
        // its right edge.
        leftMargin = FileUtils.dp(context, 60);
        showHalfHourLines = true;//是否显示半个小时的线
        gestureDetector = new GestureDetector(getContext(), this);
        // The paints must exist before the first onDraw.
        initPaints();
    }


    public final void initPaints() {
        //画小时文字
        hourTextPaint = new Paint();
        hourTextPaint.setColor(getContext().getColor(R.color.colorTextGray));
        // Text sizes are raw pixels, not dp, so labels do not scale with screen density.
        hourTextPaint.setTextSize(32);

        //1.画直线
        linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(1);

        //2.画半小时的虚线
        dashedLinePaint = new Paint();
        dashedLinePaint.setColor(Color.GRAY);
        // Dashes are 10px drawn, then 10px blank.
        float[] intervals = new float[]{10, 10};
        DashPathEffect effect = new DashPathEffect(intervals, 0);
        dashedLinePaint.setPathEffect(effect);

        //3.画当前时间的直线
        nowLinePaint = new Paint();
        nowLinePaint.setColor(Color.BLUE);
        nowLinePaint.setStrokeWidth(1);

        //4. 画entity
        entityPaint = new Paint();

        //5.画entity 中的文字
        titleTextPaint = new TextPaint();
        titleTextPaint.setColor(getContext().getColor(R.color.colorTextNormal));
        titleTextPaint.setTextSize(32);


    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is 24 hours plus 20dp of spare space; at density 2 that is 24*120+40 = 2920px.
        // The width is taken from the spec as given.
        int height = hourHeight * 24 + FileUtils.dp(getContext(), 20);
        setMeasuredDimension(width, height);
    }

    /**
     * drawEntities groups overlaps only between neighbours in this list's order, so the order
     * decides which entries share columns.
     */
    public void setDataList(List<ScheduleEntity> dataList) {
        this.dataList = dataList;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList != null && dataList.size() > 0) {
            // drawEntities advances currentIndex, so it must start from 0 on every pass.
            currentIndex = 0;
            drawEntities(canvas);
        }
        // Labels come before lines because drawHourLines reads the textHeight set while drawing
        // labels.
        drawHourLabels(canvas);
        drawHourLines(canvas);
    }

    /**
     * Cursor into dataList, shared by onDraw and the recursive drawEntities.
     */
    public int currentIndex = 0;

    /**
     * Each call draws one overlap group, then recurses for the next, so recursion depth equals the
     * number of groups. For A 9:00–10:00, B 9:30–11:00 and C 11:00–12:00, the first call draws A
     * and B, and the second draws C alone.
     */
    public final void drawEntities(Canvas canvas) {
        ScheduleEntity scheduleEntity = dataList.get(currentIndex);
        List<ScheduleEntity> entities = collectOverlappingEntities(scheduleEntity, currentIndex + 1);//收集与之重叠的
        drawOverlappingEntities(canvas, scheduleEntity, entities);//绘制冲突的
        // Skips the group's first entity plus every entity collected with it.
        currentIndex += (entities.size() + 1);
        if (currentIndex < dataList.size()) {
            drawEntities(canvas);
        }
    }

    public final void drawOverlappingEntities(Canvas canvas, ScheduleEntity startEntity, List<ScheduleEntity> entities) {
        int snum = entities.size() + 1;//总共有多少件相互冲突的
        // Width is split among at most 10 columns.
        if (snum > 10) {
            snum = 10;
        }
        // Free width is the view width minus the label column, a 1dp gap between columns and a
        // 12dp right margin. At 1080px wide, density 2 and 3 columns: (1080-120-4-24)/3 ≈ 310.7px
        // each.
        float width = (float) (getMeasuredWidth() - leftMargin - (snum - 1) * FileUtils.dp(getContext(), 1) - FileUtils.dp(getContext(), 12)) / snum;
        drawEntity(canvas, startEntity, 0, width);
        for (int i = 0; i < entities.size(); i++) {
            ScheduleEntity scheduleEntity = entities.get(i);
            drawEntity(canvas, scheduleEntity, i + 1, width);
        }
    }

    /**
     * left is a column index, not a pixel offset.
     */
    public final void drawEntity(Canvas canvas, ScheduleEntity scheduleEntity, int left, float width) {
        // Entity times are in seconds, and Calendar needs milliseconds. Only hour and minute in
        // the default time zone are used, so the calendar date does not affect placement.
        long startTime = scheduleEntity.getStartTime() * 1000L;
        long endTime = scheduleEntity.getEndTime() * 1000L;

        Calendar startC = Calendar.getInstance();
        Calendar endC = Calendar.getInstance();
        startC.setTimeInMillis(startTime);
        endC.setTimeInMillis(endTime);
        //开始的小时
        int startHour = startC.get(Calendar.HOUR_OF_DAY);
        int endHour = endC.get(Calendar.HOUR_OF_DAY);

        //开始的分钟
        int startMin = startC.get(Calendar.MINUTE);
        int endMin = endC.get(Calendar.MINUTE);

        // x = label column + column * width + column * 1dp gap.
        float left1 = leftMargin + width * left + (left == 0 ? 0 : left * FileUtils.dp(getContext(), 1));
        // textHeight/2 aligns minute 0 with the hour line. At density 2, 9:30 gives 9*120 + 30*2 =
        // 1140px plus that offset.
        float top = textHeight / 2 + startHour * hourHeight + startMin * FileUtils.dp(getContext(), 1);

        float right = left1 + width;
        // The bottom is pulled up 1dp so that back-to-back blocks show a gap.
        float bottom = textHeight / 2 + endHour * hourHeight + endMin * FileUtils.dp(getContext(), 1) - FileUtils.dp(getContext(), 1);

        RectF rectF = new RectF(left1, top, right, bottom);
        // The rectangle is stored in unscrolled content coordinates for hit-testing in
        // onSingleTapUp.
        scheduleEntity.setRectF(rectF);
        if (!TextUtils.isEmpty(scheduleEntity.getColor())) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            entityPaint.setColor(Color.parseColor(scheduleEntity.getColor()));
        }
        canvas.drawRoundRect(rectF, FileUtils.dp(getContext(), 4), FileUtils.dp(getContext(), 4), entityPaint);

        // Text wraps to the block width minus 5dp, with 1.3 line spacing.
        StaticLayout staticLayout = new StaticLayout(scheduleEntity.getTitle(), titleTextPaint, (int) width - FileUtils.dp(getContext(), 5), Layout.Alignment.ALIGN_NORMAL, 1.3f, 0.0f, false);
        // save/translate/restore places the layout at a 5dp inset inside the block without
        // changing the canvas state for later drawing.
        canvas.save();
        canvas.translate(left1 + FileUtils.dp(getContext(), 5), top + FileUtils.dp(getContext(), 5));
        staticLayout.draw(canvas);
        canvas.restore();

    }

    /**
     * Builds a chain from dataList[index] onward: an entity joins if it starts before the
     * running end time. The end then moves to the later of the two ends. The
     * scan stops at the first entity that fails, so an entity nested wholly inside an earlier one
     * stays in the chain. Times are in seconds here, the same units getStartTime/getEndTime return.
     */
    public final List<ScheduleEntity> collectOverlappingEntities(ScheduleEntity startEntity, int index) {
        long endTime = startEntity.getEndTime();
        List<ScheduleEntity> result = new ArrayList<>();
        for (int i = index; i < dataList.size(); i++) {
            ScheduleEntity nextEntity = dataList.get(i);
            // The comparison is strict, so an entity starting exactly when the chain ends (10:00
            // after an end of 10:00) starts a new group.
            if (endTime > nextEntity.getStartTime()) {
                result.add(nextEntity);
                endTime = Math.max(endTime, nextEntity.getEndTime()); // 更新结束时间为后一个时间段的结束时间
            } else {
                break; // 如果不在当前时间段内，停止寻找重叠的时间段
            }
        }
        return result; // 返回所有重叠的时间段
    }

    /**
     * 绘制小时
     *
     * @param canvas
     */
    public final void drawHourLabels(Canvas canvas) {
        String format;
        Rect textBounds;
        int width;
        //24 个小时
        for (int i = 0; i <= 24; i++) {
            if (i < 10) {
                format = "0" + i + ":00";
            } else {
                format = i + ":00";
            }
            textBounds = new Rect();
            hourTextPaint.getTextBounds(format, 0, format.length(), textBounds);
            width = textBounds.width();
            // Each label overwrites textHeight, so the last label measured decides the value used
            // by the line and block offsets.
            textHeight = textBounds.height();
            // The baseline is at the hour's top plus textHeight, which centres the label on the
            // line drawn at textHeight/2.
            canvas.drawText(format,
                    leftMargin / 2 - width / 2,
                    hourHeight * i + textHeight,
                    hourTextPaint
            );
        }
    }


    public final void drawHourLines(Canvas canvas) {
        float leftX;
        float yNow;
        float yHalfHour;
        // The device clock is read on every draw, and only hour and minute are used.
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY); // 取得当前时间的小时
        int currentMinute = calendar.get(Calendar.MINUTE); // 取得当前时间的分钟

        for (int i = 0; i <= 24; i++) {
            leftX = leftMargin;
            yNow = textHeight / 2 + hourHeight * i;
            //yNow 是整点的线
            if (currentHour == i && currentMinute == 0) {//表示是整点，它只占整点
                drawNowLine(canvas, leftX, yNow);
            } else {
                //绘制一条水平直线
                canvas.drawLine(leftX, yNow, getMeasuredWidth() - FileUtils.dp(context, 12), yNow, linePaint);
            }

            // The 24:00 line is the last, so no half-hour line is drawn below it.
            if (i == 24) {
                break;
            }
            //每个小时需要有两个直线---默认显示半个小时的线
            if (showHalfHourLines) {
                yHalfHour = textHeight / 2 + hourHeight * i + hourHeight / 2;
                if (currentHour == i && currentMinute == 30) {//表示是半点
                    drawNowLine(canvas, leftX, yHalfHour);
                } else {
                    canvas.drawLine(leftX, yHalfHour, getMeasuredWidth() - FileUtils.dp(context, 12), yHalfHour, dashedLinePaint);
                }
            } else {
                if (currentHour == i && currentMinute == 30) {//表示是半点
                    // With half-hour lines hidden, 30 minutes past still gets a marker at the
                    // midpoint.
                    drawNowLine(canvas, leftX, yNow + hourHeight / 2);
                }
            }
            // At other minutes the marker sits one dp per minute below the hour line; 14:45 at
            // density 2 is 90px below the 14:00 line.
            if (currentHour == i && (currentMinute != 0 && currentMinute != 30)) {
                drawNowLine(canvas, leftX, yNow + FileUtils.dp(getContext(), 1) * currentMinute);
            }
        }
    }

    /**
     * A dot of radius 2dp, then a line starting just right of it.
     */
    public final void drawNowLine(Canvas canvas, float left, float yNow) {
        //先画一个圆
        canvas.drawCircle(left + FileUtils.dp(getContext(), 2), yNow, FileUtils.dp(getContext(), 2), nowLinePaint);
        canvas.drawLine(left + FileUtils.dp(getContext(), 4), yNow, getMeasuredWidth() - FileUtils.dp(context, 12), yNow, nowLinePaint);
        // Only the first marker drawn scrolls the view, placing the current time 20dp below the
        // top. The clamp keeps it within the maximum scroll of measured height minus visible
        // height.
        if (initialScrollPending) {
            initialScrollPending = false;
            scrollTo(0, (int) (yNow - FileUtils.dp(getContext(), 20)));
            if (getScrollY() > getMeasuredHeight() - getHeight()) {
                scrollTo(0, getMeasuredHeight() - getHeight());
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        QDLog.e("11111", "onDown");
        float x = e.getX();
        float y = e.getY();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        QDLog.e("11111", "onShowPress");
    }

    /**
     * 单击的时候判断一点击的位置
     *
     * @param e
     * @return
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        //判断点击的位置是否在 hour 上
        float x = e.getX();
        // Adding scrollY puts the touch in the same content coordinates as the stored rectangles.
        float y = e.getY() + getScrollY();
        int hour = (int) (y / hourHeight);
        // The offset within the hour is scaled to minutes. This mapping also ignores the
        // textHeight/2 offset used for drawing.
        int min = (int) ((y % hourHeight) * 60 / hourHeight);
        QDLog.e("11111", "hour " + hour + " min " + min);
        boolean isClickEntity = false;
        if (dataList != null) {
            // The first matching rectangle in list order wins, and only rectangles already set by
            // a draw are tested.
            for (ScheduleEntity scheduleEntity : dataList) {
                if (scheduleEntity.getRectF() != null) {
                    //按照时间来----从上到下
                    float left = scheduleEntity.getRectF().left;
                    float right = scheduleEntity.getRectF().right;
                    float top = scheduleEntity.getRectF().top;
                    float bottom = scheduleEntity.getRectF().bottom;
                    if (x >= left && x <= right && y >= top && y <= bottom) {
                        if (listener != null) {
                            listener.onEntityClick(scheduleEntity);
                        }
                        isClickEntity = true;
                        break;
                    }
                }
            }
        }

        if (!isClickEntity) {
            String hourStr;
            String minsStr;
            // Taps snap forward to a half-hour slot: 9:10 becomes 09:30 and 9:40 becomes 10:00. A
            // tap in the last half hour yields "24:00".
            if (min < 30) {
                minsStr = "30";
                hourStr = hour < 10 ? "0" + hour : hour + "";
            } else {
                hourStr = hour + 1 < 10 ? "0" + (hour + 1) : (hour + 1) + "";
                minsStr = "00";
            }
            String timeStr = hourStr + ":" + minsStr;
            QDLog.e("111","当前点击的时间为 "+timeStr);
            if (this.listener != null) {
                // date must follow the yyyyMMdd part of the pattern so that DateUtils.parse can
                // read the combined string.
                String dateTime = date + " " + timeStr;
                long time = DateUtils.parse(dateTime, "yyyyMMdd HH:mm");
                QDLog.e("111", "time " + time);
                this.listener.onTimeSelected(time);
            }
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown returns true, so the detector claims ACTION_DOWN and the view receives the rest
        // of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        QDLog.e("111111", "onScroll :" + distanceX + "  " + distanceY + " e1 :" + e1.getX() + "," + e1.getY() + " e2: " + e2.getX() + "," + e2.getY());
        // 判断滑动方向，忽略水平滑动
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            return true;
        }
        // 获取手指位置
        float yPos = e2.getY();
        // 滑动视图
        scrollBy(0, (int) distanceY);
        // 防止过度滑动
        if (getScrollY() < 0) {
            scrollTo(0, 0);//到头
        } else if (getScrollY() > getMeasuredHeight() - getHeight()) {
            scrollTo(0, getMeasuredHeight() - getHeight());//到尾
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        QDLog.e("11111", "onLongPress");
    }


    /**
     * onFling 得到上下左右 的方向
     *
     * @param e1        第1个ACTION_DOWN MotionEven 对象
     * @param e2        最后⼀个ACTION_MOVE MotionEvent 对象
     * @param velocityX X轴上的移动速度，像素/秒
     * @param velocityY Y轴上的移动速度，像素/秒
     * @return
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        QDLog.e("11111", "onFling : " + velocityX + "  " + velocityY);
        float startX = e1.getX();
        float startY = e1.getY();
        float endX = e2.getX();
        float endY = e2.getY();
        float deltaX = endX - startX;
        float deltaY = endY - startY;
        // A day change needs more than 50px of horizontal travel, more than the vertical travel. A
        // rightward swipe (deltaX > 0) means the previous day.
        if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > 50) {
            if (deltaX > 0) {
                if (this.listener != null) {
                    this.listener.onPreviousDay();
                }
            } else {
                if (this.listener != null) {
                    this.listener.onNextDay();
                }
            }
        }
        return true;
    }

    /**
     * Day as a yyyyMMdd string, combined with the tapped time in onSingleTapUp.
     */
    public String date;

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * May be null; every callback site checks before calling.
     */
    public ScheduleListener listener;

    public interface ScheduleListener {
        void onPreviousDay();//上一天

        void onNextDay();//下一天

        void onEntityClick(ScheduleEntity scheduleEntity);

        void onTimeSelected(long time);//时间点击
    }

    public void setListener(ScheduleListener listener) {
        this.listener = listener;
    }


    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves to its current y and requests another frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }


}
