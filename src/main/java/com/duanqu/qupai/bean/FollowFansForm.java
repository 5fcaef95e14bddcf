/*
 * Holds one fans-list entry: a FansForm user plus two int flags. isNew and isFollowed turn the
 * flags into booleans, counting only the value 1 as true, so 0, 2 or any other number reads as
 * false.
 */
package com.duanqu.qupai.bean;

import java.io.Serializable;

public class FollowFansForm implements Serializable{

    private int isFollow;
    private int isNew;
    private FansForm user;

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public FansForm getUser() {
        return user;
    }

    public void setUser(FansForm user) {
        this.user = user;
    }

    public boolean isNew(){
        return isNew == 1;
    }

    public boolean isFollowed(){
        return isFollow == 1;
    }

}
