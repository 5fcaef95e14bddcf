package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import com.duanqu.qupai.ui.adapter.SectionedBaseAdapter;

/**
 * A pull-down list over a SectionedBaseAdapter whose current section's header stays pinned at the
 * top while its rows scroll under it, and is pushed up by the next section's header. An index bar
 * on the right (shown by showScroller or setSectionAdapter) lists the sections of a SectionIndexer
 * and jumps to the touched one.
 */
public class PinnedHeaderListView extends ScrollOverListView {

    /**
     * Item clicks split into section header clicks and item clicks with their section. A row added
     * with addHeaderView counts as a section header of section -1.
     */
    public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            ListAdapter listAdapter = (ListAdapter) adapterView.getAdapter();
            int position = rawPosition;
            if (adapterView instanceof PinnedHeaderListView) {
                position -= ((PinnedHeaderListView) adapterView).getHeaderViewsCount();
                listAdapter = ((PinnedHeaderListView) adapterView).mAdapter;
            }
            if (!(listAdapter instanceof SectionedBaseAdapter)) {
                return;
            }
            if (position < 0) {
                onSectionClick(adapterView, view, -1, rawPosition, id);
                return;
            }
            SectionedBaseAdapter adapter = (SectionedBaseAdapter) listAdapter;
            int section = adapter.getSectionOf(position);
            int positionInSection = adapter.getPositionInSectionOf(position);
            if (positionInSection == -1) {
                onSectionClick(adapterView, view, section, rawPosition, id);
            } else {
                onItemClick(adapterView, view, section, positionInSection, rawPosition, id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position,
                                         int rawPosition, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, int rawPosition,
                                            long id);
    }

    private ListAdapter mAdapter;
    private View mCurrentHeader;
    private int mCurrentHeaderViewType = -1;
    private float mHeaderOffset;
    private int mWidthMode;

    private final IndexScroller mScroller;

    public PinnedHeaderListView(Context context) {
        super(context);
        mScroller = new IndexScroller(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new IndexScroller(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new IndexScroller(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mCurrentHeader = null;
        mCurrentHeaderViewType = -1;
        if (adapter instanceof SectionIndexer) {
            mScroller.setAdapter(adapter);
        }
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    public IndexScroller getScroller() {
        return mScroller;
    }

    public void showScroller() {
        mScroller.mShown = true;
        invalidate();
    }

    /**
     * Shows the index bar over the sections of this adapter.
     */
    public void setSectionAdapter(ListAdapter adapter) {
        mScroller.setAdapter(adapter);
        showScroller();
    }

    /**
     * True when the point lies on the shown index bar.
     */
    public boolean containXY(float x, float y) {
        return mScroller.contains(x, y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScroller.onSizeChanged(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updatePinnedHeader();
        if (mCurrentHeader != null) {
            int saveCount = canvas.save();
            canvas.translate(0, mHeaderOffset);
            canvas.clipRect(0, 0, getWidth(), mCurrentHeader.getMeasuredHeight());
            mCurrentHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
        mScroller.draw(canvas);
    }

    private void updatePinnedHeader() {
        if (!(mAdapter instanceof SectionedBaseAdapter) || mAdapter.getCount() == 0 || getChildCount() == 0) {
            mCurrentHeader = null;
            return;
        }
        SectionedBaseAdapter adapter = (SectionedBaseAdapter) mAdapter;
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= adapter.getCount()) {
            // The list's own header views are still in sight.
            mCurrentHeader = null;
            return;
        }
        int section = adapter.getSectionOf(position);
        int viewType = adapter.getSectionHeaderViewType(section);
        View header = adapter.getSectionHeaderView(section,
                mCurrentHeaderViewType == viewType ? mCurrentHeader : null, this);
        mCurrentHeaderViewType = viewType;
        mCurrentHeader = header;
        measureHeader(header);
        mHeaderOffset = 0;

        // The next section's header pushes the pinned one up as it arrives.
        for (int i = 1; i < getChildCount(); i++) {
            int childPosition = getFirstVisiblePosition() + i - getHeaderViewsCount();
            if (childPosition >= 0 && childPosition < adapter.getCount() && adapter.isSectionHeader(childPosition)) {
                View next = getChildAt(i);
                if (next.getTop() < header.getMeasuredHeight()) {
                    mHeaderOffset = next.getTop() - header.getMeasuredHeight();
                }
                break;
            }
        }
    }

    private void measureHeader(View header) {
        if (header.isLayoutRequested() || header.getWidth() != getWidth()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), mWidthMode == 0 ? MeasureSpec.EXACTLY : mWidthMode);
            int heightSpec;
            android.view.ViewGroup.LayoutParams lp = header.getLayoutParams();
            if (lp != null && lp.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            header.measure(widthSpec, heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScroller.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mScroller.contains(ev.getX(), ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The index bar: one row per section of the adapter's SectionIndexer; touching a row selects
     * the section's first list position.
     */
    public class IndexScroller {

        private final float mDensity;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mBarRect = new RectF();
        private SectionIndexer mIndexer;
        private Object[] mSections;
        private boolean mShown;
        private boolean mIsIndexing;

        IndexScroller(Context context) {
            mDensity = context.getResources().getDisplayMetrics().density;
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(12 * mDensity);
        }

        public void setAdapter(android.widget.Adapter adapter) {
            if (adapter instanceof SectionIndexer) {
                mIndexer = (SectionIndexer) adapter;
                mSections = mIndexer.getSections();
            } else {
                mIndexer = null;
                mSections = null;
            }
            invalidate();
        }

        void onSizeChanged(int w, int h) {
            float width = 24 * mDensity;
            mBarRect.set(w - width, 0, w, h);
        }

        boolean contains(float x, float y) {
            return mShown && mSections != null && mSections.length > 0 && mBarRect.contains(x, y);
        }

        void draw(Canvas canvas) {
            if (!mShown || mSections == null || mSections.length == 0) {
                return;
            }
            float rowHeight = mBarRect.height() / mSections.length;
            mPaint.setColor(mIsIndexing ? Color.DKGRAY : Color.GRAY);
            for (int i = 0; i < mSections.length; i++) {
                float y = mBarRect.top + rowHeight * i + (rowHeight + mPaint.getTextSize()) / 2;
                canvas.drawText(String.valueOf(mSections[i]), mBarRect.centerX(), y, mPaint);
            }
        }

        boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (contains(ev.getX(), ev.getY())) {
                        mIsIndexing = true;
                        selectSectionAt(ev.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsIndexing) {
                        selectSectionAt(ev.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIsIndexing) {
                        mIsIndexing = false;
                        invalidate();
                        return true;
                    }
                    break;
            }
            return false;
        }

        private void selectSectionAt(float y) {
            int section = (int) ((y - mBarRect.top) / mBarRect.height() * mSections.length);
            section = Math.max(0, Math.min(mSections.length - 1, section));
            setSelection(mIndexer.getPositionForSection(section) + getHeaderViewsCount());
            invalidate();
        }
    }
}
