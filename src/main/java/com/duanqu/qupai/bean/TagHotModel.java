package com.duanqu.qupai.bean;

import java.io.Serializable;

public class TagHotModel implements Serializable {

    private String tagText;
    private String imageUrl;

    public String getTagText() {
        return tagText;
    }

    public void setTagText(String tagText) {
        this.tagText = tagText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
