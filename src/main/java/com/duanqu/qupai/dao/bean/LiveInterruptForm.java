/*
 * Holds two NewLiveForm values, one under trailer and one under online, each with its own
 * accessors.
 */
package com.duanqu.qupai.dao.bean;

public class LiveInterruptForm {
    private NewLiveForm trailer;
    private NewLiveForm online;

    public NewLiveForm getTrailer() {
        return trailer;
    }

    public void setTrailer(NewLiveForm trailer) {
        this.trailer = trailer;
    }

    public NewLiveForm getOnline() {
        return online;
    }

    public void setOnline(NewLiveForm online) {
        this.online = online;
    }
}
