/*
 * Draws a one-day hour chart: a bordered box split into one column per hour from startIndex to
 * endIndex, with elapsed time of today shaded gray, booked ranges shaded blue and hour numbers
 * under the column edges. onDraw first derives columnWidth from the canvas width.
 * drawCurrentTimeBars and drawUsedRange then place their rectangles with the shared x formula
 * paddingLeft + strokeWidth * (k + 1) + k * columnWidth for column k. Callers choose the hour
 * range, the day and the "HHmm~HHmm" ranges through the setters.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.eldanix.base.util.QDStringUtil;
import com.qd.teamwork.R;

import java.util.Calendar;
import java.util.List;

import unnamed.FileUtils;

public class TimeStatisticsView extends View {

	/**
	 * 线的颜色 - 灰
	 */
	public static final int DEFAULT_LINE_COLOR = Color.parseColor("#D8D8D8");

	/**
	 * Recomputed as 5dp at the start of each onDraw, before any x position uses it.
	 */
	public int paddingLeft;
	public int strokeWidth;
	public int lineColor;
	/**
	 * Pixel width of one hour column; zero until the first onDraw sets it before any bar is drawn.
	 */
	public float columnWidth;
	public Paint linePaint;
	public Paint textPaint;
	public Paint grayPaint;
	public Paint usedPaint;

	/**
	 * Hours at the first and last column edges; with 7 and 23 the box holds 16 hour columns.
	 */
	public int startIndex = 7;
	public int endIndex = 23;

	//框高度
	public int height;
	/**
	 * Booked ranges as "HHmm~HHmm" strings, e.g. "0930~1115"; a new list is only read on the next
	 * draw, since setting it does not invalidate.
	 */
	public List<String> usedList;
	/**
	 * Day used for the gray shading; zero means the current moment.
	 */
	public long timeInMillis;

	public TimeStatisticsView(Context context) {
		super(context);
	}

	public TimeStatisticsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeStatisticsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
	}

	public final void initFromAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimeStatisticsView);
		// Attributes are read by their position in the TimeStatisticsView styleable: index 1 is
		// the stroke width (default 0.5dp), index 0 the line color, index 2 the box height
		// (default 22dp).
		strokeWidth = (int) typedArray.getDimension(
				1,
				FileUtils.dpToPxFloat(getContext(), 0.5f));

		lineColor = typedArray.getColor(
				0, DEFAULT_LINE_COLOR);

		height = (int) typedArray.getDimension(
				2,
				FileUtils.dpToPx(getContext(), 22)
		);

		linePaint = new Paint();
		linePaint.setColor(lineColor);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1.0f);

		textPaint = new Paint();
		textPaint.setTextSize(FileUtils.spToPx(getContext(), 10));
		textPaint.setColor(getContext().getResources().getColor(R.color.colorTextNormal, null));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(4.0f);

		grayPaint = new Paint();
		grayPaint.setColor(Color.parseColor("#90E4E4E4"));
		grayPaint.setStyle(Paint.Style.FILL);

		usedPaint = new Paint();
		usedPaint.setColor(Color.parseColor("#90318AFD"));
		usedPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paddingLeft = FileUtils.dpToPx(getContext(), 5);
		//大框
		canvas.drawRect(paddingLeft + strokeWidth, strokeWidth, canvas.getWidth() - paddingLeft - strokeWidth, height, linePaint);
		
		int count = endIndex - startIndex;        //计算区间个数

		// The canvas width minus count + 1 strokes and both paddings is shared among the columns,
		// e.g. width 340, strokeWidth 1, paddingLeft 10 and 16 columns give space 323 and
		// columnWidth (323 - 20) / 16 = 18.9375.
		int space = canvas.getWidth() - (count + 1) * strokeWidth;
		columnWidth = (float) (space - paddingLeft * 2) / count;
		// Shaded bars are drawn before the separator lines, so the lines stay visible on top of
		// them.
		drawCurrentTimeBars(canvas);

		if (usedList != null && usedList.size() != 0) {
			for (String tmp : usedList) {
				drawUsedRange(canvas, tmp);
			}
		}

		//小竖线
		for (int i = 1; i < count; i++) {
			float startX = paddingLeft + strokeWidth * i + i * (columnWidth);
			float startY = strokeWidth;
			float stopX = startX;
			float stopY = height - strokeWidth;
			canvas.drawLine(startX, startY, stopX, stopY, linePaint);
		}

		// count + 1 labels, one per column edge, each centered on its edge by shifting it left by
		// half its text width.
		for (int i = 0; i <= count; i++) {
			String tmp = String.valueOf(startIndex + i);
			int tmpingWidth = measureTextWidth(tmp);
			tmpingWidth /= 2;

			//计算X轴文本起点
			float textX;
			if (i == 0) {
				//拎to最左边
				textX = paddingLeft - tmpingWidth;
			} else {
				textX = i * (strokeWidth + columnWidth) - tmpingWidth;
			}

			//小时
			float textY = height + FileUtils.dpToPx(getContext(), 20);
			//绘制X轴文本
			canvas.drawText(tmp, textX, textY, textPaint);
		}
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = measureSize(widthMeasureSpec);
		int measuredHeight = measureSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	public final void drawCurrentTimeBars(Canvas canvas) {
		Calendar rightNow = Calendar.getInstance();
		int currYear = rightNow.get(Calendar.YEAR);
		int currDate = rightNow.get(Calendar.DAY_OF_YEAR);

		// A zero timeInMillis keeps the current time; any other value shades only if it falls on
		// today's year and day of year.
		if (timeInMillis != 0) {
			rightNow.setTimeInMillis(timeInMillis);
		}

		int year = rightNow.get(Calendar.YEAR);
		int date = rightNow.get(Calendar.DAY_OF_YEAR);

		if (year != currYear || date != currDate) { //设置的时间不是今天，不绘制
			return;
		}

		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		int minute = rightNow.get(Calendar.MINUTE);
		int second = rightNow.get(Calendar.SECOND);

		//1 - (hour - startIndex)
		for (int i = 1; i <= (hour - startIndex); i++) {

			// Fills whole columns for each hour from startIndex to hour - 1; e.g. at 9:10 with
			// startIndex 7, columns 0 and 1 (7-8 and 8-9) are filled.
			float startX = paddingLeft + strokeWidth * i + (i - 1) * (columnWidth);
			float startY = strokeWidth;
			float stopX = startX + columnWidth;
			float stopY = height - strokeWidth;
			canvas.drawRect(startX, startY, stopX, stopY, grayPaint);
		}

		// The current hour's column is filled to half width when minute < 30 and fully otherwise,
		// so at 9:10 column 2 gets half; nothing is drawn for it while the seconds field is 0.
		if (second > 0) {
			float startX = paddingLeft + strokeWidth * (hour - startIndex + 1) + (hour - startIndex) * (columnWidth);
			float startY = strokeWidth;
			float stopX = startX + columnWidth;
			if (minute < 30) {
				stopX = startX + columnWidth / 2;
			}

			float stopY = height - strokeWidth;
			canvas.drawRect(startX, startY, stopX, stopY, grayPaint);
		}
	}

	public final void drawUsedRange(Canvas canvas, String time) {
		// Each side is four digits, hours then minutes; "0930~1115" gives 9:30 to 11:15.
		String[] tmps = time.split("~");
		int startHour = QDStringUtil.strToInt(tmps[0].substring(0, 2));
		int startMinute = QDStringUtil.strToInt(tmps[0].substring(2));

		int endHour = QDStringUtil.strToInt(tmps[1].substring(0, 2));
		int endMinute = QDStringUtil.strToInt(tmps[1].substring(2));

		// Ranges that start outside startIndex..endIndex or end after endIndex:00 are skipped
		// entirely.
		if (startHour < startIndex || startHour > endIndex) {
			return;
		}

		if (endHour > endIndex || (endHour == endIndex && endMinute > 0)) {
			return;
		}

		// Within one hour the bar runs from startMinute/60 to endMinute/60 of that hour's column.
		if (startHour == endHour) {
			float startX = paddingLeft + strokeWidth * (startHour - startIndex + 1) + (startHour - startIndex) * (columnWidth) + columnWidth / 60 * startMinute;
			float startY = strokeWidth;
			float stopX = paddingLeft + strokeWidth * (endHour - startIndex + 1) + (endHour - startIndex) * (columnWidth) + columnWidth / 60 * endMinute;
			float stopY = height - strokeWidth;
			canvas.drawRect(startX, startY, stopX, stopY, usedPaint);
			return;
		}

		// With "0930~1115", hour 9 fills its column from the halfway point to the end, hour 10
		// fills fully, and hour 11 fills its first 15/60.
		for (int i = startHour; i <= endHour; i++) {
			if (i > endIndex) {
				break;
			}

			float startX;
			float startY = strokeWidth;
			float stopX;
			float stopY = height - strokeWidth;

			if (i == startHour) {
				//第一个
				startX = paddingLeft + strokeWidth * (i - startIndex + 1) + (i - startIndex) * (columnWidth) + columnWidth / 60 * startMinute;
				stopX = startX + (columnWidth - columnWidth / 60 * startMinute);
			} else if (i == endHour) {
				// An end at minute 0 leaves the end hour's column empty.
				if (endMinute == 0) {
					break;
				}
				startX = paddingLeft + strokeWidth * (i - startIndex + 1) + (i - startIndex) * (columnWidth);
				stopX = startX + columnWidth / 60 * endMinute;
			} else {
				startX = paddingLeft + strokeWidth * (i - startIndex + 1) + (i - startIndex) * (columnWidth);
				stopX = startX + columnWidth;
			}
			canvas.drawRect(startX, startY, stopX, stopY, usedPaint);
		}
	}

	/**
	 * 测量最小宽度
	 */
	public final int measureSize(int measureSpec) {
		// 60dp is used when the spec is UNSPECIFIED and caps the size under AT_MOST; EXACTLY takes
		// the given size.
		int result = FileUtils.dpToPx(getContext(), 60);
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else if (mode == MeasureSpec.AT_MOST) {
			result = Math.min(size, FileUtils.dpToPx(getContext(), 60));
		}
		return result;
	}


	/**
	 * 测量文本宽度
	 */
	public final int measureTextWidth(String text) {
		Rect textBound = new Rect();
		// Bounds come from a new default Paint, not from textPaint.
		Paint textPaint = new Paint();
		textPaint.getTextBounds(text, 0, text.length(), textBound);
		return textBound.width();
	}

	/**
	 * Each setter here stores its value and invalidates, so the view redraws with it.
	 */
	public void setStartAndEndIndex(int startIndex, int endIndex) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		invalidate();
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
		invalidate();
	}

	public void setUsedList(List<String> usedList) {
		this.usedList = usedList;
	}
}
