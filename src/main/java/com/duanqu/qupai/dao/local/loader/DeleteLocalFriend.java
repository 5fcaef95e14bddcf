/*
 * Prepares a local-store condition that picks one SubscriberForm row by its "key" column. init
 * sets up a new LocalVo with the form type, the listener and a where map whose only entry is the
 * MD5 of the two ids passed in. The load itself then runs through LocalLoader.
 */
package com.duanqu.qupai.dao.local.loader;

import android.content.Context;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.local.client.LocalLoader;
import com.duanqu.qupai.dao.local.client.LocalVo;
import com.duanqu.qupai.utils.CommonDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeleteLocalFriend extends LocalLoader<SubscriberForm>{

    private long mUid;
    private long upUid;

    public DeleteLocalFriend(Context context) {
        super(context);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress,
            List<Object> args) {
        vo = new LocalVo<SubscriberForm>();
        vo.c = SubscriberForm.class;
        vo.listener = listener;
        // args must hold two Long values, the user id first and the other id second; a missing or
        // non-Long element throws.
        mUid = (Long)args.get(0);
        upUid = (Long)args.get(1);
        Map<String, Object> where = new HashMap<String, Object>();
        where.put("key", getUidMd5(mUid, upUid));
        vo.where = where;
    }

    private String getUidMd5(long userId, long upUid) {
        // The ids are joined as decimal text with no separator, e.g. 12 and 345 give "12345". This
        // is the same text FetchFriends hashes into the key column, so the condition matches those
        // rows.
        String md5 = CommonDefine.md5(new StringBuffer().append(userId).append(upUid).toString());
        return md5;
    }


}
