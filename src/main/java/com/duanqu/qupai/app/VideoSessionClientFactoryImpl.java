package com.duanqu.qupai.app;

import android.content.Context;

import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.VideoSessionClient;

import java.io.Serializable;

/**
 * Hands the recorder and editor pages the application's session client. Holds no state, so it
 * travels in an intent unchanged.
 */
public class VideoSessionClientFactoryImpl extends SessionClientFactory {

    @Override
    public VideoSessionClient createSessionClient(Context context, Serializable data) {
        QupaiApplication application = (QupaiApplication) context.getApplicationContext();
        return application._VideoSessionClient;
    }
}
