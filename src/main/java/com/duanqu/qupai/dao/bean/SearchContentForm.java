/*
 * Mutable holder for one item: a long id, a description, a thumbnail and three video addresses,
 * two colour ints, a key, a share address, a title, like and comment counters and a like type.
 * Every field has a plain getter and setter, listed alphabetically rather than in declaration
 * order, and no setter validates its input.
 */
package com.duanqu.qupai.dao.bean;

/**
 * 搜索话题对象
 */
public class SearchContentForm {
    /**
     * As a long, cid can hold ids beyond the int range.
     */
    private long cid;
    private String description;
    private String thumbnailsUrl;
    private String videoUrl;
    private String videoUrlHD;
    private String videoUrlBig;
    /**
     * Colours are kept as raw ints with no conversion here, so whatever packing the source uses
     * passes through unchanged.
     */
    private int bgColor;
    private int fontColor;
    private String key;
    private String shareUrl;
    private String title;
    /**
     * The counters and likeType are primitive ints, so they read as 0 when unset and take any
     * value, negatives included, without a range check.
     */
    private int likeNum;
    private int commentNum;
    private int likeType;

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getThumbnailsUrl() {
        return thumbnailsUrl;
    }

    public void setThumbnailsUrl(String thumbnailsUrl) {
        this.thumbnailsUrl = thumbnailsUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

}
