package com.duanqu.qupai.bean;

import com.duanqu.qupai.dao.bean.SimpleUserForm;
import java.io.Serializable;

/**
 * One timeline entry of the older screens: a video and what a user did with it.
 */
public class ActionForm implements Serializable {

    private ContentForm content;
    private SimpleUserForm actionUser;
    private SimpleUserForm revActionUser;
    private int actionType;
    private long time;
    private int upload;
    private String uploadKey;

    public ContentForm getContent() {
        return content;
    }

    public void setContent(ContentForm content) {
        this.content = content;
    }

    public SimpleUserForm getActionUser() {
        return actionUser;
    }

    public void setActionUser(SimpleUserForm actionUser) {
        this.actionUser = actionUser;
    }

    public SimpleUserForm getRevActionUser() {
        return revActionUser;
    }

    public void setRevActionUser(SimpleUserForm revActionUser) {
        this.revActionUser = revActionUser;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUpload() {
        return upload;
    }

    public void setUpload(int upload) {
        this.upload = upload;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    /**
     * Entries are the same when they show the same video, or the same pending upload.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ActionForm)) return false;
        ActionForm other = (ActionForm) o;
        if (uploadKey != null || other.uploadKey != null) {
            return uploadKey != null && uploadKey.equals(other.uploadKey);
        }
        return content != null && other.content != null && content.getCid() == other.content.getCid();
    }

    @Override
    public int hashCode() {
        return uploadKey != null ? uploadKey.hashCode() : (content == null ? 0 : (int) content.getCid());
    }
}
