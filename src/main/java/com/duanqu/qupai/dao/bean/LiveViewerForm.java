package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

public class LiveViewerForm implements Serializable {

    private SimpleUserForm user;
    private int likeNum;

    public SimpleUserForm getUser() {
        return user;
    }

    public void setUser(SimpleUserForm user) {
        this.user = user;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }
}
