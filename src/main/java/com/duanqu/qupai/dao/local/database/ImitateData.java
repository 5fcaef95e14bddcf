/*
 * Supplies friend lists for the at-friend and open-friend features: two methods return fixed
 * sample objects, and three read AtFriendForm rows through DBHelper, delete stored rows beyond a
 * per-method cap, and copy the rest into the bean type each list holds. Each query method builds
 * an equality map (userId, and for two of them also type and atType), trims, then maps fields, so
 * every read also prunes the table. The trimming in queryUserAtFriendList filters by userId alone,
 * so it can delete rows that the other two query methods would return.
 */
package com.duanqu.qupai.dao.local.database;

import android.content.Context;

import com.duanqu.qupai.bean.AtFriendCheckForm;
import com.duanqu.qupai.bean.AtFriendForm;
import com.duanqu.qupai.bean.AtFriendListFrom;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @好友数据模拟类
 *
 */
public class ImitateData {

    /**
     * Returns three SimpleUserForm objects that carry only a uid; nickname and avatar stay unset.
     */
    public static ArrayList<Object> getAtFriendData() {
        ArrayList<Object> data = new ArrayList<Object>();
        SimpleUserForm usPerson = new SimpleUserForm();
        usPerson.setUid(57);
        data.add(usPerson);

        SimpleUserForm usPerson1 = new SimpleUserForm();
        usPerson1.setUid(310357);
        data.add(usPerson1);

        SimpleUserForm usPerson2 = new SimpleUserForm();
        usPerson2.setUid(310365);
        data.add(usPerson2);
        return data;
    }

    /**
     * Returns two OpenFriend objects that share the nickname "t" and differ only by uid.
     */
    public static ArrayList<OpenFriend> getOpenData() {
        ArrayList<OpenFriend> data2 = new ArrayList<OpenFriend>();
        OpenFriend personOpen = new OpenFriend();
        personOpen.setOpenNickName("t");
        personOpen.setUid(1111);
        data2.add(personOpen);

        OpenFriend personOpen1 = new OpenFriend();
        personOpen1.setOpenNickName("t");
        personOpen1.setUid(22222);
        data2.add(personOpen1);

        return data2;
    }

    public static List<Object> queryAtFriendList(int type, Context context, String atType, long userId) {
        Map<String, Object> querFriendMap = new HashMap<String, Object>();
        querFriendMap.put("userId", userId);
        querFriendMap.put("type", type);
        querFriendMap.put("atType", atType);
        int typeOfsize = 0;
        // The cap is chosen by substring: an atType containing "atFriend" keeps up to 100000 rows,
        // one containing "private" (and not "atFriend") keeps 5, and any other value leaves the
        // cap at 0, so every matching row is deleted and an empty list comes back.
        if (atType.contains("atFriend"))
            typeOfsize = 100000;
        else if (atType.contains("private")) {
            typeOfsize = 5;
        }
        AtFriendListFrom listForm = new AtFriendListFrom();
        DBHelper<AtFriendForm> dbh = new DBHelper<AtFriendForm>(context);
        List<AtFriendForm> ils = dbh.query(AtFriendForm.class, null, querFriendMap, null, null, "time", null, null, false);
        if (null != ils && ils.size() > 0) {
            int size = ils.size();
            // Pruning walks from the end of the returned list: with 8 rows and a cap of 5, indices
            // 7, 6 and 5 are taken off the list and each is deleted from the database through
            // dbh.remove, leaving the first 5 in query order.
            if (size > typeOfsize) {
                while (ils.size() > typeOfsize) {
                    dbh.remove(ils.remove(--size));
                }
            }
        }
        List<AtFriendForm> list = new ArrayList<AtFriendForm>();
        for (AtFriendForm af : ils) {
            list.add(af);
        }
        // Only nickname, avatar and uid are carried over, and the result is the qupaiMatch list of
        // a fresh AtFriendListFrom.
        for (int i = 0; i < list.size(); i++) {
            SimpleUserForm suf = new SimpleUserForm();
            suf.setNickName(list.get(i).getNickName());
            suf.setAvatar(list.get(i).getAvatar());
            suf.setUid(list.get(i).getUid());
            listForm.qupaiMatch.add(suf);
        }
        return listForm.qupaiMatch;
    }

