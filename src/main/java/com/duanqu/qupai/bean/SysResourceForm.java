package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * A music or overlay resource of the older download screens.
 */
public class SysResourceForm implements Serializable {

    private long id;
    private int resourceType;
    private String resourceName;
    private String description;
    private String resourceIconUrl;
    private String iconWithoutNameUrl;
    private String resourceMusicUrl;
    private int isNew;
    private int recommend;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResourceIconUrl() {
        return resourceIconUrl;
    }

    public void setResourceIconUrl(String resourceIconUrl) {
        this.resourceIconUrl = resourceIconUrl;
    }

    public String getIconWithoutNameUrl() {
        return iconWithoutNameUrl;
    }

    public void setIconWithoutNameUrl(String iconWithoutNameUrl) {
        this.iconWithoutNameUrl = iconWithoutNameUrl;
    }

    public String getResourceMusicUrl() {
        return resourceMusicUrl;
    }

    public void setResourceMusicUrl(String resourceMusicUrl) {
        this.resourceMusicUrl = resourceMusicUrl;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }
}
