// Replacement for the DragSortListView widget library (com.mobeta.android.dslv, not served by any registry):
// a ListView whose rows can be dragged to another place. A DragSortController (set as the touch listener)
// starts, moves and ends the drag; the float view from the FloatViewManager follows the finger, and on
// release the DropListener gets the row's old and new adapter positions.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener mDropListener;
    private FloatViewManager mFloatViewManager;
    private boolean mDragEnabled = true;

    /** List position of the dragged row, or -1 when no drag runs. */
    private int mSrcPos = -1;
    private View mFloatView;
    private int mFloatY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        mFloatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public boolean isDragging() {
        return mSrcPos >= 0;
    }

    /** Starts dragging the row at list position {@code position} from the touch at {@code y}. */
    public boolean startDrag(int position, int y) {
        if (!mDragEnabled || isDragging() || mFloatViewManager == null
                || position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
            return false;
        }
        View floatView = mFloatViewManager.onCreateFloatView(position - getHeaderViewsCount());
        if (floatView == null) {
            return false;
        }
        floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
        mFloatView = floatView;
        mSrcPos = position;
        mFloatY = y;
        invalidate();
        return true;
    }

    public void dragTo(int y) {
        if (isDragging()) {
            mFloatY = y;
            invalidate();
        }
    }

    /** Ends the drag; with {@code drop} the row is dropped at the row under the last touch. */
    public void stopDrag(boolean drop) {
        if (!isDragging()) {
            return;
        }
        int from = mSrcPos - getHeaderViewsCount();
        int to = positionAt(mFloatY) - getHeaderViewsCount();
        mSrcPos = -1;
        View floatView = mFloatView;
        mFloatView = null;
        mFloatViewManager.onDestroyFloatView(floatView);
        invalidate();
        if (drop && mDropListener != null) {
            mDropListener.drop(from, to);
        }
    }

    /** The list position of the row at {@code y}, held within the adapter's rows. */
    private int positionAt(int y) {
        int first = getFirstVisiblePosition();
        int position = first + getChildCount() - 1;
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                position = first + i;
                break;
            }
        }
        int min = getHeaderViewsCount();
        int max = getCount() - getFooterViewsCount() - 1;
        return Math.max(min, Math.min(max, position));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatView != null) {
            canvas.save();
            canvas.translate(0, mFloatY - mFloatView.getHeight() / 2);
            mFloatView.draw(canvas);
            canvas.restore();
        }
    }
}
