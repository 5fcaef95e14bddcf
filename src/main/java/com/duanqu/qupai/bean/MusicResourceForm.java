package com.duanqu.qupai.bean;

import java.io.Serializable;
import java.util.List;

public class MusicResourceForm implements Serializable {

    private long categoryId;
    private String categoryName;
    private List<MusicItemForm> musicList;

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<MusicItemForm> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<MusicItemForm> musicList) {
        this.musicList = musicList;
    }
}
