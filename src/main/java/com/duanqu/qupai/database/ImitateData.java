/*
 * Supplies fixed sample lists of contacts and friends, and reads at-friend records for the current
 * user, type and atType from the local database. Both query methods fetch records sorted on time
 * and delete any past a size cap from the list and the table. They then copy the remaining fields
 * into SimpleUserForm or OpenFriend objects collected in a fresh AtFriendListFrom.
 * queryAtFriendList caps at 100000 when atType contains "atFriend" and 5 when it contains
 * "private"; queryOpenFriendList caps at 10.
 */
package com.duanqu.qupai.database;

import android.content.Context;

import com.duanqu.qupai.bean.AtFriendForm;
import com.duanqu.qupai.bean.AtFriendListFrom;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.utils.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 获取假数据
 */
public class ImitateData {
    /**
     * 获取假的曲拍联系人数据
     */
    public static ArrayList<FriendForm> getQupaiData(){
        // Four fixed FriendForm entries, each with only a nickname and uid set.
        ArrayList<FriendForm> flist=new ArrayList<>();
        FriendForm ff=new FriendForm();
        SimpleUserForm suf=new SimpleUserForm();
        suf.setNickName("我");
        suf.setUid(1111111L);
        ff.setUser(suf);
        flist.add(ff);
        FriendForm ff1=new FriendForm();
        SimpleUserForm suf1=new SimpleUserForm();
        suf1.setNickName("大家1");
        suf1.setUid(222222L);
        ff1.setUser(suf1);
        flist.add(ff1);
        FriendForm ff2=new FriendForm();
        SimpleUserForm suf2=new SimpleUserForm();
        suf2.setNickName("大家2");
        suf2.setUid(333333L);
        ff2.setUser(suf2);
        flist.add(ff2);
        FriendForm ff3=new FriendForm();
        SimpleUserForm suf3=new SimpleUserForm();
        suf3.setNickName("大家3");
        suf3.setUid(444444L);
        ff3.setUser(suf3);
        flist.add(ff3);
        return flist;
    }

    /**
     * 获取假的Atfriend数据
     * @return ArrayList<Object> of SimpleUserForm
     */
    public static ArrayList<Object> getAtFriendData(){
        // Three entries with only uid set; nickname and avatar are left unset.
        ArrayList<Object> of=new ArrayList<>();
        SimpleUserForm sf=new SimpleUserForm();
        sf.setUid(57);
        of.add(sf);
        SimpleUserForm sf1=new SimpleUserForm();
        sf1.setUid(310357);
        of.add(sf1);
        SimpleUserForm sf2=new SimpleUserForm();
        sf2.setUid(310365);
        of.add(sf2);
        return of;
    }
    public static ArrayList<OpenFriend> getOpenData(){
        // Two entries sharing one nickname with different uids.
        ArrayList<OpenFriend> of=new ArrayList<>();
        OpenFriend ff=new OpenFriend();
        ff.setOpenNickName("t");
        ff.setUid(1111);
        of.add(ff);
        OpenFriend ff1=new OpenFriend();
        ff1.setOpenNickName("t");
        ff1.setUid(22222);
        of.add(ff1);
        return of;
    }


