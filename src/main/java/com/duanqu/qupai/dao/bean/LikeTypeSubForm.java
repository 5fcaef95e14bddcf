/*
 * Pairs a subscriber with an integer like type and defines equality on that pair, so instances can
 * serve as set members or map keys.
 */
package com.duanqu.qupai.dao.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * 点赞关注对象
 */
public class LikeTypeSubForm implements Serializable {
    private SubscriberForm subscriber;
    /**
     * 点赞关注类型
     */
    private int likeType;

    public SubscriberForm getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(SubscriberForm subscriber) {
        this.subscriber = subscriber;
    }

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    /**
     * Two forms are equal when their subscribers' uid values match under == and their like types
     * match. Any other object, including null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof  LikeTypeSubForm){
            LikeTypeSubForm likeForm=(LikeTypeSubForm)o;
            int likeType=likeForm.getLikeType();
            SubscriberForm user=likeForm.getSubscriber();
            if(user.getUid()==this.subscriber.getUid()&&this.likeType==likeType)
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Computes 31 times the uid hash plus likeType, using the same two values as equals; for
     * example, a uid hashing to 5 with likeType 2 gives 157.
     */
    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(this.subscriber.getUid()) + this.likeType;
    }
}
