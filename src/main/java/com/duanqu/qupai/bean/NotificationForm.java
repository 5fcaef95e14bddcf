package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * Unread counters of the older home screen.
 */
public class NotificationForm implements Serializable {

    private int timelineNum;
    private int hotNum;
    private int messageNum;
    private int commentMessageNum;
    private int atMessageNum;
    private int friendNum;
    private int recFriendNum;
    private int newRedAndTalentUserNum;

    public int getTimelineNum() {
        return timelineNum;
    }

    public void setTimelineNum(int timelineNum) {
        this.timelineNum = timelineNum;
    }

    public int getHotNum() {
        return hotNum;
    }

    public void setHotNum(int hotNum) {
        this.hotNum = hotNum;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public int getCommentMessageNum() {
        return commentMessageNum;
    }

    public void setCommentMessageNum(int commentMessageNum) {
        this.commentMessageNum = commentMessageNum;
    }

    public int getAtMessageNum() {
        return atMessageNum;
    }

    public void setAtMessageNum(int atMessageNum) {
        this.atMessageNum = atMessageNum;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }

    public int getRecFriendNum() {
        return recFriendNum;
    }

    public void setRecFriendNum(int recFriendNum) {
        this.recFriendNum = recFriendNum;
    }

    public int getNewRedAndTalentUserNum() {
        return newRedAndTalentUserNum;
    }

    public void setNewRedAndTalentUserNum(int newRedAndTalentUserNum) {
        this.newRedAndTalentUserNum = newRedAndTalentUserNum;
    }

    @Override
    public String toString() {
        return "NotificationForm{timelineNum=" + timelineNum + ", hotNum=" + hotNum + ", messageNum=" + messageNum
                + ", commentMessageNum=" + commentMessageNum + ", atMessageNum=" + atMessageNum + ", friendNum=" + friendNum
                + ", recFriendNum=" + recFriendNum + ", newRedAndTalentUserNum=" + newRedAndTalentUserNum + "}";
    }
}
