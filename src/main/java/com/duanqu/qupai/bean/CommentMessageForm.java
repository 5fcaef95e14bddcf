package com.duanqu.qupai.bean;

import com.duanqu.qupai.dao.bean.SimpleUserForm;
import java.io.Serializable;

public class CommentMessageForm implements Serializable {

    private ActionForm action;
    private SimpleUserForm user;
    private long commentId;
    private String memo;
    private String commentText;
    private int type;
    private long time;
    private int isNew;

    public ActionForm getAction() {
        return action;
    }

    public void setAction(ActionForm action) {
        this.action = action;
    }

    public SimpleUserForm getUser() {
        return user;
    }

    public void setUser(SimpleUserForm user) {
        this.user = user;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }
}
