package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * One entry of the activity messages: who did what to which video.
 */
public class DynamicMessageForm implements Serializable {

    private SubscriberForm actionUser;
    private SubscriberForm revActionUser;
    private SubstanceForm content;
    private int actionType;
    private int likeType;
    private long commentId;
    private String commentText;
    private String memo;
    private long time;
    private int isNew;

    public SubscriberForm getActionUser() {
        return actionUser;
    }

    public void setActionUser(SubscriberForm actionUser) {
        this.actionUser = actionUser;
    }

    public SubscriberForm getRevActionUser() {
        return revActionUser;
    }

    public void setRevActionUser(SubscriberForm revActionUser) {
        this.revActionUser = revActionUser;
    }

    public SubstanceForm getContent() {
        return content;
    }

    public void setContent(SubstanceForm content) {
        this.content = content;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
