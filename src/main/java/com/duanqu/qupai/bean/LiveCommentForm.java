package com.duanqu.qupai.bean;

/**
 * One comment line shown over a live stream.
 */
public class LiveCommentForm {

    private long senderId;
    private String nickname;
    private String avatar;
    private String comment;
    private int textColor;
    private int visibility;
    private float initAlpha;
    private long duration;

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public float getInitAlpha() {
        return initAlpha;
    }

    public void setInitAlpha(float initAlpha) {
        this.initAlpha = initAlpha;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
