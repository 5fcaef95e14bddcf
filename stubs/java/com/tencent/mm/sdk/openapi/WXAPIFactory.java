// Stand-in for the WeChat SDK (old package, not served by any registry): makes the link to WeChat.
// Share is not rebuilt: WeChat is never installed here and nothing is sent. What WeChat puts in an intent to the app
// (a request to show a message, an answer to a sent one) is read back from its bundle and handed to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean isWXAppInstalled() {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || handler == null) {
                    return false;
                }
                switch (extras.getInt("_wxapi_command_type", 0)) {
                    case 2:
                        BaseResp resp = new SendMessageToWX.Resp();
                        resp.fromBundle(extras);
                        handler.onResp(resp);
                        return true;
                    case 4:
                        BaseReq req = new ShowMessageFromWX.Req();
                        req.fromBundle(extras);
                        handler.onReq(req);
                        return true;
                    default:
                        return false;
                }
            }
        };
    }
}
