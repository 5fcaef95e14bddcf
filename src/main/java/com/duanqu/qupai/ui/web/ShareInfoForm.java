package com.duanqu.qupai.ui.web;

import java.io.Serializable;

/**
 * What a web page offers to share: text, link and picture.
 */
public class ShareInfoForm implements Serializable {

    private String description;
    private String shareUrl;
    private String imageUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
