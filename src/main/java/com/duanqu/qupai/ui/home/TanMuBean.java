/*
 * Holds one barrage entry for a video: who posted it, the recipient's nickname, the text, an
 * action code, and the id of the entry it answers. TanMuControler builds these for reactions, for
 * the author's description, and for posted comments and replies, and reads the action code to
 * decide both how an entry is handled when tapped and which entries count as a user's reaction.
 */
package com.duanqu.qupai.ui.home;

public class TanMuBean {

    /**
     * Codes 0 to 5 mark reaction entries. TanMuControler also gives its placeholder entries action
     * 0, and its reaction searches only match codes 1 to 5.
     */
    public static final int ACTION_TYPE_DISLIKE             =0;
    public static final int ACTION_TYPE_LIKE                =1;
    public static final int ACTION_TYPE_REDMOUTH            =2;
    public static final int ACTION_TYPE_HAHA                =3;
    public static final int ACTION_TYPE_COLD                =4;
    public static final int ACTION_TYPE_CHIYAO              =5;

    /**
     * Codes 10 to 12 mark text entries: the author's description, a new comment and a reply to
     * another entry.
     */
    public static final int ACTION_TYPE_AUTHOR              =10;
    public static final int ACTION_TYPE_COMMENT             =11;
    public static final int ACTION_TYPE_REPLY             =12;

    private long uid;
    private String nickName;
    private String recNickName;
    private String text;
    /**
     * One of the ACTION_TYPE codes above, not checked against them.
     */
    private int action;
    /**
     * For a posted comment this is the uid of the replied-to user, or 0 for a new comment.
     */
    private long commentId;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRecNickName() {
        return recNickName;
    }

    public void setRecNickName(String recNickName) {
        this.recNickName = recNickName;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
