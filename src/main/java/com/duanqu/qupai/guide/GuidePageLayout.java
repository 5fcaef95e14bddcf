/*
 * Places every child in the same centered box with a 0.6 width-to-height ratio, as large as fits
 * inside the layout, so the children sit on top of one another.
 */
package com.duanqu.qupai.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GuidePageLayout extends ViewGroup {
	public GuidePageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuidePageLayout(Context context) {
		super(context);
	}

	public GuidePageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	private static final float MASK_ASPECT_RATIO = 0.6f;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured only so that each has a measured size before layout, but onLayout
		// sets their bounds itself, and the layout's own size comes from the default ViewGroup
		// measurement.
		this.measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int pw = r - l;
		int ph = b - t;

		final float display_ratio = pw / (float) ph; 
		
		int bar_width;
		int bar_height;

		// A parent narrower than 0.6 is limited by its width, so 540x1000 (ratio 0.54) gives a
		// 540x900 box at top 50, while 1080x1000 is limited by its height and gives 600x1000 at
		// left 240.
		if (MASK_ASPECT_RATIO > display_ratio) {
			bar_width = pw;
			bar_height = (int) (pw / MASK_ASPECT_RATIO);
		}else
		{
			bar_height = ph;
			bar_width = (int)(ph * MASK_ASPECT_RATIO);
		}
		
		int bar_l = (pw - bar_width) / 2;
		int bar_t = (ph - bar_height) / 2;
		
		int c = this.getChildCount();
		
		for(int i = 0; i < c; ++i)
		{
			View v = this.getChildAt(i);
			v.layout(
					bar_l, 
					bar_t, 
					bar_l + bar_width, 
					bar_t + bar_height);
		}
	}

	

}
