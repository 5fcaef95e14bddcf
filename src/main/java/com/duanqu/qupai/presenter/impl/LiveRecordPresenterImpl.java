/*
 * Runs a live broadcast screen in two stages chosen from the NewLiveForm: with no form it stays in
 * preview, with blur on and the create view shown; with a form it shows the record view, rejoins
 * the live on resume and starts pushing to the form's RTMP URL when the join reports status 0 or
 * 1. Camera, surface and beauty calls go to LiveRecordHelper, and server calls go through loaders
 * created lazily with a TokenClient. onCreate sets the stage, and the TokenClient stored by
 * onCreateWithTokenClient is used by onResume, onRequestStartLive and liveDaemon.
 */
package com.duanqu.qupai.presenter.impl;

import com.duanqu.qupai.R;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.JoinLiveLoader;
import com.duanqu.qupai.dao.http.loader.LiveDaemonLoader;
import com.duanqu.qupai.dao.http.loader.LiveNeedWarningLoader;
import com.duanqu.qupai.presenter.LiveRecordPresenter;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.live.LiveContinueTask;
import com.duanqu.qupai.ui.live.LiveRecordHelper;
import com.duanqu.qupai.ui.live.LiveRecordView;

import java.util.ArrayList;
import java.util.List;

public class LiveRecordPresenterImpl implements LiveRecordPresenter, LiveContinueTask.OnRequestStartLiveListener {
    /**
     * Stage values; mCurrRecordStage starts at STAGE_PREVIEW and changes only through
     * determineCurrStage.
     */
    public static final int STAGE_PREVIEW = 1;
    public static final int STAGE_RECORD = 0;


    private int mCurrRecordStage = STAGE_PREVIEW;


    private LiveRecordView mView;
    private LiveRecordHelper mLiveRecordHelper;
    private JoinLiveLoader mJoinLiveLoader;
    private LiveNeedWarningLoader mLiveNeedWarningLoader;
    private LiveDaemonLoader mLiveDaemonLoader;

    private LiveContinueTask mLiveContinueTask;
    private NewLiveForm mLiveForm;

    private TokenClient mTokenClient;

    public LiveRecordPresenterImpl(LiveRecordHelper liveRecordHelper, LiveRecordView liveRecordView) {
        this.mView = liveRecordView;
        this.mLiveRecordHelper = liveRecordHelper;
    }

    @Override
    public void onCreate(NewLiveForm liveForm) {
        updateLiveForm(liveForm);
    }

    /**
     * When checkContinue is set, this presenter is registered as the continue task's start
     * listener before the task starts, so the task can call back onRequestStartLive; the live
     * warning is checked only in preview stage.
     */
    @Override
    public void onCreateWithTokenClient(TokenClient tokenClient, LiveContinueTask liveContinueTask,boolean checkContinue) {

        mLiveContinueTask = liveContinueTask;
        mTokenClient = tokenClient;
        if(checkContinue) {
            mLiveContinueTask.setOnRequestStartListener(this);
            mLiveContinueTask.setOnRequestStartListener(this);
            mLiveContinueTask.start();
        }
        if(mCurrRecordStage == STAGE_PREVIEW) {
            checkWarning(tokenClient);
        }
    }


    @Override
    public void changeSurfaceSize(int w, int h) {
        mLiveRecordHelper.surfaceChanged(w, h);
    }

    /**
     * Shares mJoinLiveLoader with checkLiveStatus; each call rebinds it with mJoinLiveListener and
     * the channel id before loading.
     */
    @Override
    public void joinLive(TokenClient client, long channelId) {
        if (mJoinLiveLoader == null)
            mJoinLiveLoader = new JoinLiveLoader(client);

        List<Object> requestParams = new ArrayList<Object>();
        requestParams.add(channelId);

        mJoinLiveLoader.init(mJoinLiveListener, null, requestParams);
        mJoinLiveLoader.loadData();
    }

    /**
     * The loader and its listener are bound only on first use, with no params; later calls just
     * reload and keep the first TokenClient.
     */
    @Override
    public void checkWarning(TokenClient tokenClient) {
        if (mLiveNeedWarningLoader == null) {
            mLiveNeedWarningLoader = new LiveNeedWarningLoader(tokenClient);
            mLiveNeedWarningLoader.init(mLiveWarningListener, null, null);
        }
        mLiveNeedWarningLoader.loadData();
    }

    /**
     * Same loader as joinLive but rebound to mCheckLiveStatusListener, so the result shows the
     * close tip with the counts instead of starting a push.
     */
    @Override
    public void checkLiveStatus(TokenClient tokenClient, int channelId) {

        if (mJoinLiveLoader == null)
            mJoinLiveLoader = new JoinLiveLoader(tokenClient);
        List<Object> requestParams = new ArrayList<Object>();
        requestParams.add(channelId);
        mJoinLiveLoader.init(mCheckLiveStatusListener, null, requestParams);
        mJoinLiveLoader.loadData();
    }

    @Override
    public boolean switchBeauty() {
        return mLiveRecordHelper.switchBeauty();
    }

    /**
     * Beauty is forced on after switching to the front camera; switching to the back camera leaves
     * it unchanged.
     */
    @Override
    public void switchCamera() {
        mLiveRecordHelper.changeCamera();
        if(mLiveRecordHelper.isFrontCamera()) {
            mLiveRecordHelper.switchBeauty(true);
        }
    }

    @Override
    public void updateLiveForm(NewLiveForm liveForm) {

        mLiveForm = liveForm;

        determineCurrStage(liveForm);
    }


    @Override
    public void prepareRecord() {
        mLiveRecordHelper.switchBlur(false);
    }

