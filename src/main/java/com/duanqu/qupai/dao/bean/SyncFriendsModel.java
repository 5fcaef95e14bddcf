/*
 * Carries the result of a friend sync: an official entry plus lists of updated, added and deleted
 * friends and of friend-count changes. extractIds flattens the ids from the add, update and del
 * lists into one comma-separated string.
 */
package com.duanqu.qupai.dao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Description:同步好友的返回参数
 */
public class SyncFriendsModel implements Serializable {
    private static final long serialVersionUID = -9045066360436436860L;

    private OfficialForm official;
    /**
     * 有更新的好友
     */
    private List<SubscriberForm> update;
    /**
     * 添加的好友
     */
    private List<FamiliarForm> add;
    /**
     * 被删除的好友
     */
    private List<String> del;
    /**
     * 朋友关系变化
     */
    private List<FriendNumForm> friendNums;

    public OfficialForm getOfficial() {
        return official;
    }

    public void setOfficial(OfficialForm official) {
        this.official = official;
    }

    public List<SubscriberForm> getUpdate() {
        return update;
    }

    public void setUpdate(List<SubscriberForm> update) {
        this.update = update;
    }

    public List<FamiliarForm> getAdd() {
        return add;
    }

    public void setAdd(List<FamiliarForm> add) {
        this.add = add;
    }

    public List<String> getDel() {
        return del;
    }

    public void setDel(List<String> del) {
        this.del = del;
    }

    public List<FriendNumForm> getFriendNums() {
        return friendNums;
    }

    public void setFriendNums(List<FriendNumForm> friendNums) {
        this.friendNums = friendNums;
    }

    /**
     * 提取用户id
     */
    public String extractIds(){
        StringBuilder sb = new StringBuilder();
        if(add!=null&&add.size()>0){
            for (FamiliarForm user : add) {
                // Each added entry contributes the uid of its nested user object, not an id of the
                // entry itself.
                sb.append(user.getUser().getUid()).append(",") ;
            }
        }
        if(update!=null&&update.size()>0){
            for (SubscriberForm user : update) {
                sb.append(user.getUid()).append(",") ;
            }
        }
        if(del!=null&&del.size()>0){
            for (String s : del) {
                sb.append(s).append(",") ;
            }
        }
        // Ids appear in add, update, del order with no de-duplication, and the trailing comma is
        // removed. For example, add uid 5, update uid 7 and del "9" give "5,7,9". When all three
        // lists are null or empty the result is null, not an empty string.
        return sb.length()==0?null:sb.deleteCharAt(sb.lastIndexOf(",")).toString();

    }
}
