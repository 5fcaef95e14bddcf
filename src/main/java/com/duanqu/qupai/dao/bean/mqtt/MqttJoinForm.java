package com.duanqu.qupai.dao.bean.mqtt;

/**
 * Data of a join message (type 2): who came in and how many watch now.
 */
public class MqttJoinForm {

    private MqttUserForm user;
    private int viewerNum;

    public MqttUserForm getUser() {
        return user;
    }

    public void setUser(MqttUserForm user) {
        this.user = user;
    }

    public int getViewerNum() {
        return viewerNum;
    }

    public void setViewerNum(int viewerNum) {
        this.viewerNum = viewerNum;
    }
}
