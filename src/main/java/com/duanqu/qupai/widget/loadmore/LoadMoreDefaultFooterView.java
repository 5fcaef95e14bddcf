package com.duanqu.qupai.widget.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.duanqu.qupai.R;

/**
 * Footer row of a load-more list: "loading", "no more", "tap to load more", or nothing while more
 * pages wait to be reached.
 */
class LoadMoreDefaultFooterView extends TextView {

    LoadMoreDefaultFooterView(Context context) {
        super(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setVisibility(View.INVISIBLE);
    }

    void onLoading() {
        setVisibility(View.VISIBLE);
        setText(R.string.load_more_loading);
    }

    void onWaitToLoadMore() {
        setVisibility(View.VISIBLE);
        setText(R.string.load_more_click_to_load_more);
    }

    void onLoadFinish(boolean empty, boolean hasMore, int noMoreTextId) {
        if (hasMore) {
            setVisibility(View.INVISIBLE);
        } else if (empty) {
            setVisibility(View.VISIBLE);
            setText(noMoreTextId > 0 ? noMoreTextId : R.string.load_more_loaded_empty);
        } else {
            setVisibility(View.VISIBLE);
            setText(noMoreTextId > 0 ? noMoreTextId : R.string.load_more_loaded_no_more);
        }
    }
}
