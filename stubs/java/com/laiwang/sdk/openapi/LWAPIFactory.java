// Stand-in for the Laiwang SDK (not served by any registry): makes the link to Laiwang and its messages.
// Share is not rebuilt: Laiwang is never installed here and nothing is sent.
package com.laiwang.sdk.openapi;

import android.content.Context;

import com.laiwang.sdk.message.IILWMessage;

public final class LWAPIFactory {

    private LWAPIFactory() {
    }

    public static ILWAPI createLWAPI(Context context, String appId, String appSecret, int pkgHashKey,
            String appPackage, String appName) {
        return new ILWAPI() {
            @Override
            public void registCallback(IILaiwangApiCallback callback) {
            }

            @Override
            public void transactData(Context context, IILWMessage message, int transactionType) {
            }

            @Override
            public boolean isLWAppInstalled() {
                return false;
            }
        };
    }

    public static IILWMessage createMediaMessage(String title, String content, String chat, int type,
            String thumbUrl, String shareContent, String picUrl, String extra, String linkUrl, String sourceUrl,
            String sourceName, double duration, String flag, String scene) {
        return new IILWMessage() {
        };
    }
}
