package com.duanqu.qupai.dao.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

/**
 * A paster category of the diy_category table, with the pasters the server lists under it.
 */
@DatabaseTable(tableName = "diy_category")
public class DIYOverlayCategory implements Serializable {
    private static final long serialVersionUID = 1L;


    @DatabaseField(id = true, columnName = "ID")
    private int id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "iconUrl")
    private String categoryIconUrl;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "example")
    private String example;
    @DatabaseField(columnName = "isLocked")
    private int isLock;
    @DatabaseField(columnName = "priority")
    private int priority;
    @DatabaseField(columnName = "ranking")
    private int ranking;
    @DatabaseField(columnName = "isNewRecommend")
    private int isNewRecommend;
    @DatabaseField(columnName = "status")
    private int status;
    @DatabaseField(columnName = "isNew")
    private int isNew;
    @DatabaseField(columnName = "isLocal")
    private int isLocal;
    @DatabaseField(columnName = "recommend")
    private int recommend;
    @DatabaseField(columnName = "downloadTime")
    private long downloadTime;
    @DatabaseField(columnName = "share_icon")
    private String shareIcon;
    @DatabaseField(columnName = "share_title")
    private String shareTitle;
    @DatabaseField(columnName = "share_desc")
    private String shareDesc;
    @DatabaseField(columnName = "share_url")
    private String shareUrl;
    private List<VideoEditResources> pasterForms;

    public DIYOverlayCategory() {
    }

    public DIYOverlayCategory(int id, String name, String categoryIconUrl, int priority, int isLock, int isNewRecommend,
                              String description, int status, int isNew, String example, int isLocal, int recommend) {
        this.id = id;
        this.name = name;
        this.categoryIconUrl = categoryIconUrl;
        this.priority = priority;
        this.isLock = isLock;
        this.isNewRecommend = isNewRecommend;
        this.description = description;
        this.status = status;
        this.isNew = isNew;
        this.example = example;
        this.isLocal = isLocal;
        this.recommend = recommend;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryIconUrl() {
        return categoryIconUrl;
    }

    public void setCategoryIconUrl(String categoryIconUrl) {
        this.categoryIconUrl = categoryIconUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public int getIsLock() {
        return isLock;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public int getIsNewRecommend() {
        return isNewRecommend;
    }

    public void setIsNewRecommend(int isNewRecommend) {
        this.isNewRecommend = isNewRecommend;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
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

    public List<VideoEditResources> getPasterForms() {
        return pasterForms;
    }

    public void setPasterForms(List<VideoEditResources> pasterForms) {
        this.pasterForms = pasterForms;
    }
}
