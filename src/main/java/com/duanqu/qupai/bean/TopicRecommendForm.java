package com.duanqu.qupai.bean;

import java.io.Serializable;

public class TopicRecommendForm implements Serializable {

    private String topic;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
