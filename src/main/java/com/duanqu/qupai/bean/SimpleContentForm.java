package com.duanqu.qupai.bean;

import java.io.Serializable;

public class SimpleContentForm implements Serializable {

    private long cid;
    private int type;
    private String description;
    private String thumbnailsUrl;
    private String videoUrl;
    private String videoUrlBig;
    private String videoUrlHD;
    private String shareUrl;
    private int bgColor;
    private int fontColor;
    private int likeNum;
    private int likeType;
    private int commentNum;

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getVideoUrlHD() {
        return videoUrlHD;
    }

    public void setVideoUrlHD(String videoUrlHD) {
        this.videoUrlHD = videoUrlHD;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }
}
