package com.duanqu.qupai.bean;

import java.io.Serializable;

public class SubjectForm implements Serializable {

    private String title;
    private String imgUrl;
    private String explainUrl;
    private String innerParam;
    private int isOngoing;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getExplainUrl() {
        return explainUrl;
    }

    public void setExplainUrl(String explainUrl) {
        this.explainUrl = explainUrl;
    }

    public String getInnerParam() {
        return innerParam;
    }

    public void setInnerParam(String innerParam) {
        this.innerParam = innerParam;
    }

    public int getIsOngoing() {
        return isOngoing;
    }

    public void setIsOngoing(int isOngoing) {
        this.isOngoing = isOngoing;
    }
}
