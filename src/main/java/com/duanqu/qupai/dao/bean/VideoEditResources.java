package com.duanqu.qupai.dao.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A stored editor resource (music, MV, font, paster) of the videoEditResource table. ID is the server id; the same ID may stand once per resource type, so rows are keyed by their own row id.
 */
@DatabaseTable(tableName = "videoEditResource")
public class VideoEditResources implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Row id of the table; not part of the server data.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private long rowId;


    @DatabaseField(columnName = "ID")
    private long id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "iconUrl")
    private String iconUrl;
    private String iconUrl2;
    @DatabaseField(columnName = "url")
    private String resourceUrl;
    private String resourceAndroidUrl;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "localPath")
    private String localPath;
    @DatabaseField(columnName = "bannerUrl")
    private String bannerUrl;
    @DatabaseField(columnName = "resourceType")
    private int type;
    @DatabaseField(columnName = "category_id")
    private int categoryId;
    @DatabaseField(columnName = "category_name")
    private String categoryName;
    @DatabaseField(columnName = "group_id")
    private int groupId;
    @DatabaseField(columnName = "font_type", defaultValue = "-1")
    private int fontType;
    @DatabaseField(columnName = "mvVersion")
    private int mvVersion;
    @DatabaseField(columnName = "isLocal")
    private int isLocal;
    @DatabaseField(columnName = "isNew")
    private int isNew;
    @DatabaseField(columnName = "isNewRecommend")
    private int isNewRecommend;
    @DatabaseField(columnName = "recommend")
    private int recommend;
    @DatabaseField(columnName = "lock")
    private int lock;
    @DatabaseField(columnName = "status", defaultValue = "-1")
    private int status;
    @DatabaseField(columnName = "downloadTime")
    private long downloadTime;
    @DatabaseField(columnName = "common", defaultValue = "-1")
    private long common;
    @DatabaseField(columnName = "share_icon")
    private String shareIcon;
    @DatabaseField(columnName = "share_title")
    private String shareTitle;
    @DatabaseField(columnName = "share_desc")
    private String shareDesc;
    @DatabaseField(columnName = "share_url")
    private String shareUrl;

    public VideoEditResources() {
    }

    public VideoEditResources(long id, String name, String iconUrl, String resourceUrl, String description,
                              int isNew, int isNewRecommend, int recommend, int lock, String localPath, int mvVersion,
                              int type, int isLocal, int status, long downloadTime, int categoryId, String categoryName,
                              int fontType) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.resourceUrl = resourceUrl;
        this.description = description;
        this.isNew = isNew;
        this.isNewRecommend = isNewRecommend;
        this.recommend = recommend;
        this.lock = lock;
        this.localPath = localPath;
        this.mvVersion = mvVersion;
        this.type = type;
        this.isLocal = isLocal;
        this.status = status;
        this.downloadTime = downloadTime;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.fontType = fontType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl2() {
        return iconUrl2;
    }

    public void setIconUrl2(String iconUrl2) {
        this.iconUrl2 = iconUrl2;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getResourceAndroidUrl() {
        return resourceAndroidUrl;
    }

    public void setResourceAndroidUrl(String resourceAndroidUrl) {
        this.resourceAndroidUrl = resourceAndroidUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public int getMvVersion() {
        return mvVersion;
    }

    public void setMvVersion(int mvVersion) {
        this.mvVersion = mvVersion;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsNewRecommend() {
        return isNewRecommend;
    }

    public void setIsNewRecommend(int isNewRecommend) {
        this.isNewRecommend = isNewRecommend;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public long getCommon() {
        return common;
    }

    public void setCommon(long common) {
        this.common = common;
    }

    public String getShareIcon() {
        return shareIcon;
    }

    public void setShareIcon(String shareIcon) {
        this.shareIcon = shareIcon;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
