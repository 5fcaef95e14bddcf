package com.duanqu.qupai.dao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the older home feed and how many entries stay hidden until unlocked.
 */
public class HomeForm implements Serializable {

    private List<SubstanceForm> list;
    private boolean unlock;
    private int hideCount;

    public List<SubstanceForm> getList() {
        return list;
    }

    public void setList(List<SubstanceForm> list) {
        this.list = list;
    }

    public boolean isUnlock() {
        return unlock;
    }

    public void setUnlock(boolean unlock) {
        this.unlock = unlock;
    }

    public int getHideCount() {
        return hideCount;
    }

    public void setHideCount(int hideCount) {
        this.hideCount = hideCount;
    }
}
