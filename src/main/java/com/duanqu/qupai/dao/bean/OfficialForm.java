package com.duanqu.qupai.dao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The official accounts every user has as friends, and their version.
 */
public class OfficialForm implements Serializable {

    private long version;
    private List<FamiliarForm> user;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public List<FamiliarForm> getUser() {
        return user;
    }

    public void setUser(List<FamiliarForm> user) {
        this.user = user;
    }
}
