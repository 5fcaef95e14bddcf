package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A FrameLayout whose children can be placed by a reference point: the gravity and margins give a
 * point in this layout, and the child's reference (its left, centre or right; top, centre or
 * bottom) is put on it. Without a reference the child's side named by its gravity is used, as in
 * android.widget.FrameLayout.
 */
public class FrameLayout extends android.widget.FrameLayout {

    public static class LayoutParams extends android.widget.FrameLayout.LayoutParams {

        /**
         * Gravity bits naming the child's reference point; 0 follows the gravity.
         */
        public int reference;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(android.widget.FrameLayout.LayoutParams source) {
            super(source);
        }
    }

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int parentLeft = getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();
        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) child.getLayoutParams();
            int gravity = lp.gravity == -1 ? Gravity.TOP | Gravity.LEFT
                    : Gravity.getAbsoluteGravity(lp.gravity, getLayoutDirection());
            int reference = lp instanceof LayoutParams ? ((LayoutParams) lp).reference : 0;
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            int x;
            int horizontalReference;
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.RIGHT:
                    x = parentRight - lp.rightMargin;
                    horizontalReference = Gravity.RIGHT;
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    x = parentLeft + (parentRight - parentLeft) / 2 + lp.leftMargin - lp.rightMargin;
                    horizontalReference = Gravity.CENTER_HORIZONTAL;
                    break;
                default:
                    x = parentLeft + lp.leftMargin;
                    horizontalReference = Gravity.LEFT;
                    break;
            }
            if ((reference & Gravity.HORIZONTAL_GRAVITY_MASK) != 0) {
                horizontalReference = reference & Gravity.HORIZONTAL_GRAVITY_MASK;
            }
            int childLeft = x - (horizontalReference == Gravity.RIGHT ? width
                    : horizontalReference == Gravity.CENTER_HORIZONTAL ? width / 2 : 0);

            int y;
            int verticalReference;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.BOTTOM:
                    y = parentBottom - lp.bottomMargin;
                    verticalReference = Gravity.BOTTOM;
                    break;
                case Gravity.CENTER_VERTICAL:
                    y = parentTop + (parentBottom - parentTop) / 2 + lp.topMargin - lp.bottomMargin;
                    verticalReference = Gravity.CENTER_VERTICAL;
                    break;
                default:
                    y = parentTop + lp.topMargin;
                    verticalReference = Gravity.TOP;
                    break;
            }
            if ((reference & Gravity.VERTICAL_GRAVITY_MASK) != 0) {
                verticalReference = reference & Gravity.VERTICAL_GRAVITY_MASK;
            }
            int childTop = y - (verticalReference == Gravity.BOTTOM ? height
                    : verticalReference == Gravity.CENTER_VERTICAL ? height / 2 : 0);

            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof android.widget.FrameLayout.LayoutParams) {
            return new LayoutParams((android.widget.FrameLayout.LayoutParams) p);
        }
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }
}
