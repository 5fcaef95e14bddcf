package com.duanqu.qupai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A comment of the older detail page; its users are full UserForms.
 */
public class CommentForm implements Serializable {

    private long id;
    private UserForm user;
    private UserForm replyUser;
    private String commentText;
    private long createTime;
    private List<CommentForm> replyComments;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserForm getUser() {
        return user;
    }

    public void setUser(UserForm user) {
        this.user = user;
    }

    public UserForm getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(UserForm replyUser) {
        this.replyUser = replyUser;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public List<CommentForm> getReplyComments() {
        return replyComments;
    }

    public void setReplyComments(List<CommentForm> replyComments) {
        this.replyComments = replyComments;
    }
}
