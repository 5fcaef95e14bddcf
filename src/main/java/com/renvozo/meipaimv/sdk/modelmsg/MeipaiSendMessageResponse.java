package com.renvozo.meipaimv.sdk.modelmsg;

import com.renvozo.meipaimv.sdk.modelbase.BaseResponse;

/**
 * The answer to a MeipaiSendMessageRequest.
 */
public class MeipaiSendMessageResponse extends BaseResponse {

    @Override
    public int getType() {
        return 1;
    }
}
