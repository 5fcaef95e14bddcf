/*
 * Schedules one pending start signal on the handler's looper and reports it to a listener. start
 * and startDelay first cancel any queued signal, so at most one is ever waiting, and handleMessage
 * calls onTaskStart when it runs.
 */
package com.duanqu.qupai.ui.live;

import android.os.Handler;
import android.os.Message;

/**
 * 直播评论异步任务
 */
public class LiveCommentAnimTask extends Handler {

    private final static int WHAT_ANIMATION = 1;
    private LiveCommentTaskListener mListener;

    public void start(){
        cancel();
        sendEmptyMessage(WHAT_ANIMATION);
    }

    public void startDelay(long delay){
        cancel();
        sendEmptyMessageDelayed(WHAT_ANIMATION, delay);
    }

    /**
     * Calls onTaskCancel every time it runs, including from start and startDelay, even when
     * nothing was queued.
     */
    public void cancel(){
        removeMessages(WHAT_ANIMATION);
        if(mListener != null){
            mListener.onTaskCancel();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case WHAT_ANIMATION:{
                if(mListener != null) {
                    mListener.onTaskStart();
                }
                break;
            }
        }
    }

    public void setAnimationListener(LiveCommentTaskListener listener){
        mListener = listener;
    }

    public interface LiveCommentTaskListener{
        public void onTaskStart();
        public void onTaskCancel();
    }
}
