package com.duanqu.qupai.utils.update;

import java.io.Serializable;

/**
 * The newest app version the server offers: its name, what changed, and whether updating is required (isForce 1).
 */
public class AndroidVersionModel implements Serializable {

    private String versionId;
    private String versionExplain;
    private int isForce;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionExplain() {
        return versionExplain;
    }

    public void setVersionExplain(String versionExplain) {
        this.versionExplain = versionExplain;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }
}
