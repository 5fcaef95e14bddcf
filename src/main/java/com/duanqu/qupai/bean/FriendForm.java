package com.duanqu.qupai.bean;

import com.duanqu.qupai.dao.bean.SimpleUserForm;
import java.io.Serializable;

public class FriendForm implements Serializable {

    private SimpleUserForm user;
    private int isFollow;
    private int isNew;

    public SimpleUserForm getUser() {
        return user;
    }

    public void setUser(SimpleUserForm user) {
        this.user = user;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
