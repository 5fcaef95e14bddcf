package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * The user's notice settings (each switch 1 on, 0 off) and the do-not-disturb period.
 */
public class SettingModel implements Serializable {

    private int message;
    private int commentMessage;
    private int likeMessage;
    private int atMessage;
    private int forwardMessage;
    private int newContent;
    private int newFriend;
    private int share;
    private int isDndst;
    private String startTime;
    private String endTime;
    private String timeZone;

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getCommentMessage() {
        return commentMessage;
    }

    public void setCommentMessage(int commentMessage) {
        this.commentMessage = commentMessage;
    }

    public int getLikeMessage() {
        return likeMessage;
    }

    public void setLikeMessage(int likeMessage) {
        this.likeMessage = likeMessage;
    }

    public int getAtMessage() {
        return atMessage;
    }

    public void setAtMessage(int atMessage) {
        this.atMessage = atMessage;
    }

    public int getForwardMessage() {
        return forwardMessage;
    }

    public void setForwardMessage(int forwardMessage) {
        this.forwardMessage = forwardMessage;
    }

    public int getNewContent() {
        return newContent;
    }

    public void setNewContent(int newContent) {
        this.newContent = newContent;
    }

    public int getNewFriend() {
        return newFriend;
    }

    public void setNewFriend(int newFriend) {
        this.newFriend = newFriend;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getIsDndst() {
        return isDndst;
    }

    public void setIsDndst(int isDndst) {
        this.isDndst = isDndst;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
