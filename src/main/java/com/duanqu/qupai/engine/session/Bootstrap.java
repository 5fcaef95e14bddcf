package com.duanqu.qupai.engine.session;

import android.app.Activity;

/**
 * Entry of a session page: builds the VideoSessionClient from the SessionPageRequest that started
 * the activity.
 */
public final class Bootstrap {

    private Bootstrap() {}

    public static VideoSessionClient getVideoSessionClient(Activity activity) {
        final SessionPageRequest request = PageRequest.from(activity);
        return request.getVideoSessionClient(activity);
    }
}
