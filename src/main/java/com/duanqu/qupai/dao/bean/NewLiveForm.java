package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * One live show: its anchor, state, counters, the stream URLs and the chat broker address.
 */
public class NewLiveForm implements Serializable {

    private long id;
    private SubscriberForm anchor;
    private int status;
    private String topic;
    private String liveDesc;
    private String location;
    private String thumbnailUrl;
    private String shareUrl;
    private String styleKey;
    private long beginTime;
    private int likeNum;
    private int viewerNum;
    private int commentNum;
    private int wantUserNum;
    private boolean want;
    private String playUrlRtmp;
    private String pushUrlRtmp;
    private String ip;
    private int port;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SubscriberForm getAnchor() {
        return anchor;
    }

    public void setAnchor(SubscriberForm anchor) {
        this.anchor = anchor;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getLiveDesc() {
        return liveDesc;
    }

    public void setLiveDesc(String liveDesc) {
        this.liveDesc = liveDesc;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getStyleKey() {
        return styleKey;
    }

    public void setStyleKey(String styleKey) {
        this.styleKey = styleKey;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getViewerNum() {
        return viewerNum;
    }

    public void setViewerNum(int viewerNum) {
        this.viewerNum = viewerNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getWantUserNum() {
        return wantUserNum;
    }

    public void setWantUserNum(int wantUserNum) {
        this.wantUserNum = wantUserNum;
    }

    public boolean isWant() {
        return want;
    }

    public void setWant(boolean want) {
        this.want = want;
    }

    public String getPlayUrlRtmp() {
        return playUrlRtmp;
    }

    public void setPlayUrlRtmp(String playUrlRtmp) {
        this.playUrlRtmp = playUrlRtmp;
    }

    public String getPushUrlRtmp() {
        return pushUrlRtmp;
    }

    public void setPushUrlRtmp(String pushUrlRtmp) {
        this.pushUrlRtmp = pushUrlRtmp;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    private static final long serialVersionUID = 1L;
}
