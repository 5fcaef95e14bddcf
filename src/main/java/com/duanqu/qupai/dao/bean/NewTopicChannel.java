package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

public class NewTopicChannel implements Serializable {

    private String href;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
