package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * A user as lists show it: name, avatar, signature and the viewer's note on them.
 */
public class SimpleUserForm implements Serializable {

    private long uid;
    private String nickName;
    private String avatar;
    private String signature;
    private String memo;
    private int sex;
    private int isNew;
    private int isTalent;
    private int actionType;
    private boolean canFollow;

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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsTalent() {
        return isTalent;
    }

    public void setIsTalent(int isTalent) {
        this.isTalent = isTalent;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public boolean isCanFollow() {
        return canFollow;
    }

    public void setCanFollow(boolean canFollow) {
        this.canFollow = canFollow;
    }

    private static final long serialVersionUID = 1L;

    /**
     * The same user when the uids match.
     */
    public boolean equals(SimpleUserForm other) {
        return other != null && other.getUid() == uid;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof SimpleUserForm) && equals((SimpleUserForm) o);
    }

    @Override
    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }
}
