/*
 * Plain Serializable container pairing a ButtonForm and a SubscriberForm with a list of
 * FunnnyUserContentForm items.
 */
package com.duanqu.qupai.dao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape and any field
 * change alters it.
 */
public class IndexFunnyForm implements Serializable {
    private ButtonForm button;
    private SubscriberForm subscriber;
    private List<FunnnyUserContentForm> list;

    public ButtonForm getButton() {
        return button;
    }

    public void setButton(ButtonForm button) {
        this.button = button;
    }

    public SubscriberForm getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(SubscriberForm subscriber) {
        this.subscriber = subscriber;
    }

    public List<FunnnyUserContentForm> getList() {
        return list;
    }

    public void setList(List<FunnnyUserContentForm> list) {
        this.list = list;
    }
}
