// Replacement for the DragSortListView widget library (com.mobeta.android.dslv, not served by any registry):
// the touch listener that starts a drag from a row's drag handle (on touch down, on a drag past the touch
// slop, or on a long press, as the drag init mode says) and makes the float view (a picture of the row).
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView mListView;
    private int mDragHandleId;
    private int mDragInitMode;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled = true;

    private final int mTouchSlop;
    /** List position whose handle was touched, or -1. */
    private int mHitPos = -1;
    private int mDownY;
    private int mLastY;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragSortController(DragSortListView listView) {
        this(listView, 0, ON_DOWN, 0);
    }

    public DragSortController(DragSortListView listView, int dragHandleId, int dragInitMode, int removeMode) {
        mListView = listView;
        mDragHandleId = dragHandleId;
        mDragInitMode = dragInitMode;
        mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public boolean isSortEnabled() {
        return mSortEnabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHitPos = handleHit(ev);
                mDownY = mLastY = y;
                if (mHitPos >= 0) {
                    if (mDragInitMode == ON_DOWN) {
                        startDrag();
                    } else if (mDragInitMode == ON_LONG_PRESS) {
                        mListView.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = y;
                if (mListView.isDragging()) {
                    mListView.dragTo(y);
                } else if (mHitPos >= 0 && Math.abs(y - mDownY) > mTouchSlop) {
                    if (mDragInitMode == ON_DRAG) {
                        startDrag();
                    } else {
                        cancelPending();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelPending();
                if (mListView.isDragging()) {
                    mListView.stopDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
            default:
                break;
        }
        return mListView.isDragging();
    }

    private void startDrag() {
        if (mSortEnabled && mHitPos >= 0 && mListView.startDrag(mHitPos, mLastY)) {
            mHitPos = -1;
            // The list stops its own handling (scroll, press) of this gesture.
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            mListView.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    private void cancelPending() {
        mListView.removeCallbacks(mLongPress);
        mHitPos = -1;
    }

    /** The list position of the row whose drag handle is under the touch, or -1. */
    private int handleHit(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = mListView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return -1;
        }
        View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
        View handle = mDragHandleId == 0 ? row : row.findViewById(mDragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return -1;
        }
        int left = row.getLeft();
        int top = row.getTop();
        for (View p = handle; p != row; p = (View) p.getParent()) {
            left += p.getLeft();
            top += p.getTop();
        }
        boolean inside = x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
        return inside ? position : -1;
    }

    /** A picture of the row at adapter position {@code position}. */
    @Override
    public View onCreateFloatView(int position) {
        View row = mListView.getChildAt(position + mListView.getHeaderViewsCount() - mListView.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView image = new ImageView(mListView.getContext());
        image.setImageBitmap(bitmap);
        return image;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
    }
}
