package com.duanqu.qupai.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView adapter that shows header views, then the rows of an IRecyclerViewIntermediary,
 * then footer views. In a grid the headers and footers take a whole row. Each header or footer
 * sits in a FrameLayout row of its own, the parent whose list margins ProfileRecyclerView moves.
 */
public class RecyclerViewHeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<View> mHeaders = new ArrayList<View>();
    private final List<View> mFooters = new ArrayList<View>();
    /**
     * Each header or footer view has its own view type, never reused, so a recycled holder
     * always holds the view of its type.
     */
    private final Map<View, Integer> mViewTypes = new IdentityHashMap<View, Integer>();
    private int mNextViewType = -1000;

    private LinearLayoutManager mLayoutManager;
    private final IRecyclerViewIntermediary mIntermediary;

    public RecyclerViewHeaderFooterAdapter(LinearLayoutManager layoutManager, IRecyclerViewIntermediary intermediary) {
        mIntermediary = intermediary;
        setLayoutManager(layoutManager);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layoutManager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeaderOrFooter(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    public IRecyclerViewIntermediary getIntermediary() {
        return mIntermediary;
    }

    public void addHeader(View header) {
        addHeader(mHeaders.size(), header);
    }

    public void addHeader(int index, View header) {
        if (mHeaders.contains(header)) {
            return;
        }
        mHeaders.add(index, header);
        notifyItemInserted(index);
    }

    public View getHeader(int index) {
        return mHeaders.get(index);
    }

    public void addFooter(View footer) {
        if (mFooters.contains(footer)) {
            return;
        }
        mFooters.add(footer);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeFooter(View footer) {
        int index = mFooters.indexOf(footer);
        if (index >= 0) {
            mFooters.remove(index);
            notifyItemRemoved(mHeaders.size() + mIntermediary.getItemCount() + index);
        }
    }

    private boolean isHeaderOrFooter(int position) {
        return position < mHeaders.size() || position >= mHeaders.size() + mIntermediary.getItemCount();
    }

    private int viewTypeOf(View view) {
        Integer type = mViewTypes.get(view);
        if (type == null) {
            type = mNextViewType--;
            mViewTypes.put(view, type);
        }
        return type;
    }

    private View viewOfType(int viewType, List<View> views) {
        for (View view : views) {
            Integer type = mViewTypes.get(view);
            if (type != null && type == viewType) {
                return view;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mIntermediary.getItemCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = mHeaders.size();
        int items = mIntermediary.getItemCount();
        if (position < headers) {
            return viewTypeOf(mHeaders.get(position));
        }
        if (position >= headers + items) {
            return viewTypeOf(mFooters.get(position - headers - items));
        }
        return mIntermediary.getItemViewType(position - headers);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewOfType(viewType, mHeaders);
        if (view == null) {
            view = viewOfType(viewType, mFooters);
        }
        if (view == null) {
            return mIntermediary.getViewHolder(parent, viewType);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout row = new FrameLayout(parent.getContext());
        row.addView(view);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isHeaderOrFooter(position)) {
            mIntermediary.populateViewHolder(holder, position - mHeaders.size());
        }
    }
}
