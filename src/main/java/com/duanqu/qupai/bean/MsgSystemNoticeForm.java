/*
 * Serializable system notice record: an unread flag, a creation time, and three Object-typed
 * fields for title, text and jump target. Because those three are Object, callers must check or
 * cast what they get back; nothing here constrains the type.
 */
package com.duanqu.qupai.bean;

import java.io.Serializable;

/**
 * 系统通知消息
 */
public class MsgSystemNoticeForm implements Serializable{

    private boolean unRead;
    private Object title;
    private Object noticeText;
    private Object jumpUrl;
    private long createTime;

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    public void setTitle(Object title) {
        this.title = title;
    }

    public void setNoticeText(Object noticeText) {
        this.noticeText = noticeText;
    }

    public void setJumpUrl(Object jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * createTime is a long stored as given, defaulting to 0.
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Object getTitle() {
        return title;
    }

    public Object getNoticeText() {
        return noticeText;
    }

    public Object getJumpUrl() {
        return jumpUrl;
    }

    public long getCreateTime() {
        return createTime;
    }
}
