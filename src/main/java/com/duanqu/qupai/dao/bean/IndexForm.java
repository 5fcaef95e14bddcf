package com.duanqu.qupai.dao.bean;

import java.io.Serializable;

/**
 * One entry of the home feed: its kind and the video it carries.
 */
public class IndexForm implements Serializable {

    private int type;
    private SubstanceForm data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SubstanceForm getData() {
        return data;
    }

    public void setData(SubstanceForm data) {
        this.data = data;
    }
}
