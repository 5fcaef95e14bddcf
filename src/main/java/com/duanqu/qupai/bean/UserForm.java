package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * The signed-in user as the login reply carries it; kept inside LoginForm in the saved login file.
 */
public class UserForm implements Serializable {

    private long uid;
    private String nickName;
    private String avatar;
    private String token;
    private int roleId;
    private String userTag;
    private String[] tagList;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public String[] getTagList() {
        return tagList;
    }

    public void setTagList(String[] tagList) {
        this.tagList = tagList;
    }

    private static final long serialVersionUID = 1L;
}
