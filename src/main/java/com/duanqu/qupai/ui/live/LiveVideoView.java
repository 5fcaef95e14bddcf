/*
 * Declares what a live video screen must show, on top of BaseView: loading and interruption views,
 * live info, anchor status, video size and the closing summary of likes, comments and viewers.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.dao.bean.NewLiveForm;

public interface LiveVideoView extends BaseView {

    void showLoading();

    void hideLoading();

    void initLiveInfo(NewLiveForm liveForm);

    void updateAnchorStatus(boolean isActive);

    void showInterruptView();

    void hideInterruptView();

    void changeVideoViewSize(int w, int h);

    void updateViewWhenStar(NewLiveForm liveForm);

    void liveClose(int likeNum, int commentNum, int viewerNum);
}
