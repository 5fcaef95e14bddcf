/*
 * Declares content actions for a live theme screen: likes, paged audience loading and comment
 * colour lookup; VIEWER_LOAD and VIEWER_SYNC are the int constants 0 and 1.
 */
package com.duanqu.qupai.presenter;

import android.content.res.TypedArray;

import com.duanqu.qupai.services.TokenClient;

public interface LiveThemeContentPresenter extends BasePresenter {

    int VIEWER_LOAD = 0x0;

    int VIEWER_SYNC = 0x1;

    void onStart();

    void like(int times, TokenClient client, long channelId);

    void loadAudience(TokenClient client, long channelId, int startPage);

    int getCommentTextColor(TypedArray arrays);
}
