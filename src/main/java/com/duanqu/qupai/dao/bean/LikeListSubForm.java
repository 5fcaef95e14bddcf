package com.duanqu.qupai.dao.bean;

import java.io.Serializable;
import java.util.List;

public class LikeListSubForm implements Serializable {

    private int cursor;
    private List<LikeTypeSubForm> data;

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public List<LikeTypeSubForm> getData() {
        return data;
    }

    public void setData(List<LikeTypeSubForm> data) {
        this.data = data;
    }
}
