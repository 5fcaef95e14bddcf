package com.duanqu.qupai.dao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One comment of a video, with the replies under it when it is a root comment.
 */
public class CommentForm implements Serializable {

    private long id;
    private long rootId;
    private int commentType;
    private SubscriberForm user;
    private SubscriberForm replyUser;
    private String commentText;
    private long createTime;
    private boolean showTimeline;
    private List<CommentForm> replyComments;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRootId() {
        return rootId;
    }

    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public SubscriberForm getUser() {
        return user;
    }

    public void setUser(SubscriberForm user) {
        this.user = user;
    }

    public SubscriberForm getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(SubscriberForm replyUser) {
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

    public boolean isShowTimeline() {
        return showTimeline;
    }

    public void setShowTimeline(boolean showTimeline) {
        this.showTimeline = showTimeline;
    }

    public List<CommentForm> getReplyComments() {
        return replyComments;
    }

    public void setReplyComments(List<CommentForm> replyComments) {
        this.replyComments = replyComments;
    }
}
