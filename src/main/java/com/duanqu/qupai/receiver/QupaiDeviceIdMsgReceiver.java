/*
 * Handles push broadcasts selected by the int extra "action". Action 10001 carries a JSON payload;
 * it is parsed into a message and posted as a notification only while the app is not in the
 * foreground. Action 10002 carries a client id, which is stored in global settings only if none is
 * stored yet. Any other action, including a missing one (read as 0), does nothing.
 */
package com.duanqu.qupai.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.bean.AndroidTransmissionMessage;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.IntentUrlParser;

import java.util.List;

public class QupaiDeviceIdMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        int action = bundle.getInt("action");
        switch (action){
            // The payload is dropped, not queued, when the app is in the foreground.
            case 10001:{
                // 检测用户所处activity是否位于后台
                if (isApplicationBackground(context)) {
                    byte[] payload = bundle.getByteArray("payload");
                    if (payload != null) { // 处理透传消息
                        // Decoded with the platform default charset.
                        String data = new String(payload);
                        Log.d("QupaiDeviceIdMsgReceiver", "Got data:" + data);
                        // A null parse result skips the notification entirely.
                        AndroidTransmissionMessage pushmessage = JSON.parseObject(data, AndroidTransmissionMessage.class);
                        if(pushmessage!=null){
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                            mBuilder.setContentTitle(pushmessage.getTitle());
                            mBuilder.setContentText(pushmessage.getText());
                            mBuilder.setSmallIcon(context.getApplicationInfo().icon);
                            mBuilder.setTicker(pushmessage.getText());
                            if(pushmessage.isRing()){
                                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            }
                            if(pushmessage.isVibrate()){
                                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                            }
                            // A clearable message becomes a non-ongoing notification; a
                            // non-clearable one is ongoing and cannot be swiped away.
                            if(pushmessage.isClearable()){
                                mBuilder.setOngoing(false);
                            }else{
                                mBuilder.setOngoing(true);
                            }
                            // Auto-cancel removes the notification once its content intent is
                            // tapped.
                            mBuilder.setAutoCancel(true);
                            // Without a URL, tapping fires an empty intent. With one,
                            // IntentUrlParser builds the target intent.
                            Intent i = pushmessage.getUrl() == null ? new Intent() : IntentUrlParser.handleMessage(context,pushmessage.getUrl(),true);
                            // The URL's hashCode serves as both notification id and PendingIntent
                            // request code. Two messages with the same URL therefore replace one
                            // another, and FLAG_UPDATE_CURRENT refreshes the existing
                            // PendingIntent's extras. All messages without a URL share id 0.
                            int notifyId = pushmessage.getUrl() == null ? 0 : pushmessage.getUrl().hashCode();
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, i, PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.setContentIntent(pendingIntent);
                            Notification notification = mBuilder.build();
                            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.notify(notifyId,notification);

                        }
                    }
                }
            }
            break;
            case 10002:
                // 获取ClientID(CID)
                String clientID = bundle.getString("clientid");
                AppGlobalSetting sp = new AppGlobalSetting(context);
                // Only the first client id is kept: the empty default means nothing is stored yet,
                // and later ids are ignored.
                if("".equals(sp.getStringGlobalItem("pref_clientid",""))){
                    sp.saveGlobalConfigItem("pref_clientid",clientID);
                }
                Log.d("clientID",clientID);
                break;
            default:
                break;

        }

    }
    /**
     * 检测本应用是否已不在前台
     */
    private boolean isApplicationBackground(Context context){
        // Looks only at the single top running task. The app counts as background when that task's
        // top activity belongs to another package or when no task is returned.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if(!tasks.isEmpty()){
            ComponentName topActivity = tasks.get(0).topActivity;
            if(!topActivity.getPackageName().equals(context.getPackageName())){
                return true;}
        }else{
            return true;
        }
        return false;

    }
}
