/*
 * Keeps one NoticeForm per registered activity. setNoticeChange pushes a new notice into every
 * form held, so each activity can read the latest one.
 */
package com.duanqu.qupai.app;

import android.app.Activity;

import com.duanqu.qupai.dao.bean.NoticeForm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MessageLooperSender {

    /**
     * Plain HashMap keyed by activity. Each activity stays referenced until
     * unregisterMessageNotice is called.
     */
    private Map<Activity, NoticeForm> notification = new HashMap<Activity, NoticeForm>();

    public void registerMessageNotice( Activity activity ) {
        registerMessageNotice(activity, new NoticeForm());
    }

    public void registerMessageNotice( Activity activity, NoticeForm notice ) {
        notification.put(activity, notice);
    }

    public void unregisterMessageNotice( Activity activity ) {
        notification.remove(activity);
    }

    public void setNoticeChange( NoticeForm notice ) {
        Collection<NoticeForm> values = notification.values();
        for ( NoticeForm n : values )
        n.setNoticeForm(notice);
    }

    public NoticeForm getMessageNotice( Activity activity ) {
        // Null for an activity that was never registered or has been unregistered.
        return notification.get(activity);
    }
}
