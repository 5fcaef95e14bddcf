/*
 * Holds the result of checking whether chosen @ friends are still friends, as a single list that
 * starts empty.
 */
package com.duanqu.qupai.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查选择的at好友是否还是好友
 */
public class AtFriendCheckForm {
    public List<Object> friendMatch = new ArrayList<>();//已登录的用户关注的人中已经失效的好友

    public List<Object> getFriendMatch() {
        return friendMatch;
    }

    /**
     * Replaces the list reference itself, so passing null makes getFriendMatch return null.
     */
    public void setFriendMatch(List<Object> friendMatch) {
        this.friendMatch = friendMatch;
    }
}
