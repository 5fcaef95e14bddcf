// Stand-in for the WeChat SDK (old package, not served by any registry): WeChat asking the app to show a message.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class ShowMessageFromWX {

    private ShowMessageFromWX() {
    }

    public static class Req extends BaseReq {

        public WXMediaMessage message;

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            message.toBundle(bundle);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            message = WXMediaMessage.fromBundle(bundle);
        }
    }
}
