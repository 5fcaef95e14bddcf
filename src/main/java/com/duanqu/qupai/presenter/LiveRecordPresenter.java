/*
 * Declares the presenter for a live recording screen. It combines camera and surface control
 * (beauty, camera switch, focus, surface attach and removal, session setup) with server calls that
 * take a TokenClient, such as joining a live, checking warnings and live status, and the live
 * daemon call. The current NewLiveForm is set through onCreate and updateLiveForm and read back
 * with getCurrLiveForm.
 */
package com.duanqu.qupai.presenter;

import android.content.res.AssetManager;
import android.graphics.Point;
import android.view.SurfaceHolder;

import com.duanqu.qupai.android.camera.Size;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.live.LiveContinueTask;

public interface LiveRecordPresenter extends BasePresenter{

    /**
     *  create presenter from liveForm
     */
    void onCreate(NewLiveForm liveForm);

    void onCreateWithTokenClient(TokenClient tokenClient, LiveContinueTask liveContinueTask, boolean checkContinue);

    void changeSurfaceSize(int w,int h);

    void joinLive(TokenClient client, long channelId);

    void checkWarning(TokenClient tokenClient);

    void checkLiveStatus(TokenClient tokenClient, int channelId);

    boolean switchBeauty();

    void switchCamera();

    void updateLiveForm(NewLiveForm liveForm);

    void prepareRecord();

    NewLiveForm getCurrLiveForm();

    void onResume();

    void selectView();

    void initLiveSession(Size displaySize,AssetManager assets);

    void cameraFocus(Point point, Size displaySize);

    void setSurface(SurfaceHolder holder);

    void removeSurface(SurfaceHolder holder);

    void liveDaemon(boolean active);
}
