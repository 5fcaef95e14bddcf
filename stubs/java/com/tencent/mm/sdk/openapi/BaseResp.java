// Stand-in for the WeChat SDK (old package, not served by any registry): WeChat's answer to a request.
// Only WeChat produces one; nothing here ever does (a share result unlocks editor assets).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public String transaction;
}
