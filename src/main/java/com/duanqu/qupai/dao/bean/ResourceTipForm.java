package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * The version of the resource notice.
 */
public class ResourceTipForm implements Serializable {

    private long version;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
