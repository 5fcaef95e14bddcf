package com.duanqu.qupai.bean;

import java.io.Serializable;
import java.util.List;

public class ChannelForm implements Serializable {

    private List<TagHotModel> channels;
    private List<String> tags;

    public List<TagHotModel> getChannels() {
        return channels;
    }

    public void setChannels(List<TagHotModel> channels) {
        this.channels = channels;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
