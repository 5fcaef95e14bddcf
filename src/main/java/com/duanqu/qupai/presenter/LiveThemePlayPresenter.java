/*
 * Declares sending a comment for a live and sending a gift.
 */
package com.duanqu.qupai.presenter;

import com.duanqu.qupai.services.TokenClient;

public interface LiveThemePlayPresenter extends BasePresenter{

    void sendComment(TokenClient client, String comment, long liveId);

    void sendGift();
}
