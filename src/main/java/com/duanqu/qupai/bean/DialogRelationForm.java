package com.duanqu.qupai.bean;

import com.duanqu.qupai.dao.bean.SubscriberForm;
import java.io.Serializable;

public class DialogRelationForm implements Serializable {

    private SubscriberForm user;
    private String lastMessage;
    private int newNum;
    private long time;

    public SubscriberForm getUser() {
        return user;
    }

    public void setUser(SubscriberForm user) {
        this.user = user;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getNewNum() {
        return newNum;
    }

    public void setNewNum(int newNum) {
        this.newNum = newNum;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
