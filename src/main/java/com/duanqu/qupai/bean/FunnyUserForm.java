/*
 * Serializable record pairing a SimpleUserForm with a SimpleContentForm, an int fans count and
 * whether the user is followed, all read and written through plain accessors.
 */
package com.duanqu.qupai.bean;

import com.duanqu.qupai.dao.bean.SimpleUserForm;

import java.io.Serializable;

public class FunnyUserForm implements Serializable{

    /**
     * A fixed serialization id keeps instances serialized earlier readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -4613884846497949975L;
    private SimpleUserForm user;
    private boolean followed;
    private int fansNum;
    private SimpleContentForm content;

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public SimpleUserForm getUser() {
        return user;
    }

    public void setUser(SimpleUserForm user) {
        this.user = user;
    }

    public SimpleContentForm getContent() {
        return content;
    }

    public void setContent(SimpleContentForm content) {
        this.content = content;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }
}
