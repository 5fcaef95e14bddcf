package com.duanqu.qupai;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A bindable service that creates one MediaService binder in onCreate, returns it from onBind, and
 * forwards onDestroy to it.
 */
public class MediaServer extends Service {

    private MediaService _Service;

    @Override
    public void onCreate() {
        super.onCreate();
        _Service = new MediaService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _Service;
    }

    @Override
    public void onDestroy() {
        _Service.onDestroy();
        super.onDestroy();
    }
}
