package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * A friend as the friend sync sends it, with where it came from and its state.
 */
public class FamiliarForm implements Serializable {

    private SubscriberForm user;
    private int source;
    private int status;
    private int isNew;
    private int friendNum;

    public SubscriberForm getUser() {
        return user;
    }

    public void setUser(SubscriberForm user) {
        this.user = user;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }
}
