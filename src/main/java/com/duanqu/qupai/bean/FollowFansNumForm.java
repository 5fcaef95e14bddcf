package com.duanqu.qupai.bean;

import java.io.Serializable;

public class FollowFansNumForm implements Serializable {

    private int followsNum;
    private int fansNum;

    public int getFollowsNum() {
        return followsNum;
    }

    public void setFollowsNum(int followsNum) {
        this.followsNum = followsNum;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }
}
