/*
 * Polls the DebugInfoManager on a background thread every DYNAMIC_SPACE milliseconds and passes
 * each LiveDebugDynamicForm to the view until stopped. onStart launches a new polling thread and
 * onStop signals the latest one, so onStart must run before onStop.
 */
package com.duanqu.qupai.presenter.impl;

import android.content.Context;

import com.duanqu.qupai.bean.LiveDebugDynamicForm;
import com.duanqu.qupai.presenter.DebugInfoPresenter;
import com.duanqu.qupai.ui.live.DebugInfoManager;
import com.duanqu.qupai.ui.live.DebugInfoView;

import java.lang.ref.WeakReference;

public class DebugInfoPresenterImpl implements DebugInfoPresenter {

    /**
     * Pause between polls in milliseconds, as passed to Thread.sleep.
     */
    public static final int DYNAMIC_SPACE = 500;

    private WeakReference<Context> contextReference;
    private DebugInfoView mView;

    private DynamicCalculateThread mDynamicThread;

    private DebugInfoManager mDebugInfoManager;

    public DebugInfoPresenterImpl(Context context, DebugInfoView view, DebugInfoManager debugInfoManager) {

        this.contextReference = new WeakReference<>(context);
        this.mView = view;
        this.mDebugInfoManager = debugInfoManager;
    }

    @Override
    public void onStart() {
        mDynamicThread = new DynamicCalculateThread();
        mDynamicThread.start();
    }

    @Override
    public void onStop() {
        mDynamicThread.cancel();
    }

    class DynamicCalculateThread extends Thread {
        /**
         * Volatile so a cancel from another thread is seen by the loop; after cancel the thread
         * ends at its next check, with at most one more update.
         */
        private volatile boolean isRunning = true;

        @Override
        public void run() {
            while (isRunning) {
                LiveDebugDynamicForm dynamicForm = mDebugInfoManager.getDynamicInfo();
                mView.updateDynamicInfo(dynamicForm);
                try {
                    Thread.sleep(DYNAMIC_SPACE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            isRunning = false;
        }
    }

    /**
     * Returns null when no context was stored or it has been collected.
     */
    private Context getContext() {
        return contextReference == null ? null : contextReference.get();
    }
}
