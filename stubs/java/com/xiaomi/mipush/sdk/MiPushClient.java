// Stand-in for the Xiaomi push SDK (not served by any registry): registration with the push service.
// Push is not rebuilt: registration does nothing, so no client id and no message ever arrive.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
