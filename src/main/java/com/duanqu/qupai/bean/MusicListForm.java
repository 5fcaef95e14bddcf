package com.duanqu.qupai.bean;

import java.io.Serializable;
import java.util.List;

public class MusicListForm implements Serializable {

    private int id;
    private String name;
    private int total;
    private List<MusicItemForm> musicList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<MusicItemForm> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<MusicItemForm> musicList) {
        this.musicList = musicList;
    }
}
