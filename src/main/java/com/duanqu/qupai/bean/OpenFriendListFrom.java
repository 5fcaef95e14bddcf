/*
 * Splits friends into noMatch, a list of OpenFriend, and Match, a list of SystemRmdUserForm. Both
 * lists start null until their setters run.
 */
package com.duanqu.qupai.bean;

import java.util.List;

/**
 * 作用:客户端从服务器拿到的可以关注得好友
 */
public class OpenFriendListFrom {

    private List<OpenFriend> noMatch;
    private List<SystemRmdUserForm> Match;

    public List<OpenFriend> getNoMatch() {
        return noMatch;
    }

    public void setNoMatch(List<OpenFriend> noMatch) {
        this.noMatch = noMatch;
    }

    public List<SystemRmdUserForm> getMatch() {
        return Match;
    }

    public void setMatch(List<SystemRmdUserForm> match) {
        Match = match;
    }
}
