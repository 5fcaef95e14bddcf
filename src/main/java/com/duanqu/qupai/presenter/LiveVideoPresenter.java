/*
 * Declares playback-side actions for a live: starting from a NewLiveForm, joining, reading live
 * status, reporting buffer progress and an ignore-play check.
 */
package com.duanqu.qupai.presenter;

import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.services.TokenClient;

public interface LiveVideoPresenter extends BasePresenter {
    void onStart(NewLiveForm form);


    int getLiveStatus();

    void joinLive(TokenClient tokenClient, long channelId);

    /* called when the buffer status changed. */
    void playBufferChange(int percent);

    boolean isAllowIgnorePlay();
}
