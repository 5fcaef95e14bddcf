/*
 * Loads the user's interrupted live state and offers to resume it through dialogs. start fetches a
 * LiveInterruptForm. If the form holds an online live, a dialog lets the user either close it or
 * reopen it in LiveRecordActivity. Closing then leads to the trailer dialog when a trailer exists
 * and trailer handling is on. Button type 0 in the trailer dialog hands the trailer form to the
 * OnRequestStartLiveListener. Loaders and dialogs are created lazily and reused across start
 * calls, and stop cancels the continue load and dismisses both dialogs.
 */
package com.duanqu.qupai.ui.live;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.LiveInterruptForm;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.CloseLiveLoader;
import com.duanqu.qupai.dao.http.loader.LiveContinueLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 继续直播异步任务
 */
public class LiveContinueTask {

    private final static String TAG = LiveContinueTask.class.getName();
    private FragmentActivity mActivity;
    private LiveContinueLoader mLiveContinueLoader;
    private CloseLiveLoader mCloseLiveLoader;
    private long mCloseLiveId;
    private TokenClient mTokenClient;
    private LiveInterruptForm mInterruptForm;
    private NewLiveForm mOnlineForm;
    private NewLiveForm mTrailerForm;
    private MessageDialog mTrailerDialog;
    private MessageDialog mOnlineDialog;
    private OnRequestStartLiveListener mStartListener;
    /**
     * When false, the trailer dialog is never shown, so the start listener is never called.
     */
    private boolean mProcessTrailer;

    private LiveContinueTask(FragmentActivity activity, TokenClient tokenClient, boolean processTrailer) {
        mProcessTrailer = false;
        mActivity = activity;
        mTokenClient = tokenClient;
        mProcessTrailer = processTrailer;
    }

    public static LiveContinueTask newInstance(FragmentActivity activity, TokenClient tokenClient, boolean processTrailer) {
        return new LiveContinueTask(activity, tokenClient, processTrailer);
    }

    private void loadLiveContinue() {
        // The loader and its listener are built only once; later start calls reuse them and just
        // reload.
        if (mLiveContinueLoader == null) {
            mLiveContinueLoader = new LiveContinueLoader(mTokenClient);
            mLiveContinueLoader.init(new LoadListenner() {
                @Override
                public void onLoadEnd(Object object, int param, DataLoader.LoadType operation) {
                    // The online live takes precedence. A trailer is offered here only when no
                    // online live exists; otherwise it is offered after the online live is closed.
                    if (object != null && object instanceof LiveInterruptForm) {
                        mInterruptForm = (LiveInterruptForm) object;
                        mOnlineForm = mInterruptForm.getOnline();
                        mTrailerForm = mInterruptForm.getTrailer();
                        if (mOnlineForm != null) {
                            showLiveOnlineDialog();
                        } else if (mTrailerForm != null && mProcessTrailer) {
                            showLiveTrailerDialog();
                        }
                    }
                }

                // A failed load leaves mInterruptForm and both dialogs untouched.
                @Override
                public void onLoadError(int errType, Object errMsg, DataLoader.LoadType operation) {

                }
            }, null, null);
        }
        mLiveContinueLoader.loadData();
    }

    private void showLiveOnlineDialog() {
        // The dialog is built once, but its listener reads mOnlineForm at click time, so a reused
        // dialog acts on the latest loaded form.
        if (mOnlineDialog == null) {
            mOnlineDialog =
                    new MessageDialog.Builder()
                            .setMessage(mActivity.getString(R.string.live_online_continue_message))
                            .setNegativeText(mActivity.getString(R.string.live_close))
                            .setPositiveText(mActivity.getString(R.string.live_continue)).
                            setPositiveButtonListener(mOnlineListener).
                            setNegativeButtonListener(mOnlineListener)
                            .build();

        }
        // Both dialogs use the same fragment tag.
        mOnlineDialog.show(mActivity.getSupportFragmentManager(), TAG + MessageDialog.class.getName());
    }

    private MessageDialog.OnButtonClickListener mOnlineListener = new MessageDialog.OnButtonClickListener() {
        @Override
        public void onButtonClick(View view, int type) {
            // The dialog is dismissed before acting, for every button type.
            mOnlineDialog.dismiss();
            switch (type) {
                // Type 0 ends the online live on the server, then moves on to the trailer dialog
                // under the same conditions as the load callback.
                case 0:
                    closeLive(mOnlineForm.getId());
                    if (mTrailerForm != null && mProcessTrailer) {
                        showLiveTrailerDialog();
                    }
                    break;
                case 1:
                    // Type 1 reopens the online live in the recording screen, passing false as the
                    // third argument.
                    LiveRecordActivity.show(mActivity, mOnlineForm, false);
                    break;
            }
        }
    };

    private void showLiveTrailerDialog() {
        if (mTrailerDialog == null) {
            mTrailerDialog =
                    new MessageDialog.Builder().setMessage(mActivity.getString(R.string.live_trailer_continue_message))
                            .setNegativeText(mActivity.getString(R.string.live_trailer_new))
                            .setPositiveText(mActivity.getString(R.string.live_trailer_pre)).
                            setPositiveButtonListener(mTrailerListener).
                            setNegativeButtonListener(mTrailerListener)
                            .build();

        }
        mTrailerDialog.show(mActivity.getSupportFragmentManager(), TAG + MessageDialog.class.getName());
    }

    private MessageDialog.OnButtonClickListener mTrailerListener = new MessageDialog.OnButtonClickListener() {
        @Override
        public void onButtonClick(View view, int type) {
            mTrailerDialog.dismiss();
            switch (type) {
                case 0:
                    // Only type 0 acts. If no listener is set, the choice is dropped.
                    if (mStartListener != null) {
                        mStartListener.onRequestStartLive(mTrailerForm);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The live id is bound into params when the loader is created. A new loader is created
     * whenever the live id differs from the previous one.
     */
    private void closeLive(long liveId){
        // Example: closing live 5 twice reuses one loader. Closing 7 afterwards builds a new
        // loader whose only param is 7.
        if (mCloseLiveLoader == null || mCloseLiveId != liveId) {
            mCloseLiveId = liveId;
            mCloseLiveLoader = new CloseLiveLoader(mTokenClient);
            List<Object> params = new ArrayList<Object>();
            params.add(liveId);
            mCloseLiveLoader.init(new LoadListenner() {
                @Override
                public void onLoadEnd(Object object, int param, DataLoader.LoadType operation) {

                }

                @Override
                public void onLoadError(int errType, Object errMsg, DataLoader.LoadType operation) {
                }
            }, null, params);
        }
        mCloseLiveLoader.loadData();
    }

    public void start() {
        loadLiveContinue();
    }

    /**
     * Only the continue load is cancelled; a close request already sent is left running.
     */
    public void stop() {
        if (mLiveContinueLoader != null) {
            mLiveContinueLoader.cancel();
        }
        if (mOnlineDialog != null) {
            mOnlineDialog.dismiss();
        }
        if (mTrailerDialog != null) {
            mTrailerDialog.dismiss();
        }
    }

    public void setOnRequestStartListener(OnRequestStartLiveListener l) {
        this.mStartListener = l;
    }

    /**
     * Null until a load returns a LiveInterruptForm.
     */
    public LiveInterruptForm getContinueForm() {
        return mInterruptForm;
    }

    public  interface OnRequestStartLiveListener {
        void onRequestStartLive(NewLiveForm form);
    }
}
