/*
 * Receives MiPush SDK callbacks and hands the message content to PushMessageProcessor.
 * Pass-through messages may become notifications, a tapped notification opens its target directly,
 * and a successful register command stores the issued ID.
 */
package com.duanqu.qupai.push;

import android.content.Context;

import com.duanqu.qupai.utils.AppGlobalSetting;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushReceiver extends PushMessageReceiver {

    private final static String TAG = "MiPush";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {

        PushMessageProcessor.processMessage(context, message.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

        switch (message.getCommand()) {

            case "register":
                // A result code of 0 counts as success here. The first command argument is then
                // taken as the registration ID and saved through AppGlobalSetting. Failed
                // registrations and every other command are ignored.
                if (0L == message.getResultCode()) {

                    onRegisterSuccess(context, message.getCommandArguments().get(0));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 注册成功将clientID写入preference
     */
    private void onRegisterSuccess(Context context, String regid) {

        new AppGlobalSetting(context).setMiPushClientID(regid);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage mipushMessage) {

        PushMessageProcessor.processMessageBackground(context, mipushMessage.getContent());
    }

}
