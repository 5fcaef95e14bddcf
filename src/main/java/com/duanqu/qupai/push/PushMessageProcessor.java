/*
 * Turns push payloads into either a status-bar notification or a direct launch of TransitActivity
 * carrying the message URL; each payload is JSON text that fastjson parses into
 * AndroidTransmissionMessage. The two processMessage overloads take text, or a Bundle whose
 * "payload" bytes are UTF-8 JSON. Both return early while the app is on top, and otherwise post a
 * notification. processMessageBackground skips that check and opens TransitActivity at once. Both
 * paths build the launch intent with getIntent, so TransitActivity receives JUMP_URL and
 * ISNOTIFY_HOME true either way.
 */
package com.duanqu.qupai.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.android.os.ProcessUtil;
import com.duanqu.qupai.bean.AndroidTransmissionMessage;
import com.duanqu.qupai.receiver.TransitActivity;
import com.google.common.base.Charsets;

/**
 * 透传消息处理
 */
public final class PushMessageProcessor {

    private final static String TAG = "Push";

    /**
     * 唤起应用
     */
    private static Intent getIntent(Context context, AndroidTransmissionMessage message) {

        // The target screen is chosen later by TransitActivity from JUMP_URL. The true
        // ISNOTIFY_HOME is forwarded by it as NOTIFY_HOME to most of the screens it opens.
        Intent intent = new Intent(context, TransitActivity.class);
        intent.putExtra("JUMP_URL", message.getUrl());
        intent.putExtra("ISNOTIFY_HOME", true);

        return intent;
    }

    /**
     * 发送通知栏消息
     */
    private static void sendNotification(Context context, AndroidTransmissionMessage message) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(message.getTitle());
        builder.setContentText(message.getText());
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setTicker(message.getText());
        if (message.isRing()) {

            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        if (message.isVibrate()) {

            // Only DEFAULT_VIBRATE is requested as a default, so the sound set just above is not
            // replaced by a default sound.
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        if (message.isClearable()) {

            builder.setOngoing(false);
        } else {

            // 不可删除
            builder.setOngoing(true);
        }
        // Auto-cancel is set in both cases, so even an ongoing, non-clearable notification is
        // removed once it is tapped.
        builder.setAutoCancel(true);

        Intent intent = getIntent(context, message);
        // The id is used both as the PendingIntent request code and as the notification id. A
        // second message with the same URL therefore replaces the first notification and, through
        // FLAG_UPDATE_CURRENT, its extras. Every message without a URL shares id 0.
        int id = (message.getUrl() == null ? 0 : message.getUrl().hashCode());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    public static void processMessageBackground(Context context, String content) {

        AndroidTransmissionMessage message = JSON.parseObject(content, AndroidTransmissionMessage.class);
        if (null == message) {

            Log.w(TAG, "invalid push message: msg is null");
        } else {

            Intent intent = getIntent(context, message);
            // NEW_TASK is needed because the context here may not be an Activity, such as the
            // receiver context passed in by MiPushReceiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 应用在前台时不发通知
     */
    public static void processMessage(Context context, String content) {

        // When ProcessUtil.isCurrentTop reports the app on top, the message is dropped with no
        // notification and no log.
        if (ProcessUtil.isCurrentTop(context, false)) {
            return;
        }

        AndroidTransmissionMessage message = JSON.parseObject(content, AndroidTransmissionMessage.class);
        if (null == message) {

            Log.w(TAG, "invalid push message: msg is null");
        } else {

            sendNotification(context, message);
        }
    }

    public static void processMessage(Context context, Bundle message) {

        if (ProcessUtil.isCurrentTop(context, false)) {
            return;
        }

        // In this variant the JSON arrives as UTF-8 bytes under "payload". It is decoded first,
        // then parsed and notified the same way as in the String overload.
        byte[] payload = message.getByteArray("payload");
        if (null == payload) {
            Log.w(TAG, "invalid push message: payload is null");
        } else {

            String msg = new String(payload, Charsets.UTF_8);
            AndroidTransmissionMessage pushmessage = JSON.parseObject(msg, AndroidTransmissionMessage.class);
            if (null == pushmessage) {

                Log.w(TAG, "invalid push message: message is null");
            } else {

                sendNotification(context, pushmessage);
            }
        }
    }

}
