/*
 * A GridLayout that sets its column count from the available width divided by the measured width
 * of its first child, and pads the left and right sides equally so the columns sit centered.
 * onMeasure measures once, recomputes the columns when the width is bounded, and measures again
 * only if the count changed. onLayout repeats the same computation with the laid-out width before
 * the grid places its children.
 */
package com.duanqu.qupai.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

/**
 *
 * A {@link android.widget.GridLayout} that automatically calculates number of columns.
 */
@TargetApi(14)
public class AutoFitGridLayout extends GridLayout {


	public AutoFitGridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public AutoFitGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);


	}

	public AutoFitGridLayout(Context context) {
		super(context);


	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// This first pass is what gives child 0 a measured width; updateColumnCount returns false
		// while that width is still 0.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		boolean remeasure = false;
		switch(MeasureSpec.getMode(widthMeasureSpec)) {
			case MeasureSpec.AT_MOST:
			case MeasureSpec.EXACTLY:
				remeasure = updateColumnCount(MeasureSpec.getSize(widthMeasureSpec));
				break;
		}

		if (remeasure) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private boolean updateColumnCount(int width) {
		if (getChildCount() == 0) {
			return false;
		}
		View child = getChildAt(0);
		int child_width = child.getMeasuredWidth();
		if (child.getVisibility() == GONE || child_width <= 0) {
			return false;
		}

		// Example: width 1000 and child width 300 give 3 columns and (1000 - 900) / 2 = 50 px of
		// padding on each side. A width narrower than one child still yields 1 column, with the
		// padding clamped to 0.
		int col_count = Math.max(1, width / child_width);


		// Padding and column count are only touched when the count changes, so repeated passes at
		// the same width cause no extra remeasure.
		if (getColumnCount() != col_count) {

			int padding = Math.max(0, (width - col_count * child_width) / 2);

			int padding_top = getPaddingTop();

			int padding_bottom = getPaddingBottom();

			setPadding(padding, padding_top, padding, padding_bottom);

			setColumnCount(col_count);

			return true;
		}

		return false;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// Uses the final laid-out width. The result is ignored here because no remeasure can
		// happen at this point.
		updateColumnCount(right - left);

		super.onLayout(changed, left, top, right, bottom);
	}

}