    /**
     * Trims the stored entries to the size allowed by atType and returns them as SimpleUserForm list.
     */
    public static List<Object> queryAtFriendList(int type, Context context, String atType) {
        // Keys match the columns userId, type and atType; the uid comes from the current
        // UserContext user.
        Map<String, Object> where = new HashMap<>();
        where.put("userId", UserContext.getInstance().getUserForm().getUid());
        where.put("type", type);
        where.put("atType",atType);
        int typeOfsize = 0;
        // "atFriend" is tested first, so a value holding both words gets 100000. A value holding
        // neither leaves 0, and every stored entry is then deleted.
        if (atType.contains("atFriend")) {
            typeOfsize = 100000;
        } else if (atType.contains("private")) {
            typeOfsize = 5;
        }
        List<Object> list1;
        AtFriendListFrom atFriendListFrom = new AtFriendListFrom();
        DBHelper<AtFriendForm> dbh = new DBHelper<>(context);
        List<AtFriendForm> ils = dbh.query(AtFriendForm.class, null, where, null, null, "time", null, null, false);
        if (ils != null && ils.size() > 0) {
            int size = ils.size();
            if (size > typeOfsize) {
                // Removes entries from the tail, deleting each from the table too. With 8 entries
                // and a cap of 5: i=8 drops index 7, i=7 drops 6, i=6 drops 5, leaving 5.
                for (int i = size; ils.size() > typeOfsize; i--) {
                    dbh.remove(ils.remove(i - 1));
                }
            }
        }
        list1 = new ArrayList<>();
        AtFriendForm atFriendForm;
        // Copies the kept records into a List<Object>, so the loop below casts each one back.
        for (Iterator<AtFriendForm> iterator = ils.iterator(); iterator.hasNext(); ) {
            atFriendForm = iterator.next();
            list1.add(atFriendForm);
        }
        SimpleUserForm suf;
        // Only nickname, avatar and uid are carried over into each SimpleUserForm.
        for (int i = 0; i < list1.size(); i++) {
            suf = new SimpleUserForm();
            suf.setNickName(((AtFriendForm) list1.get(i)).getNickName());
            suf.setAvatar(((AtFriendForm) list1.get(i)).getAvatar());
            suf.setUid(((AtFriendForm) list1.get(i)).getUid());
            atFriendListFrom.qupaiMatch.add(suf);
        }
        // Returns the qupaiMatch list of the local AtFriendListFrom, holding one entry per kept
        // record.
        return atFriendListFrom.qupaiMatch;
    }

    /**
     * Keeps at most 10 stored entries and returns them as OpenFriend list.
     * @param type  1=sinaMatch 2=txMatch, otherwise null is returned
     */
    public static List<Object> queryOpenFriendList(int type, Context context, String atType) {
        Map<String, Object> where = new HashMap<>();
        where.put("userId", UserContext.getInstance().getUserForm().getUid());
       where.put("type", type);
        where.put("atType",atType);
        AtFriendListFrom atFriendListFrom = new AtFriendListFrom();
        DBHelper<AtFriendForm> dbh = new DBHelper<>(context);
        List<AtFriendForm> ils = dbh.query(AtFriendForm.class, null, where, null, null, "time", null, null, false);
        if (ils != null && ils.size() > 0) {
            int size = ils.size();
            if (size > 10) {
                // Same tail trimming as in queryAtFriendList, with a fixed cap of 10.
                for (int i = size; ils.size() > 10; i--) {
                    dbh.remove(ils.remove(i - 1));
                }
            }
        }
        List<Object> list1 = new ArrayList<>();
        AtFriendForm atFriendForm;
        for (Iterator<AtFriendForm> iterator = ils.iterator(); iterator.hasNext(); ) {
            atFriendForm = iterator.next();
            list1.add(atFriendForm);
        }
        OpenFriend ff1111;
        // Both branches copy the same four fields and differ only in the target list, sinaMatch or
        // txMatch. Any other type still trims the table but returns null.
        if (type == 1) {
            for (int i = 0; i < list1.size(); i++) {
                ff1111 = new OpenFriend();
                ff1111.setOpenUserName(((AtFriendForm) list1.get(i)).getOpenUserName());
                ff1111.setOpenNickName(((AtFriendForm) list1.get(i)).getOpenNickName());
                ff1111.setAvatarUrl(((AtFriendForm) list1.get(i)).getAvatar());
                ff1111.setOpenUserId(((AtFriendForm) list1.get(i)).getOpenUserId());
                atFriendListFrom.sinaMatch.add(ff1111);
            }
           return  atFriendListFrom.sinaMatch;
        } else if (type == 2) {
            for (int i = 0; i < list1.size(); i++) {
                ff1111 = new OpenFriend();
                ff1111.setOpenUserName(((AtFriendForm) list1.get(i)).getOpenUserName());
                ff1111.setOpenNickName(((AtFriendForm) list1.get(i)).getOpenNickName());
                ff1111.setAvatarUrl(((AtFriendForm) list1.get(i)).getAvatar());
                ff1111.setOpenUserId(((AtFriendForm) list1.get(i)).getOpenUserId());
                atFriendListFrom.txMatch.add(ff1111);
            }
           return  atFriendListFrom.txMatch;
        }
            return null;
    }
}
