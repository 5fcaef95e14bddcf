// Stand-in for the Laiwang SDK (not served by any registry): the app's link to Laiwang.
package com.laiwang.sdk.openapi;

import android.content.Context;

import com.laiwang.sdk.message.IILWMessage;

public interface ILWAPI {

    /** The answer callback; the app may override onResponceAnswer and call it as super. */
    class IILaiwangApiCallback {
        public int onResponceAnswer(int responceCode) {
            return responceCode;
        }
    }

    void registCallback(IILaiwangApiCallback callback);

    void transactData(Context context, IILWMessage message, int transactionType);

    boolean isLWAppInstalled();
}
