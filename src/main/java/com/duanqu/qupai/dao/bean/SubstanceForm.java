package com.duanqu.qupai.dao.bean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * One video of the feeds with its author, counters and the viewer's like. Changes of the like type, the like count and the comment count are told to listeners of "like", "likeNumber" and "commentNumber".
 */
public class SubstanceForm implements Serializable {

    private long cid;
    private int type;
    private SubscriberForm subscriber;
    private String description;
    private String location;
    private String thumbnailsUrl;
    private String videoUrl;
    private String videoUrlHD;
    private String videoUrlBig;
    private String shareUrl;
    private int bgColor;
    private int fontColor;
    private ButtonForm button;
    private int commentNum;
    private int likeNum;
    private int likeType;
    private boolean like;
    private boolean vague;
    private int isPrivate;
    private int recommend;
    private int cStatus;
    private long createTime;
    private long uploadTime;
    private int upload;
    private String uploadKey;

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

    public SubscriberForm getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(SubscriberForm subscriber) {
        this.subscriber = subscriber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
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

    public String getVideoUrlHD() {
        return videoUrlHD;
    }

    public void setVideoUrlHD(String videoUrlHD) {
        this.videoUrlHD = videoUrlHD;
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

    public ButtonForm getButton() {
        return button;
    }

    public void setButton(ButtonForm button) {
        this.button = button;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        int old = this.commentNum;
        this.commentNum = commentNum;
        pcs().firePropertyChange(COMMENT_NUMBER, old, commentNum);
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        int old = this.likeNum;
        this.likeNum = likeNum;
        pcs().firePropertyChange(LIKE_NUMBER, old, likeNum);
    }

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        int old = this.likeType;
        this.likeType = likeType;
        pcs().firePropertyChange(LIKE, old, likeType);
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isVague() {
        return vague;
    }

    public void setVague(boolean vague) {
        this.vague = vague;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getcStatus() {
        return cStatus;
    }

    public void setcStatus(int cStatus) {
        this.cStatus = cStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    private static final long serialVersionUID = 1L;

    public static final String LIKE = "like";
    public static final String LIKE_NUMBER = "likeNumber";
    public static final String COMMENT_NUMBER = "commentNumber";

    private transient PropertyChangeSupport pcs;

    private PropertyChangeSupport pcs() {
        if (pcs == null) {
            pcs = new PropertyChangeSupport(this);
        }
        return pcs;
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        pcs().addPropertyChangeListener(propertyName, l);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        pcs().removePropertyChangeListener(propertyName, l);
    }

    /**
     * Two entries are the same video when their cids match; an upload not yet on the server is
     * matched by its upload key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubstanceForm)) return false;
        SubstanceForm other = (SubstanceForm) o;
        if (uploadKey != null || other.uploadKey != null) {
            return uploadKey != null && uploadKey.equals(other.uploadKey);
        }
        return cid == other.cid;
    }

    @Override
    public int hashCode() {
        return uploadKey != null ? uploadKey.hashCode() : (int) (cid ^ (cid >>> 32));
    }

    @Override
    public String toString() {
        return "SubstanceForm{cid=" + cid + ", type=" + type + ", description=" + description + ", videoUrl=" + videoUrl
                + ", likeNum=" + likeNum + ", commentNum=" + commentNum + ", upload=" + upload + ", uploadKey=" + uploadKey + "}";
    }
}
