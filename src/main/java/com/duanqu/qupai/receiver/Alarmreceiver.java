/*
 * Broadcast receiver that ignores the intent's content and, on every broadcast it gets, sets the
 * global "noData" config item to true.
 */
package com.duanqu.qupai.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.duanqu.qupai.utils.AppGlobalSetting;

public class Alarmreceiver extends BroadcastReceiver {

    public static int NOTIFICATIONS_ID = 1000;
     public static final String DIVIDE_RESULT = "com.duanqu.qupai.service.DIVIDE";
       @Override
      public void onReceive(Context context, Intent intent) {
          // A new settings wrapper is built for each broadcast, because the receiver keeps no
          // state between calls.
          AppGlobalSetting sp = new AppGlobalSetting(context);
          sp.saveGlobalConfigItem("noData",true);
    }
}
