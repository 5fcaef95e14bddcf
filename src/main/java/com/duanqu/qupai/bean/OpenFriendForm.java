package com.duanqu.qupai.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A third-party contact of the user (table open_friends), matched or not with a user of this app.
 */
@DatabaseTable(tableName = "open_friends")
public class OpenFriendForm implements Serializable {

    /**
     * Row key: the platform type and the platform user id, so a later sync of the same contact
     * replaces its row.
     */
    @DatabaseField(id = true, columnName = "key")
    private String key;


    @DatabaseField(columnName = "id")
    private long id;
    @DatabaseField(columnName = "uid")
    private long uid;
    @DatabaseField(columnName = "opentype")
    private int openType;
    @DatabaseField(columnName = "openUserId")
    private String openUserId;
    @DatabaseField(columnName = "openUserName")
    private String openUserName;
    @DatabaseField(columnName = "openNickName")
    private String openNickName;
    @DatabaseField(columnName = "nickName")
    private String nickName;
    @DatabaseField(columnName = "screenname")
    private String screenName;
    @DatabaseField(columnName = "avatarUrl")
    private String avatarUrl;
    @DatabaseField(columnName = "signature")
    private String signature;
    @DatabaseField(columnName = "pinyin")
    private String pinyin;
    @DatabaseField(columnName = "relation")
    private int relation;
    @DatabaseField(columnName = "matchedUid")
    private long matchedUid;
    @DatabaseField(columnName = "isMatched")
    private int isMatched;
    @DatabaseField(columnName = "friendType")
    private int friendType;
    @DatabaseField(columnName = "isNew")
    private int isNew;
    @DatabaseField(columnName = "time")
    private long time;
    @DatabaseField(columnName = "isTalent")
    private int isTalent;
    @DatabaseField(columnName = "talentDesc")
    private String talentDesc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
        key = openType + ":" + openUserId;
    }

    public String getOpenUserId() {
        return openUserId;
    }

    public void setOpenUserId(String openUserId) {
        this.openUserId = openUserId;
        key = openType + ":" + openUserId;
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public long getMatchedUid() {
        return matchedUid;
    }

    public void setMatchedUid(long matchedUid) {
        this.matchedUid = matchedUid;
    }

    public int getIsMatched() {
        return isMatched;
    }

    public void setIsMatched(int isMatched) {
        this.isMatched = isMatched;
    }

    public int getFriendType() {
        return friendType;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsTalent() {
        return isTalent;
    }

    public void setIsTalent(int isTalent) {
        this.isTalent = isTalent;
    }

    public String getTalentDesc() {
        return talentDesc;
    }

    public void setTalentDesc(String talentDesc) {
        this.talentDesc = talentDesc;
    }

    public boolean isMatched() {
        return isMatched == 1;
    }
}
