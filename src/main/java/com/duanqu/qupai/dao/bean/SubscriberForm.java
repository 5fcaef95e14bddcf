/*
 * Maps a friend entry to the ORMLite table "friends", with column names kept in public constants
 * that the field annotations reference. The "key" string is the table's id column, while equality
 * and hashing use only uid, so two objects with different keys but the same uid compare equal.
 * getItemForIndex builds the string used by the ContactItemInterface index from the pinyin of the
 * memo or, when that is empty, of the nickname. Fields without a DatabaseField annotation
 * (isOnlyFriend, userTag, canFollow and roleId) are not persisted by ORMLite.
 */
package com.duanqu.qupai.dao.bean;

import android.text.TextUtils;

import com.duanqu.qupai.Interface.ContactItemInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Description:用户对象类
 */
@DatabaseTable(tableName = "friends")
public class SubscriberForm implements ContactItemInterface, Serializable {


    private static final long serialVersionUID = -6395535268275719527L;


    public static final String ID_COLUME_NAME = "ID";
    public static final String NICKNAME_COLUME_NAME = "name";
    public static final String AVATAR_COLUME_NAME = "avatar";
    public static final String SIGNATURE_COLUME_NAME = "signature";
    public static final String RELATION_COLUME_NAME = "relation";
    public static final String REMARK_COLUME_NAME = "remark";
    public static final String PINYIN_NICK_COLUME_NAME = "nameofpinyin";
    public static final String USER_COLUME_NAME = "uid";
    public static final String UUID_COLUME_NAME = "key";
    public static final String GENDER_COLUME_NAME= "gender";
    public static final String MEMO_COLUME_NAME= "memo";
    public static final String PINYIN_MEMO_COLUME_NAME= "memoofpinyin";
    public static final String FRIEND_NUM_COLUME_NAME = "friendnum";

    @DatabaseField(canBeNull = false, columnName = ID_COLUME_NAME)
    protected long uid;
    //昵称
    @DatabaseField(columnName = NICKNAME_COLUME_NAME)
    protected String nickName;
    @DatabaseField(columnName = AVATAR_COLUME_NAME)
    protected String avatar;
    @DatabaseField(columnName = SIGNATURE_COLUME_NAME)
    protected String signature;
    @DatabaseField(columnName = RELATION_COLUME_NAME)
    protected int relation;
    @DatabaseField(columnName = REMARK_COLUME_NAME)
    protected String remark;
    @DatabaseField(columnName = PINYIN_NICK_COLUME_NAME)
    private String pinyinNick;
    @DatabaseField(columnName = USER_COLUME_NAME)
    private long user;
    /**
     * Primary key of the table: ORMLite uses this string for id-based lookups, updates and
     * deletes, and it may not be null.
     */
    @DatabaseField(id = true, canBeNull = false, columnName = UUID_COLUME_NAME)
    private String key;
    @DatabaseField(canBeNull = false, columnName = GENDER_COLUME_NAME)
    private int sex;
    @DatabaseField(columnName = MEMO_COLUME_NAME)
    private String memo;
    @DatabaseField(columnName = PINYIN_MEMO_COLUME_NAME)
    private String pinyinMemo;
    @DatabaseField(columnName = FRIEND_NUM_COLUME_NAME)
    private int friendNum;// 这个人的好友数

    private int isOnlyFriend;//是否只是好友，不是间接好友

    private String userTag; //用户标识

    private boolean canFollow;
    private int roleId;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        // A tag equal to the literal text "null" is ignored and the previous tag stays in place,
        // so that placeholder text never overwrites a real value.
        if (!userTag.equals("null"))//不知为啥此处值为字符串null
            this.userTag = userTag;
    }

    public boolean isCanFollow() {
        return canFollow;
    }

    public void setCanFollow(boolean canFollow) {
        this.canFollow = canFollow;
    }

    public int getIsOnlyFriend() {
        return isOnlyFriend;
    }

    public void setIsOnlyFriend(int isOnlyFriend) {
        this.isOnlyFriend = isOnlyFriend;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignature() {
        return signature;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPinyinNick() {
        return pinyinNick;
    }

    public void setPinyinNick(String pinyinNick) {
        this.pinyinNick = pinyinNick;
    }

    public String getPinyinMemo() {
        return pinyinMemo;
    }

    public void setPinyinMemo(String pinyinMemo) {
        this.pinyinMemo = pinyinMemo;
    }

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getFriendNum() {
        return friendNum;
    }

    public void setFriendNum(int friendNum) {
        this.friendNum = friendNum;
    }


    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        // Anything that is not a SubscriberForm, including null, gives false. A
        // SubscriberDetailForm compares equal to a plain SubscriberForm with the same uid.
        if (object instanceof SubscriberForm) {
            SubscriberForm other = (SubscriberForm) object;
            equals = (uid == other.uid);
        }
        return equals;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does, which keeps it consistent with equals. For example, uid 0x100000002 gives 1 ^ 2 =
        // 3.
        return (int) (uid ^ (uid >>> 32));
    }

    @Override
    public String getItemForIndex() {
        String nick = "";
        // A non-empty pinyin memo wins over the pinyin nickname. When both are empty or null, the
        // method returns pinyinNick unchanged, which may be null or empty.
        if (TextUtils.isEmpty(pinyinMemo)) {
            nick = pinyinNick;
        } else {
            nick = pinyinMemo;
        }
        if (!TextUtils.isEmpty(nick)) {
            // Only the first character is upper-cased for the test; the returned string keeps its
            // original case.
            String firstLetter = nick.substring(0, 1).toUpperCase();
            if (firstLetter.charAt(0) < 'A' || firstLetter.charAt(0) > 'Z') {
                // '{' follows both 'Z' and 'z' in ASCII, so a name whose first character is not a
                // Latin letter orders after every A–Z name in a plain character comparison. For
                // example, "3d" becomes "{3d", while "zhang" passes the test as "Z" and is
                // returned unchanged.
                nick = "{" + nick;//ACSII码中值在65--90

            }

        }
        return nick;

    }

    @Override
    public String toString() {
        // Includes every field except canFollow.
        return "SubscriberForm{" +
                "uid=" + uid +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", signature='" + signature + '\'' +
                ", relation=" + relation +
                ", remark='" + remark + '\'' +
                ", pinyinNick='" + pinyinNick + '\'' +
                ", user=" + user +
                ", key='" + key + '\'' +
                ", sex=" + sex +
                ", memo='" + memo + '\'' +
                ", pinyinMemo='" + pinyinMemo + '\'' +
                ", friendNum=" + friendNum +
                ", isOnlyFriend=" + isOnlyFriend +
                ", userTag='" + userTag + '\'' +
                ", roleId=" + roleId +
                '}';
    }
}
