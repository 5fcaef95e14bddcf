package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * The splash picture and its version.
 */
public class LoadPicForm implements Serializable {

    private long version;
    private String url;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
