// Stand-in for the WeChat SDK (old package, not served by any registry): a message sent to a WeChat chat or timeline.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public WXMediaMessage message;

        /** 0 chat, 1 timeline, 2 favourites. */
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }

    /** WeChat's answer to a sent message. */
    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return 2;
        }
    }
}