    public static List<Object> queryOpenFriendList(int type, Context context, String atType, long userId) {
        Map<String, Object> querFriendMap = new HashMap<String, Object>();
        querFriendMap.put("userId", userId);
        querFriendMap.put("type", type);
        querFriendMap.put("atType", atType);
        AtFriendListFrom listForm = new AtFriendListFrom();
        DBHelper<AtFriendForm> dbh = new DBHelper<AtFriendForm>(context);
        List<AtFriendForm> ils = dbh.query(AtFriendForm.class, null, querFriendMap, null, null, "time", null, null, false);
        if (null != ils && ils.size() > 0) {
            int size = ils.size();
            // Open friends are kept to at most 10 rows per userId, type and atType.
            int sizeOf = 10;
            if (size > sizeOf) {
                while (ils.size() > sizeOf) {
                    dbh.remove(ils.remove(--size));
                }
            }
        }
        List<AtFriendForm> list = new ArrayList<AtFriendForm>();
        for (AtFriendForm af : ils) {
            list.add(af);
        }
        List<Object> listAMar = null;
        // type selects the target list: 1 fills sinaMatch, 2 fills txMatch, and any other type
        // still prunes the rows but returns null.
        if (type == 1) {
            for (int i = 0; i < list.size(); i++) {
                OpenFriend ff = new OpenFriend();
                ff.setOpenUserName(list.get(i).getOpenUserName());
                ff.setOpenNickName(list.get(i).getOpenNickName());
                ff.setAvatarUrl(list.get(i).getAvatar());
                ff.setOpenUserId((list.get(i).getOpenUserId()));
                listForm.sinaMatch.add(ff);
            }
            listAMar = listForm.sinaMatch;
        } else if (type == 2) {
            for (int i = 0; i < list.size(); i++) {
                OpenFriend ff = new OpenFriend();
                ff.setOpenUserName(list.get(i).getOpenUserName());
                ff.setOpenNickName(list.get(i).getOpenNickName());
                ff.setAvatarUrl(list.get(i).getAvatar());
                ff.setOpenUserId((list.get(i).getOpenUserId()));
                listForm.txMatch.add(ff);
            }
            listAMar = listForm.txMatch;
        }
        return listAMar;
    }

    public static List<Object> queryUserAtFriendList(Context context, long userId) {
        Map<String, Object> querFriendMap = new HashMap<String, Object>();
        // Only userId is filtered here, so the cap of 5 below counts rows of every type and atType
        // together.
        querFriendMap.put("userId", userId);
        AtFriendCheckForm listForm = new AtFriendCheckForm();
        DBHelper<AtFriendForm> dbh = new DBHelper<AtFriendForm>(context);
        List<AtFriendForm> ils = dbh.query(AtFriendForm.class, null, querFriendMap, null, null, "time", null, null, false);
        if (null != ils && ils.size() > 0) {
            int size = ils.size();
            int sizeOf = 5;
            if (size > sizeOf) {
                while (ils.size() > sizeOf) {
                    dbh.remove(ils.remove(--size));
                }
            }
        }
        List<AtFriendForm> list = new ArrayList<AtFriendForm>();
        for (AtFriendForm af : ils) {
            list.add(af);
        }
        for (int i = 0; i < list.size(); i++) {
            // Each row becomes a SubscriberForm with nickname, memo, avatar, uid and sex,
            // collected in the friendMatch list of a new AtFriendCheckForm.
            SubscriberForm sbf = new SubscriberForm();
            sbf.setNickName(list.get(i).getNickName());
            sbf.setMemo(list.get(i).getMemo());
            sbf.setAvatar(list.get(i).getAvatar());
            sbf.setUid(list.get(i).getUid());
            sbf.setSex(list.get(i).getSex());
            listForm.friendMatch.add(sbf);
        }
        return listForm.friendMatch;
    }
}
