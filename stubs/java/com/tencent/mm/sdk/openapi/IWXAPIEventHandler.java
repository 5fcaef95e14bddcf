// Stand-in for the WeChat SDK (old package, not served by any registry): receiver of WeChat's requests and answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
