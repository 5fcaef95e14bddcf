package com.duanqu.qupai.dao.bean.mqtt;

/**
 * Data of a comment message (type 0).
 */
public class MqttCommentForm {

    private MqttUserForm sender;
    private String commentTxt;

    public MqttUserForm getSender() {
        return sender;
    }

    public void setSender(MqttUserForm sender) {
        this.sender = sender;
    }

    public String getCommentTxt() {
        return commentTxt;
    }

    public void setCommentTxt(String commentTxt) {
        this.commentTxt = commentTxt;
    }
}
