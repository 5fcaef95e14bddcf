/*
 * Serializable pair of a SubscriberForm and a SimpleContentForm with plain accessors.
 */
package com.duanqu.qupai.dao.bean;

import com.duanqu.qupai.bean.SimpleContentForm;

import java.io.Serializable;

/**
 * 附近视频故事对象
 */
public class NearByHomeForm implements Serializable{
    private static final long serialVersionUID = 3951072556523414141L;

    /** 发布用户 */
    SubscriberForm user;
    /** 视频对象基本属性 */
    SimpleContentForm content;

    public SubscriberForm getUser() {
        return user;
    }

    public void setUser(SubscriberForm user) {
        this.user = user;
    }

    public SimpleContentForm getContent() {
        return content;
    }

    public void setContent(SimpleContentForm content) {
        this.content = content;
    }
}
