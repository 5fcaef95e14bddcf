/*
 * Groups a list of IndexNearUserForm entries with a SubscriberForm and a ButtonForm, each behind a
 * getter and setter.
 */
package com.duanqu.qupai.dao.bean;

import java.util.List;

/**
 * Does not implement Serializable, so Java object streams cannot write it.
 */
public class IndexNearForm {

    private List<IndexNearUserForm> list;
    private SubscriberForm subscriber;
    private ButtonForm button;
    public List<IndexNearUserForm> getList() {
        return list;
    }

    public void setList(List<IndexNearUserForm> list) {
        this.list = list;
    }

    public SubscriberForm getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(SubscriberForm subscriber) {
        this.subscriber = subscriber;
    }

    public ButtonForm getButton() {
        return button;
    }

    public void setButton(ButtonForm button) {
        this.button = button;
    }
}
