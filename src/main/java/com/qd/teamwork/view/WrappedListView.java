/*
 * A ListView whose height is measured against a huge AT_MOST limit, so it reports the combined
 * height of all its rows instead of a scrolling window.
 */
package com.qd.teamwork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WrappedListView extends ListView {
	public WrappedListView(Context context) {
		super(context);
	}

	public WrappedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WrappedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by 2 keeps the size within the bits MeasureSpec leaves beside its two
		// mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
