/*
 * Declares a call that changes the theme of a channel.
 */
package com.duanqu.qupai.presenter;

import com.duanqu.qupai.services.TokenClient;

public interface LiveThemeRecordPresenter {

    void changeTheme(TokenClient client, int channelId, long themeId);
}
