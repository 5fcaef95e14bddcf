package com.duanqu.qupai.dao.bean.mqtt;

/**
 * Data of a close message (type 3): the live's totals.
 */
public class MqttCloseLiveForm {

    private int likeNum;
    private int commentNum;
    private int viewerNum;

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getViewerNum() {
        return viewerNum;
    }

    public void setViewerNum(int viewerNum) {
        this.viewerNum = viewerNum;
    }
}
