package com.duanqu.qupai.ui.utils;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list view takes one scroll listener; this one passes each event on to all the listeners
 * added to it, in the order they were added.
 */
public class ListViewOnScrollListenerHelper implements AbsListView.OnScrollListener {

    private final List<AbsListView.OnScrollListener> _Listeners = new ArrayList<AbsListView.OnScrollListener>();

    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        if (listener != null && !_Listeners.contains(listener)) {
            _Listeners.add(listener);
        }
    }

    public void removeOnScrollListener(AbsListView.OnScrollListener listener) {
        _Listeners.remove(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener l : new ArrayList<AbsListView.OnScrollListener>(_Listeners)) {
            l.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener l : new ArrayList<AbsListView.OnScrollListener>(_Listeners)) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
