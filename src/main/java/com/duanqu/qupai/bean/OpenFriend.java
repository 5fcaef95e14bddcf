package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * A contact of a third-party platform as the server lists it, matched or not with a user here.
 */
public class OpenFriend implements Serializable {

    private long id;
    private long uid;
    private int openType;
    private String openUserId;
    private String openNickName;
    private String openUserName;
    private String avatarUrl;
    private long matchedUid;
    private int isMatched;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getOpenUserId() {
        return openUserId;
    }

    public void setOpenUserId(String openUserId) {
        this.openUserId = openUserId;
    }

    public String getOpenNickName() {
        return openNickName;
    }

    public void setOpenNickName(String openNickName) {
        this.openNickName = openNickName;
    }

    public String getOpenUserName() {
        return openUserName;
    }

    public void setOpenUserName(String openUserName) {
        this.openUserName = openUserName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getMatchedUid() {
        return matchedUid;
    }

    public void setMatchedUid(long matchedUid) {
        this.matchedUid = matchedUid;
    }

    public int getIsMatched() {
        return isMatched;
    }

    public void setIsMatched(int isMatched) {
        this.isMatched = isMatched;
    }

    /**
     * Two entries are the same contact when their open user ids match.
     */
    public boolean equals(OpenFriend other) {
        return other != null && openUserId != null && openUserId.equals(other.getOpenUserId());
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof OpenFriend) && equals((OpenFriend) o);
    }

    @Override
    public int hashCode() {
        return openUserId == null ? 0 : openUserId.hashCode();
    }
}
