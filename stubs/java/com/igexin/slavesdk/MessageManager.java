// Stand-in for the Getui push SDK (not served by any registry; used by the older screens only).
// Push is not rebuilt: starting and stopping the push service do nothing.
package com.igexin.slavesdk;

import android.content.Context;

public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }

    public void stopService(Context context) {
    }
}
