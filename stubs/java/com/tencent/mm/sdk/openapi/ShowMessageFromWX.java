// Stand-in for the WeChat SDK (old package, not served by any registry): WeChat asking the app to show a message.
package com.tencent.mm.sdk.openapi;

public final class ShowMessageFromWX {

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {

        public WXMediaMessage message;

        @Override
        public int getType() {
            return 4;
        }
    }
}
