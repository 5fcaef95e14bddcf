package com.duanqu.qupai.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that tells its callback each time it has laid out the list.
 */
public class CallbackLinearLayoutManager extends LinearLayoutManager {

    public interface Callback {
        void onLayoutFinish(CallbackLinearLayoutManager layoutManager);
    }

    private Callback mCallback;

    public CallbackLinearLayoutManager(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        if (mCallback != null) {
            mCallback.onLayoutFinish(this);
        }
    }
}
