/*
 * Each public method writes one status value into the form returned by the DebugInfoManager, then
 * broadcasts that whole form. Values set earlier through the other methods travel along with it. A
 * broadcast goes out only when the debug-info setting is on, and it carries the form as a
 * Serializable extra stamped with the send time.
 */
package com.duanqu.qupai.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.app.LiveStreamingSettings;
import com.duanqu.qupai.bean.LiveConnectionStatusForm;

/**
 * 发送直播调试信息广播
 */
public class LiveDebugInfoSender {

    public static void sendMqttStatus(Activity activity, int status, DebugInfoManager debugInfoManager) {
        LiveConnectionStatusForm form = debugInfoManager.getLastConnectionInfo();
        form.setMqttStatus(status);
        sendBroadcast(activity, form);
    }

    public static void sendRtmpStatus(Activity activity, int status, DebugInfoManager debugInfoManager) {
        LiveConnectionStatusForm form = debugInfoManager.getLastConnectionInfo();
        form.setRtmpStatus(status);
        sendBroadcast(activity, form);
    }

    public static void sendAnchorStatus(Activity activity, int status, DebugInfoManager debugInfoManager) {
        LiveConnectionStatusForm form = debugInfoManager.getLastConnectionInfo();
        form.setAnchorStatus(status);
        sendBroadcast(activity, form);
    }

    public static void sendStatusCode(Activity activity, int code, DebugInfoManager debugInfoManager) {
        LiveConnectionStatusForm form = debugInfoManager.getLastConnectionInfo();
        form.setStatusCode(code);
        sendBroadcast(activity, form);
    }

    private static void sendBroadcast(Activity activity, LiveConnectionStatusForm form){
        // Settings are read on every send. When debug info is off, the method returns before the
        // time is stamped or anything is sent.
        LiveStreamingSettings settings = new LiveStreamingSettings(activity);
        if(!settings.getShowDebugInfo()){
            return;
        }
        form.setTime(System.currentTimeMillis());
        if(form != null){
            // Receivers must register for this action string and read the form under the key
            // live_connection_info.
            Intent intent = new Intent("action_live_debug_info");
            Bundle bundle = new Bundle();
            bundle.putSerializable("live_connection_info", form);
            intent.putExtras(bundle);
            activity.sendBroadcast(intent);
        }
    }
}
