package com.duanqu.qupai.bean;

import com.duanqu.qupai.dao.bean.SimpleUserForm;
import java.io.Serializable;
import java.util.List;

/**
 * A video of the older timeline with its counters and the user's own like and forward state.
 */
public class ContentForm implements Serializable {

    private long cid;
    private SimpleUserForm user;
    private String description;
    private String thumbnailsUrl;
    private String videoUrl;
    private String videoUrlBig;
    private String shareUrl;
    private String location;
    private int playTime;
    private int showTimes;
    private int likeNum;
    private int forwardNum;
    private int commentNum;
    private int sendCount;
    private int isPrivate;
    private int cStatus;
    private int recommend;
    private long createTime;
    private boolean like;
    private boolean forward;
    private List<SimpleUserForm> optUsers;
    private List<SimpleUserForm> atUsers;

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public SimpleUserForm getUser() {
        return user;
    }

    public void setUser(SimpleUserForm user) {
        this.user = user;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailsUrl() {
        return thumbnailsUrl;
    }

    public void setThumbnailsUrl(String thumbnailsUrl) {
        this.thumbnailsUrl = thumbnailsUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrlBig() {
        return videoUrlBig;
    }

    public void setVideoUrlBig(String videoUrlBig) {
        this.videoUrlBig = videoUrlBig;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getForwardNum() {
        return forwardNum;
    }

    public void setForwardNum(int forwardNum) {
        this.forwardNum = forwardNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getcStatus() {
        return cStatus;
    }

    public void setCStatus(int cStatus) {
        this.cStatus = cStatus;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isForward() {
        return forward;
    }

    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public List<SimpleUserForm> getOptUsers() {
        return optUsers;
    }

    public void setOptUsers(List<SimpleUserForm> optUsers) {
        this.optUsers = optUsers;
    }

    public List<SimpleUserForm> getAtUsers() {
        return atUsers;
    }

    public void setAtUsers(List<SimpleUserForm> atUsers) {
        this.atUsers = atUsers;
    }

    public int getCStatus() {
        return cStatus;
    }
}
