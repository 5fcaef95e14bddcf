/*
 * Declares anchor-profile actions: loading info, friend requests, follow toggling and reporting,
 * each given a TokenClient.
 */
package com.duanqu.qupai.presenter;

import com.duanqu.qupai.services.TokenClient;

public interface AnchorInfoPresenter extends BasePresenter{

    void loadAnchorInfo(TokenClient client, long liveId);

    void addFriends(TokenClient client);

    void switchFollow(TokenClient client);

    void report(TokenClient client,long liveId);
}
