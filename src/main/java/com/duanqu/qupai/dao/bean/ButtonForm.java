package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * The action button of a feed entry: its kind, label, link and extra mark.
 */
public class ButtonForm implements Serializable {

    private int type;
    private String text;
    private String url;
    private String mark;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
