package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

public class FunnnyUserContentForm implements Serializable {

    private long cid;
    private String description;
    private String thumbnailsUrl;

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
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
}
