package com.duanqu.qupai.bean;

import java.io.Serializable;

public class EmotionBean implements Serializable {

    private String phrase;
    private String imageName;
    private String url;

    public String getPhrase() {
        return phrase;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
