package com.duanqu.qupai.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.Date;

/**
 * A user the signed-in user lately mentioned or messaged (table at_friend), from this app or a third-party platform.
 */
@DatabaseTable(tableName = "at_friend")
public class AtFriendForm implements Serializable {


    @DatabaseField(generatedId = true, columnName = "id")
    private long id;
    @DatabaseField(columnName = "userId")
    private Long userId;
    @DatabaseField(columnName = "type")
    private int type;
    @DatabaseField(columnName = "atType")
    private String atType;
    @DatabaseField(columnName = "uid")
    private long uid;
    @DatabaseField(columnName = "nickName")
    private String nickName;
    @DatabaseField(columnName = "avatar")
    private String avatar;
    @DatabaseField(columnName = "memo")
    private String memo;
    @DatabaseField(columnName = "sex")
    private int sex;
    @DatabaseField(columnName = "openUserId")
    private String openUserId;
    @DatabaseField(columnName = "openUserName")
    private String openUserName;
    @DatabaseField(columnName = "openNickName")
    private String openNickName;
    @DatabaseField(columnName = "time")
    private Date time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAtType() {
        return atType;
    }

    public void setAtType(String atType) {
        this.atType = atType;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getOpenUserId() {
        return openUserId;
    }

    public void setOpenUserId(String openUserId) {
        this.openUserId = openUserId;
    }

    public String getOpenUserName() {
        return openUserName;
    }

    public void setOpenUserName(String openUserName) {
        this.openUserName = openUserName;
    }

    public String getOpenNickName() {
        return openNickName;
    }

    public void setOpenNickName(String openNickName) {
        this.openNickName = openNickName;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
