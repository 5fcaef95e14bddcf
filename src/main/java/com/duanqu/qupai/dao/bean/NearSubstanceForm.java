package com.duanqu.qupai.dao.bean;

import com.duanqu.qupai.bean.SimpleContentForm;
import java.io.Serializable;
import java.util.List;

public class NearSubstanceForm implements Serializable {

    private SubscriberForm subscriber;
    private List<SimpleContentForm> contents;
    private Long time;
    private int distance;

    public SubscriberForm getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(SubscriberForm subscriber) {
        this.subscriber = subscriber;
    }

    public List<SimpleContentForm> getContents() {
        return contents;
    }

    public void setContents(List<SimpleContentForm> contents) {
        this.contents = contents;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
