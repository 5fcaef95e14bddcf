/*
 * Carries the friends a client may @, split by source into three lists typed as List<Object>. Each
 * list starts empty, so readers get an empty list rather than null until a setter replaces it.
 */
package com.duanqu.qupai.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用:客户端从服务器拿到的可以@的好友
 */
public class AtFriendListFrom {
    public List<Object> sinaMatch = new ArrayList<>();//新浪非趣拍的好友
    public List<Object> txMatch = new ArrayList<>();//腾讯非趣拍的好友
    public List<Object> qupaiMatch = new ArrayList<>();//趣拍好友

    public List<Object> getSinaMatch() {
        return sinaMatch;
    }

    public void setSinaMatch(List<Object> sinaMatch) {
        this.sinaMatch = sinaMatch;
    }

    public List<Object> getTxMatch() {
        return txMatch;
    }

    public void setTxMatch(List<Object> txMatch) {
        this.txMatch = txMatch;
    }

    public List<Object> getQupaiMatch() {
        return qupaiMatch;
    }

    /**
     * Each setter swaps the whole list reference, so a null argument leaves that getter returning
     * null.
     */
    public void setQupaiMatch(List<Object> qupaiMatch) {
        this.qupaiMatch = qupaiMatch;
    }
}
