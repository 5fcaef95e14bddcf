/*
 * Holds one batch of live room bullet comments as a list of TanMuBean, with an int cursor kept
 * alongside it. The list is null until it is set.
 */
package com.duanqu.qupai.bean;

import com.duanqu.qupai.ui.home.TanMuBean;

import java.util.List;

/**
 * 直播间的弹幕数据
 */
public class TanMuDataForm {
    private List<TanMuBean> tanMuList;
    private int cursor;

    public List<TanMuBean> getTanMuList() {
        return tanMuList;
    }

    public void setTanMuList(List<TanMuBean> tanMuList) {
        this.tanMuList = tanMuList;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }
}
