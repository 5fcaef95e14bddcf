/*
 * Draws filled bars over the spans that callers mark by id, merging overlapping spans so each
 * covered stretch is painted once. Each change (visiable, removeRect, hide) copies the current
 * spans, rebuilds drawArea through generateArea and invalidates. onDraw then paints drawArea in
 * the theme's mask color. setmHeight needs a positive height before spans are added, because
 * generateArea builds its rects with it.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.duanqu.qupai.recorder.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EditBarMaskView extends View {
    private Paint paint;
    private int mHeight;

    /**
     * One horizontal span, with left and right in pixels. Equality is identity, which hide relies
     * on to drop exactly the stored item.
     */
    class MaskItem {
        public MaskItem(int l, int r) {
            left = l;
            right = r;
        }

        public int left;
        public int right;
    }

    /**
     * Current span for each caller id; putting the same id again replaces its span.
     */
    private Map<Integer, MaskItem> rects = new HashMap<>();
    private List<Rect> drawArea;

    public EditBarMaskView(Context context) {
        super(context);
        init();
    }


    public EditBarMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        TypedValue value = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.qupaiDiyMaskColor, value, true);
        // The mask color comes from the qupaiDiyMaskColor theme attribute, so the theme must
        // define it as a color resource.
        paint.setColor(getResources().getColor(value.resourceId));
    }
    public void setmHeight(int height){
        mHeight =  height;
    }

    public void removeRect(int id) {
        rects.remove(id);
        List<MaskItem> area = new ArrayList<>();
        area.addAll(rects.values());
        drawArea = generateArea(area);
        invalidate();
    }


    public void visiable(int id, int[] rect) {
        rects.put(id, new MaskItem(rect[0], rect[1]));
        List<MaskItem> area = new ArrayList<>();
        area.addAll(rects.values());
        drawArea = generateArea(area);
        invalidate();
    }

    /**
     * Recomputes drawArea without this id's span but leaves the span in rects, so the next
     * visiable or removeRect call draws it again.
     */
    public void hide(int id) {
        if (rects.containsKey(id)) {
            List<MaskItem> area = new ArrayList<>();
            area.addAll(rects.values());
            area.remove(rects.get(id));
            drawArea = generateArea(area);
            invalidate();
        }
    }

    /**
     * Sorts by left, then sweeps repeatedly: each pass starts a rect at the first remaining span,
     * unions every later span that overlaps it, and removes those spans. Example with [0,10],
     * [5,20], [30,40]: pass one yields [0,20] and pass two yields [30,40]. Touching spans such as
     * [0,10] and [10,20] stay separate, because Rect.intersects needs real overlap.
     */
    private List<Rect> generateArea(List<MaskItem> source) {
        Collections.sort(source, new Comparator<MaskItem>() {
            @Override
            public int compare(MaskItem lhs, MaskItem rhs) {
                return lhs.left > rhs.left ? 1 : (lhs.left == rhs.left ? 0 : -1);
            }
        });

        List<Rect> result = new ArrayList<>();
        while (source.size() > 0) {
            Rect target = new Rect();
            for (Iterator<MaskItem> iterator = source.iterator(); iterator.hasNext();) {
                MaskItem item = iterator.next();
                Rect next = new Rect(item.left, 0, item.right, mHeight);
                if (target.isEmpty() || Rect.intersects(target, next)) {
                    if (target.isEmpty()) {
                        target.set(next);
                    } else {
                        target.union(next);
                    }
                    iterator.remove();
                }
            }
            result.add(target);
        }
        return result;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawArea == null || drawArea.isEmpty())
            return;

        // The drawn height comes from this view's own height and padding. mHeight only affects how spans
        // are merged.
        for (Rect r : drawArea)
            canvas.drawRect(new Rect(r.left, getPaddingTop(), r.right, getHeight()
                    - getPaddingBottom()), paint);

    }

}
