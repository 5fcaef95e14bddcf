package com.duanqu.qupai.bean;

import java.io.Serializable;

public class IMVItemForm implements Serializable {

    private long id;
    private String name;
    private String description;
    private String thumbnailsUrl;
    private String mvUrl;
    private int mvVersion;
    private int isNew;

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

    public String getMvUrl() {
        return mvUrl;
    }

    public void setMvUrl(String mvUrl) {
        this.mvUrl = mvUrl;
    }

    public int getMvVersion() {
        return mvVersion;
    }

    public void setMvVersion(int mvVersion) {
        this.mvVersion = mvVersion;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
