/*
 * Extends the subscriber record with profile details: background image, intro video and its cover,
 * counts of follows, fans, friends and contents, and flags for blacklisting, mutual hiding and
 * following. It redeclares its own private sex, memo, roleId and canFollow fields and overrides
 * their accessors. Through this class those four values are read and written here, while the
 * inherited private fields of the same names stay untouched. Inherited data such as uid and
 * nickname still lives in the parent. All state is plain fields with getters and setters, and the
 * class is Serializable like its parent.
 */
package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * Description: 用户详情类
 */
public class SubscriberDetailForm extends SubscriberForm implements Serializable {
    /**我*/
    public static final int RELATION_ME = 0;
    /**朋友*/
    public static final int RELATION_FRIENDS = 1;
    /**间接朋友*/
    public static final int RELATION_INDIRECT_FRIENDS=2;
    /**陌生人*/
    public static final int RELATION_STRANGER=3;

    private static final long serialVersionUID = 4432745720769639169L;

    private String bgimage;
    private String videoUrl;
    private String videoFaceUrl;
    //个人介绍
    private String memo ;
    /**
     * This sex, together with memo above and roleId and canFollow below, hides the parent's
     * private field of the same name. Only the overridden accessors in this class see these
     * copies.
     */
    private int sex;
    private int followsNum;
    private int fansNum;
    private int friendsNum;

    private boolean familiar;
    //黑名单
    private boolean black;
    private boolean notLookOther;
    private boolean notOtherLook;
    private boolean canFollow;

    private int contentsCount;
    private int likeContentsCount;

    private boolean followed;
    private int notifyStatus;//是否开启订阅通知

    private boolean isNoData;
    private int roleId;

    public int getNotifyStatus() {
        return notifyStatus;
    }

    public void setNotifyStatus(int notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    /**
     * Overrides the parent accessor to use this class's roleId, so a value set here is not seen by
     * code reading the parent's private field directly.
     */
    @Override
    public int getRoleId() {
        return roleId;
    }

    @Override
    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public boolean isNoData() {
        return isNoData;
    }

    public void setNoData(boolean isNoData) {
        this.isNoData = isNoData;
    }

    public String getBgimage() {
        return bgimage;
    }

    public void setBgimage(String bgimage) {
        this.bgimage = bgimage;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoFaceUrl() {
        return videoFaceUrl;
    }

    public void setVideoFaceUrl(String videoFaceUrl) {
        this.videoFaceUrl = videoFaceUrl;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public int getContentsCount() {
        return contentsCount;
    }

    public void setContentsCount(int contentsCount) {
        this.contentsCount = contentsCount;
    }

    public int getLikeContentsCount() {
        return likeContentsCount;
    }

    public void setLikeContentsCount(int likeContentsCount) {
        this.likeContentsCount = likeContentsCount;
    }

    public boolean isFamiliar() {
        return familiar;
    }

    public void setFamiliar(boolean familiar) {
        this.familiar = familiar;
    }

    public boolean isNotLookOther() {
        return notLookOther;
    }

    public void setNotLookOther(boolean notLookOther) {
        this.notLookOther = notLookOther;
    }

    public boolean isNotOtherLook() {
        return notOtherLook;
    }

    public void setNotOtherLook(boolean notOtherLook) {
        this.notOtherLook = notOtherLook;
    }

    @Override
    public boolean isCanFollow() {
        return canFollow;
    }

    @Override
    public void setCanFollow(boolean canFollow) {
        this.canFollow = canFollow;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    @Override
    public String toString() {
        // Lists only this class's own detail fields, and not all of them. Sex, roleId, the follow,
        // fan and friend counts, and the follow and notify state are left out, as is every
        // inherited field such as uid.
        return "SubscriberDetailForm [bgimage=" + bgimage + ", videoUrl="
                + videoUrl + ", videoFaceUrl=" + videoFaceUrl + ", memo="
                + memo + ", familiar=" + familiar + ", black=" + black
                + ", notLookOther=" + notLookOther + ", notOtherLook="
                + notOtherLook + ", contentsCount=" + contentsCount
                + ", likeContentsCount=" + likeContentsCount + "]";
    }

    @Override
    public String getMemo() {
        // Returns an empty string instead of null, so callers can use the memo without a null
        // check; the parent's getMemo returns its field unchanged.
        return memo==null?"":memo;
    }

    @Override
    public void setMemo(String memo) {
        this.memo = memo;
    }

    @Override
    public int getSex() {
        return sex;
    }

    @Override
    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getFriendsNum() {
        return friendsNum;
    }

    public void setFriendsNum(int friendsNum) {
        this.friendsNum = friendsNum;
    }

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
