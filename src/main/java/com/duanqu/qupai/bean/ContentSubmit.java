package com.duanqu.qupai.bean;

import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A video the user published and that waits for or goes through its upload: the files, what the release screen filled in, and the upload state. Kept in the saved upload list until the upload ends.
 */
public class ContentSubmit implements Serializable {

    private String md5;
    private String tempCid;
    private int upload;
    private int type;
    private File video;
    private String videoStr;
    private File thumbnails;
    private String thumbnailsStr;
    private String createtime;
    private String description;
    private String tags;
    private String location;
    private float longitude;
    private float latitude;
    private int playTime;
    private int width;
    private int height;
    private int isPrivate;
    private long activeId;
    private int shareSina;
    private int shareTencent;
    private int shareTencentWeiBo;
    private int shareRenren;
    private String atUserDuanqu;
    private String atUserSina;
    private String atUserTencent;
    private int sendCount;
    private String groupNames;
    private String tiezhiNo;
    private String mvNo;
    private String musicNo;
    private String filterNo;
    private String fontNo;
    private ArrayList<String> ranges;
    /** Who publishes it; its row in the home list shows them until the server has the video. */
    private SubscriberForm author;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getTempCid() {
        return tempCid;
    }

    public void setTempCid(String tempCid) {
        this.tempCid = tempCid;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public File getVideo() {
        return video;
    }

    public void setVideo(File video) {
        this.video = video;
    }

    public String getVideoStr() {
        return videoStr;
    }

    public void setVideoStr(String videoStr) {
        this.videoStr = videoStr;
    }

    public File getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(File thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getThumbnailsStr() {
        return thumbnailsStr;
    }

    public void setThumbnailsStr(String thumbnailsStr) {
        this.thumbnailsStr = thumbnailsStr;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public long getActiveId() {
        return activeId;
    }

    public void setActiveId(long activeId) {
        this.activeId = activeId;
    }

    public int getShareSina() {
        return shareSina;
    }

    public void setShareSina(int shareSina) {
        this.shareSina = shareSina;
    }

    public int getShareTencent() {
        return shareTencent;
    }

    public void setShareTencent(int shareTencent) {
        this.shareTencent = shareTencent;
    }

    public int getShareTencentWeiBo() {
        return shareTencentWeiBo;
    }

    public void setShareTencentWeiBo(int shareTencentWeiBo) {
        this.shareTencentWeiBo = shareTencentWeiBo;
    }

    public int getShareRenren() {
        return shareRenren;
    }

    public void setShareRenren(int shareRenren) {
        this.shareRenren = shareRenren;
    }

    public String getAtUserDuanqu() {
        return atUserDuanqu;
    }

    public void setAtUserDuanqu(String atUserDuanqu) {
        this.atUserDuanqu = atUserDuanqu;
    }

    public String getAtUserSina() {
        return atUserSina;
    }

    public void setAtUserSina(String atUserSina) {
        this.atUserSina = atUserSina;
    }

    public String getAtUserTencent() {
        return atUserTencent;
    }

    public void setAtUserTencent(String atUserTencent) {
        this.atUserTencent = atUserTencent;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public String getGroupNames() {
        return groupNames;
    }

    public void setGroupNames(String groupNames) {
        this.groupNames = groupNames;
    }

    public String getTiezhiNo() {
        return tiezhiNo;
    }

    public void setTiezhiNo(String tiezhiNo) {
        this.tiezhiNo = tiezhiNo;
    }

    public String getMvNo() {
        return mvNo;
    }

    public void setMvNo(String mvNo) {
        this.mvNo = mvNo;
    }

    public String getMusicNo() {
        return musicNo;
    }

    public void setMusicNo(String musicNo) {
        this.musicNo = musicNo;
    }

    public String getFilterNo() {
        return filterNo;
    }

    public void setFilterNo(String filterNo) {
        this.filterNo = filterNo;
    }

    public String getFontNo() {
        return fontNo;
    }

    public void setFontNo(String fontNo) {
        this.fontNo = fontNo;
    }

    public ArrayList<String> getRanges() {
        return ranges;
    }

    public void setRanges(ArrayList<String> ranges) {
        this.ranges = ranges;
    }

    private static final long serialVersionUID = 1L;

    private String fileUri(File file, String path) {
        if (file != null) {
            return "file://" + file.getAbsolutePath();
        }
        return path;
    }

    private long createdAt() {
        try {
            return createtime == null ? System.currentTimeMillis() : Long.parseLong(createtime.trim());
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    /**
     * The feed entry that stands for this video until the server has it; its upload key is the
     * video's md5.
     */
    public SubstanceForm asSubstance() {
        SubstanceForm form = new SubstanceForm();
        form.setUploadKey(md5);
        form.setUpload(upload);
        form.setType(type);
        form.setDescription(description);
        form.setLocation(location);
        form.setIsPrivate(isPrivate);
        // The local file stands for every size of the video until the server has it.
        form.setVideoUrl(fileUri(video, videoStr));
        form.setVideoUrlHD(form.getVideoUrl());
        form.setVideoUrlBig(form.getVideoUrl());
        form.setThumbnailsUrl(fileUri(thumbnails, thumbnailsStr));
        form.setCreateTime(createdAt());
        form.setUploadTime(createdAt());
        form.setSubscriber(author);
        return form;
    }

    /**
     * As asSubstance, with user as its author.
     */
    public SubstanceForm asSubstance(UserForm user) {
        SubstanceForm form = asSubstance();
        if (user != null) {
            form.setSubscriber(subscriber(user));
        }
        return form;
    }

    public void setAuthor(UserForm user) {
        author = user == null ? null : subscriber(user);
    }

    private static SubscriberForm subscriber(UserForm user) {
        SubscriberForm subscriber = new SubscriberForm();
        subscriber.setUid(user.getUid());
        subscriber.setNickName(user.getNickName());
        subscriber.setAvatar(user.getAvatar());
        return subscriber;
    }

    /**
     * The entry of the older timeline that stands for this video until the server has it.
     */
    public ActionForm asActionForm() {
        ContentForm content = new ContentForm();
        content.setDescription(description);
        content.setLocation(location);
        content.setIsPrivate(isPrivate);
        content.setPlayTime(playTime);
        content.setVideoUrl(fileUri(video, videoStr));
        content.setThumbnailsUrl(fileUri(thumbnails, thumbnailsStr));
        content.setCreateTime(createdAt());
        ActionForm action = new ActionForm();
        action.setContent(content);
        action.setUploadKey(md5);
        action.setUpload(upload);
        action.setTime(createdAt());
        return action;
    }
}
