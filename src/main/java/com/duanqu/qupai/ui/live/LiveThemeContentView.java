/*
 * Callbacks that the presenter uses to update the live room content screen with comments, likes,
 * viewers, anchor info and counts.
 */
package com.duanqu.qupai.ui.live;

import com.duanqu.qupai.bean.LiveCommentForm;
import com.duanqu.qupai.dao.bean.LiveViewerForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;

import java.util.List;

public interface LiveThemeContentView extends BaseView {
    void showComment(LiveCommentForm liveCommentForm);
    void showLikeAnimation(long senderUid);
    void showAudienceList(List<LiveViewerForm> viewers);
    void showAnchorInfo(SubscriberForm anchor);
    int getLikeImageCount();
    void showViewerNum(int viewerNum);
    void showLikeNum(int likeNum);
    //communication with adapter
    void notifyViewerJoin();
    /**
     * The viewer must already be removed from the adapter's list at this position before the call.
     */
    void notifyViewerRemove(final int position);
}
