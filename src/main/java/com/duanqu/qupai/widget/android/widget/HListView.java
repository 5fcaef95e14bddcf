package com.duanqu.qupai.widget.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list that lays its header views and its adapter's views side by side and scrolls them
 * horizontally. Positions count the headers first, as in ListView.
 */
public class HListView extends AbsHListView {

    private final ArrayList<HeaderInfo> mHeaderViewInfos = new ArrayList<HeaderInfo>();
    private final Map<View, Integer> mChildViewTypes = new IdentityHashMap<View, Integer>();
    private ListAdapter mAdapter;
    private ListAdapter mUserAdapter;
    private boolean mDataChanged;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            updateEmptyStatus();
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HListView(Context context) {
        super(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        mHeaderViewInfos.add(new HeaderInfo(v, data, isSelectable));
        if (mUserAdapter != null) {
            setAdapter(mUserAdapter);
        }
    }

    public int getHeaderViewsCount() {
        return mHeaderViewInfos.size();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mUserAdapter = adapter;
        if (adapter != null && !mHeaderViewInfos.isEmpty()) {
            mAdapter = new HeaderListAdapter(adapter);
        } else {
            mAdapter = adapter;
        }
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mDataChanged = true;
        updateEmptyStatus();
        requestLayout();
        invalidate();
    }

    @Override
    protected int getPositionOfChild(View child) {
        int index = indexOfChild(child);
        return index < 0 ? INVALID_POSITION : index;
    }

    @Override
    protected int getContentWidth() {
        int count = getChildCount();
        return count == 0 ? 0 : getChildAt(count - 1).getRight() - getPaddingLeft();
    }

    /**
     * Makes one child per adapter position, reusing the former children of the same view type.
     */
    private void fillChildren() {
        SparseArray<List<View>> scrap = new SparseArray<List<View>>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Integer type = mChildViewTypes.get(child);
            if (type != null && type >= 0) {
                List<View> list = scrap.get(type);
                if (list == null) {
                    list = new ArrayList<View>();
                    scrap.put(type, list);
                }
                list.add(child);
            }
        }
        removeAllViewsInLayout();
        mChildViewTypes.clear();
        if (mAdapter == null) {
            return;
        }
        for (int position = 0; position < mAdapter.getCount(); position++) {
            int type = mAdapter.getItemViewType(position);
            View convertView = null;
            List<View> list = type >= 0 ? scrap.get(type) : null;
            if (list != null && !list.isEmpty()) {
                convertView = list.remove(0);
            }
            View child = mAdapter.getView(position, convertView, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            if (child.getParent() instanceof ViewGroup && child.getParent() != this) {
                ((ViewGroup) child.getParent()).removeView(child);
            }
            mChildViewTypes.put(child, type);
            addViewInLayout(child, -1, lp, true);
        }
        updateCheckedStates();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            mDataChanged = false;
            fillChildren();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        int height = resolveSize(maxChildHeight + verticalPadding, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getPaddingLeft() + getPaddingRight() : width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDataChanged) {
            mDataChanged = false;
            fillChildren();
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Keeps the scroll inside the content after the items changed.
        scrollTo(getScrollX(), 0);
        reportScroll();
    }

    private static final class HeaderInfo {
        final View view;
        final Object data;
        final boolean isSelectable;

        HeaderInfo(View view, Object data, boolean isSelectable) {
            this.view = view;
            this.data = data;
            this.isSelectable = isSelectable;
        }
    }

    /**
     * The header views first, then the user's adapter; its changes reach this list's observer.
     */
    private final class HeaderListAdapter extends BaseAdapter {

        private final ListAdapter mWrapped;

        HeaderListAdapter(ListAdapter wrapped) {
            mWrapped = wrapped;
        }

        @Override
        public int getCount() {
            return mHeaderViewInfos.size() + mWrapped.getCount();
        }

        @Override
        public boolean isEmpty() {
            return mWrapped.isEmpty();
        }

        @Override
        public Object getItem(int position) {
            int headers = mHeaderViewInfos.size();
            return position < headers ? mHeaderViewInfos.get(position).data : mWrapped.getItem(position - headers);
        }

        @Override
        public long getItemId(int position) {
            int headers = mHeaderViewInfos.size();
            return position < headers ? -1 : mWrapped.getItemId(position - headers);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int headers = mHeaderViewInfos.size();
            return position < headers ? mHeaderViewInfos.get(position).isSelectable
                    : mWrapped.isEnabled(position - headers);
        }

        @Override
        public int getItemViewType(int position) {
            int headers = mHeaderViewInfos.size();
            return position < headers ? IGNORE_ITEM_VIEW_TYPE : mWrapped.getItemViewType(position - headers);
        }

        @Override
        public int getViewTypeCount() {
            return mWrapped.getViewTypeCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headers = mHeaderViewInfos.size();
            return position < headers ? mHeaderViewInfos.get(position).view
                    : mWrapped.getView(position - headers, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mWrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mWrapped.unregisterDataSetObserver(observer);
        }
    }
}
