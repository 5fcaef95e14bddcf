package com.renvozo.meipaimv.sdk.openapi;

import com.renvozo.meipaimv.sdk.modelbase.BaseResponse;

/**
 * Receives the answer that the sharing app sends back (see MeipaiApiImpl.handleIntent).
 */
public interface IMeipaiAPIEventHandler {
    void onResponse(BaseResponse response);
}
