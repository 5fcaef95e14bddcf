/*
 * A ViewGroup that places children vertically by a shared step counter, scroll, that vertical
 * drags change. A GestureDetector turns drags into whole 80 px steps. setHeight(int, boolean) then
 * updates scroll and requests layout. onMeasure sizes each child between 63 dp and the view width,
 * and onLayout sets each child's bottom edge from the same counter. Only the two-argument
 * constructor installs the detector, so views built otherwise ignore drags.
 */
package com.duanqu.qupai.ui.friend.funny;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duanqu.qupai.ui.utils.DensityUtil;

public class EffectLayerView extends ViewGroup {
	/**
	 * Step count; the downward path clamps it at 0, the upward path has no limit.
	 */
	private int scroll = 0;

	private GestureDetector.OnGestureListener MyGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			// e1 is the gesture's down event, so the distance is counted from the gesture start.
			// Each onScroll call applies only the whole 80 px steps not yet applied in this gesture.
			if (e1.getY() - e2.getY() > 10) {
				// Drags within 10 px of the start in either direction change nothing.
				isUp = true;
				Log.d("EffectLayerView", "e1.getY() - e2.getY()"
						+ (e1.getY() - e2.getY()));
				applySteps(e1.getY() - e2.getY());
			} else if (e2.getY() - e1.getY() > 10) {
				isUp = false;
				Log.d("EffectLayerView", "e1.getY() - e2.getY()"
						+ (e2.getY() - e1.getY()));
				// The total passed here is negative, so applySteps sees negative steps and moves
				// scroll down.
				applySteps(e1.getY() - e2.getY());
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP)
				setHeight(scroll, isUp);
			// Starting each gesture at zero applied steps keeps applySteps from subtracting the
			// previous gesture's total.
			appliedSteps = 0;
			return true;
		}
	};
	private GestureDetector mDetector;
	boolean isUp;
	private int appliedSteps;

	public EffectLayerView(Context context) {
		super(context);
	}

	public EffectLayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every touch goes to the detector and is reported as consumed.
		mDetector = new GestureDetector(context, MyGestureListener);
		setLongClickable(true);
		setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
            @Override
			public boolean onTouch(View v, MotionEvent event) {
				mDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	public EffectLayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Scales per-index spacing in setHeight and setY.
	 */
	int multiplier = 10;
	int step = 0;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int count = getChildCount();

		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			int childHeight = child.getMeasuredHeight();
			int childWidth = child.getMeasuredWidth();
			// At width 720, density 2 and scroll 0, setY gives 720 and 846. With scroll 1 it gives
			// 718 (raised to 720 here) and 844, so later rows move up 2 px per step.
			int Hmax = setY(scroll, i, childWidth);
			if (Hmax < childWidth)
				Hmax = childWidth;
			int L = 0;
			// The child spans from its bottom edge up by its measured height.
			int T = Hmax - childHeight;
			int B = Hmax;
			int R = childWidth;
			child.layout(L, T, R, B);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int myWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
				MeasureSpec.EXACTLY);
		int H = measureHeight(heightMeasureSpec);
		// This is the width spec size, used as the largest child height; it is 0 when the spec is
		// UNSPECIFIED.
		int Hmax = measureWidth(widthMeasureSpec);

		for (int i = 0; i < getChildCount(); i++) {
			int mHeight = setHeight(scroll, i, Hmax);
			int myHeight = MeasureSpec.makeMeasureSpec(mHeight,
					MeasureSpec.EXACTLY);
			View child = getChildAt(i);
			child.measure(myWidth, myHeight);
		}

		setMeasuredDimension(myWidth, H);
	}

	private int setHeight(int scroll, int i, int childWidth) {

		int fullheight = DensityUtil.dip2px(getContext(), 63);
		int miniheight = childWidth;
		// At width 720 and density 2 this is (126 - 720) / 10 = -59 after truncation.
		int height = (fullheight - miniheight) / multiplier;

		height = height * i + scroll;
		// With that value and scroll 0, index 0 gives 720, index 1 gives 130 and index 2 gives
		// -460, which the clamp raises to 126. Each scroll step adds 10 px to index 1.
		height = multiplier * height + miniheight;
		if (height <= DensityUtil.dip2px(getContext(), 63))
			height = DensityUtil.dip2px(getContext(), 63);
		else if (height >= childWidth)
			height = childWidth;
		Log.d("setHeight", "i:" + i + "height:" + height);
		Log.d("setHeight", "scroll" + scroll);
		return height;
	}

	private int setY(int s, int i, int Hmax) {
		int fullheight = DensityUtil.dip2px(getContext(), 63);
		int miniheight = Hmax;
		// The width must differ from 63 dp in px, or the integer division throws
		// ArithmeticException; a step that truncates to 0 is handled apart. With width 720 at density 2, step is -2, so index 0
		// gives y 720 and index 1 gives 846.
		step = (multiplier * fullheight) / (fullheight - miniheight);
		if (step == 0)
			return fullheight * i + miniheight;
		int y = fullheight / step;
		y = y * i;
		y = y + s;
		y = step * y + miniheight;
		return y;
	}

	private int measureWidth(int measureSpec) {
		int preferred = 0;
		int wmode = MeasureSpec.getMode(measureSpec);
		int wsize = MeasureSpec.getSize(measureSpec);
		switch (wmode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			preferred = wsize;
			break;
		}
		return preferred;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int result = 0;
		switch (specMode) {
		case MeasureSpec.EXACTLY:
		case MeasureSpec.AT_MOST:
			result = specSize;
			break;

		}
		return result;
	}

	/**
	 * Up adds s with no limit; down subtracts and stops at 0. requestLayout reruns measure and
	 * layout with the new counter.
	 */
	public void setHeight(int s, boolean isUp) {

		if (isUp) {
			scroll = scroll + s;
		} else {
			scroll = scroll - s;
			if (scroll <= 0)
				scroll = 0;
		}
		requestLayout();

	}

	/**
	 * Truncates toward zero and applies only the change since the last call. A drag that reaches
	 * 90 px then 250 px applies 1 step and then 2; dragging back to 150 px applies -2.
	 */
	private void applySteps(float total) {
		int steps = (int) (total / 80);
		int delta = steps - appliedSteps;
		appliedSteps = steps;
		if (delta > 0)
			setHeight(delta, true);
		else if (delta < 0)
			setHeight(-delta, false);
	}

	/**
	 * True only when no steps are applied.
	 */
	public boolean isFirstPostion() {
		return scroll == 0 ? true : false;
	}

	public void addItemView(View view) {
		addView(view);
	}

}
