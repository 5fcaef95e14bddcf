/*
 * Plain public-field holder for one topic and the uid, nickname, avatar and gender of a user.
 */
package com.duanqu.qupai.dao.bean;

public class TopicInfo {
    public long id;
    public String topic;
    public String description;
    public long uid;
    public String nickName;
    public String avatar;
    public boolean hotData;
    public int gender;
}
