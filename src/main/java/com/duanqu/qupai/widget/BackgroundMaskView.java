/*
 * Dims parts of a horizontal strip with half-opaque black paint: either one band from the left
 * edge to a progress position, or, while editing, two bands outside a chosen start–end range.
 * updateProgress and editUpdate set the bands and invalidate, so onDraw repaints them at full view
 * height. editCompleted drops the edit bands and hides the view.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.duanqu.qupai.recorder.R;

import java.util.ArrayList;
import java.util.List;

public class BackgroundMaskView extends View {

    private Paint paint;
    private Rect progress;
    private List<Rect> drawArea = new ArrayList<Rect>();


    public BackgroundMaskView(Context context) {
        super(context);
        init();
    }

    public BackgroundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }



    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.qupai_black_opacity_50pct));
        // Starts empty because left and right are both 0, so nothing is drawn until
        // updateProgress. Only left and right matter, since onDraw always spans 0 to getHeight().
        progress = new Rect(0, getTop(), 0, getBottom());
    }

    public void updateProgress(int pos) {
        progress.set(0, getTop(), pos, getBottom());
        invalidate();
    }


    public void editUpdate(int start, int end) {
        progress.setEmpty();
        drawArea.clear();
        // Each band reaches 4 px into the kept range. For example, start=100 and end=300 mask x
        // 0–104 and x 296 to the screen width.
        Rect s = new Rect(0, getTop(), start + 4, getBottom());
        Rect e = new Rect(end - 4, getTop(), getResources().getDisplayMetrics().widthPixels, getBottom());
        drawArea.add(s);
        drawArea.add(e);
        invalidate();
    }

    public void editCompleted(){
        drawArea.clear();
        setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawArea.isEmpty()) {
            for (Rect r : drawArea) {
                if (!r.isEmpty()) {
                    canvas.drawRect(r.left, 0, r.right, getHeight(), paint);
                }
            }
        }
        if (!progress.isEmpty()) {
            canvas.drawRect(progress.left, 0, progress.right, getHeight(), paint);
        }
    }
}