    @Override
    public NewLiveForm getCurrLiveForm() {
        return mLiveForm;
    }

    /**
     * In record stage the live is rejoined with the stored form's id, which needs the TokenClient
     * stored by onCreateWithTokenClient.
     */
    @Override
    public void onResume() {
        if (mCurrRecordStage == STAGE_RECORD)
            joinLive(mTokenClient, mLiveForm.getId());
    }



    /**
     * Preview turns blur on and shows the create view; record shows the form's record view and
     * then clears blur through prepareRecord.
     */
    @Override
    public void selectView() {

        if (mCurrRecordStage == STAGE_PREVIEW) {
            mLiveRecordHelper.switchBlur(true);
            mView.showCreateView();

        } else {
            mView.showRecordView(mLiveForm);
            prepareRecord();
        }
    }

    /**
     * A failure while creating the camera session is caught and shown as an error toast, so
     * initRenderer still runs.
     */
    @Override
    public void initLiveSession(Size displaySize, AssetManager assetManager) {
        try {
            mLiveRecordHelper.createRecordSession( mView.getScreenRotation());
        } catch (Throwable e) {
            e.printStackTrace();
            mView.showToastInfo("无法开启摄像头");
        }
        mLiveRecordHelper.initRenderer(assetManager);
    }

    @Override
    public void cameraFocus(Point point, Size displaySize) {
        mLiveRecordHelper.autoFocus(point,displaySize);
    }

    @Override
    public void setSurface(SurfaceHolder holder) {
        try {
            mLiveRecordHelper.setSurface(holder);
        }catch(Exception e){
            e.printStackTrace();
            mView.showToastInfo("无法开启摄像头");
        }
    }

    @Override
    public void removeSurface(SurfaceHolder holder) {
        mLiveRecordHelper.removeSurface(holder);
    }

    /**
     * Cancels pending join and warning loads, then stops recording before stopping the preview.
     */
    @Override
    public void onStop() {
        if (mJoinLiveLoader != null) mJoinLiveLoader.cancel();
        if (mLiveNeedWarningLoader != null) mLiveNeedWarningLoader.cancel();
        mLiveRecordHelper.stopRecord();
        mLiveRecordHelper.stopPreview();
    }


    /**
     * Example: updateLiveForm(null) gives STAGE_PREVIEW; any non-null form, whatever its status,
     * gives STAGE_RECORD.
     */
    private void determineCurrStage(NewLiveForm liveForm) {
        if (liveForm == null) {
            mCurrRecordStage = STAGE_PREVIEW;
        } else {

            mCurrRecordStage = STAGE_RECORD;
        }
    }


    /**
     * A missing or non-NewLiveForm result closes the live with zero counts; status 0 or 1 replaces
     * the current form and starts pushing to its RTMP URL; status 3 shows the ended toast; any
     * other status closes with the form's like, comment and viewer counts.
     */
    LoadListenner mJoinLiveListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType loadType) {

            if (data == null || !(data instanceof NewLiveForm)) {
                mView.liveClose(0, 0, 0);
            } else {
                NewLiveForm liveForm = (NewLiveForm) data;

                if (liveForm.getStatus() == 1 || liveForm.getStatus() == 0) {

                    updateLiveForm(liveForm);
                    mLiveRecordHelper.startRecord(mLiveForm.getPushUrlRtmp());
                }else if (liveForm.getStatus() == 3) {
                    mView.showToastInfo(R.string.toast_live_ended);
                }else {
                    mView.liveClose(liveForm.getLikeNum(), liveForm.getCommentNum(),liveForm.getViewerNum());
                }

                // Runs for every NewLiveForm result; for status 3 and other statuses the form is
                // not stored, so the daemon call uses the previously held mLiveForm.
                liveDaemon(true);
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType loadType) {
            Log.d("LiveJoin", "Join live failed");
        }
    };

    LoadListenner mCheckLiveStatusListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {

            if (data != null && data instanceof NewLiveForm) {
                NewLiveForm liveForm = (NewLiveForm) data;
                mView.showLiveCloseTip(liveForm.getLikeNum(), liveForm.getCommentNum(),liveForm.getViewerNum());
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType loadType) {
        }
    };

    /**
     * The warning is shown only when the result equals the string "true"; any other value,
     * including null, shows nothing.
     */
    LoadListenner mLiveWarningListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {
            if ("true".equals(data)) {
                mView.showLiveWarning();
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType loadType) {

        }
    };

    /**
     * Called back by the LiveContinueTask after registration; joins with the given form's id and
     * the stored TokenClient.
     */
    @Override
    public void onRequestStartLive(NewLiveForm liveForm) {
        joinLive(mTokenClient, liveForm.getId());
    }


    /**
     * Sends the current live id with the active flag and does nothing while mLiveForm is null; the
     * loader is created once, and each call binds a fresh listener that ignores the result.
     */
    @Override
    public void liveDaemon(boolean active) {
        if(mLiveForm != null) {
            if (mLiveDaemonLoader == null && mTokenClient != null && mLiveForm != null) {
                mLiveDaemonLoader = new LiveDaemonLoader(mTokenClient);
            }
            List<Object> list = new ArrayList<Object>();
            list.add(mLiveForm.getId());
            list.add(active);
            mLiveDaemonLoader.init(new LoadListenner() {
                @Override
                public void onLoadEnd(Object data, int statecode, DataLoader.LoadType loadType) {
                }

                @Override
                public void onLoadError(int errorcode, Object obj, DataLoader.LoadType loadType) {
                }
            }, null, list);
            mLiveDaemonLoader.loadData();
        }
    }
}
