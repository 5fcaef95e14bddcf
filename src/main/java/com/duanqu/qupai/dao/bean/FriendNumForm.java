package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

public class FriendNumForm implements Serializable {

    private long uid;
    private int friendNum;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }
}
