package com.renvozo.meipaimv.sdk.modelbase;

import android.os.Bundle;

/**
 * The answer the sharing app sends back for a request: the request's transaction and a result
 * code (0 success).
 */
public abstract class BaseResponse extends BaseObject {

    public int errCode;

    public String errStr;

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putInt("mp_resp_errcode", errCode);
        bundle.putString("mp_resp_errstr", errStr);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        errCode = bundle.getInt("mp_resp_errcode");
        errStr = bundle.getString("mp_resp_errstr");
    }
}
