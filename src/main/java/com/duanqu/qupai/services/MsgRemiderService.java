package com.duanqu.qupai.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.http.loader.MsgLooper;

import java.lang.ref.WeakReference;

/**
 * Polls for unread notices: each MESSAGE_UNREAD tick loads notices once and queues the next tick
 * after time ms, until isStop is set.
 */
public class MsgRemiderService extends Service implements TokenClient.TokenListener {

	private static final String TAG = "MessageRemindService";

	private static final int MESSAGE_UNREAD = 0;

	private boolean isStop = false;
    /**
     * Poll interval in milliseconds. The default of 10000 means one load every 10 s, and every
     * start command replaces it with the "time" extra.
     */
    private long time = 10000;

    TokenClient tokenClient=new TokenClient();

    Handler mHandler;

	private void getInfoUpdate() {
        if (!isStop){
            mHandler.sendEmptyMessage(MESSAGE_UNREAD);
        }
	}

	public void loadInfoUpdate() {
		DataLoader loader = new MsgLooper(tokenClient);
		loader.init(new LoadListenner() {
			@Override
			public void onLoadError(int errorCode, Object error, DataLoader.LoadType operation) {
			}
			@Override
			public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
				if (data != null) {
					NoticeForm linkForm = (NoticeForm) data;
					// Results go to the application-wide sender. Errors are ignored, and the next
					// tick simply tries again.
					QupaiApplication.getMessageLooperSender(getApplicationContext()).setNoticeChange(linkForm);
				}
			}
		}, null, null);
		loader.loadData(DataLoader.LoadType.RELOAD);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects the start intent to carry extras with a "time" long.
        Bundle exterentinfo = intent.getExtras();
        time = exterentinfo.getLong("time");
        // Polling starts here only if the token is already bound and no tick is queued, so
        // repeated starts never run two loops. Otherwise bindComplete starts it.
        if (tokenClient.getTokenManager()!= null && !mHandler.hasMessages(MESSAGE_UNREAD)){
            getInfoUpdate();
        }
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "MsgRemiderService : onCreate");

        tokenClient.onStart(getApplicationContext());
        tokenClient.setTokenListener(this);

		mHandler = new MyHandler(this);
		super.onCreate();
	}

    public class MyHandler extends Handler{
        private WeakReference<Service> mOuter;

        public MyHandler(Service service){
            mOuter = new WeakReference<Service>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mOuter.get() != null){
                if(msg.what == MESSAGE_UNREAD && !isStop) {
                    loadInfoUpdate();
                    // Rescheduling happens after the load is issued, so the interval counts from
                    // request start, not from its result.
                    sendEmptyMessageDelayed(MESSAGE_UNREAD,time);
                }
                super.handleMessage(msg);
            }
        }
    }

	@Override
	public void onDestroy() {
		// Set before removing queued ticks so neither getInfoUpdate nor handleMessage queues
		// another one.
		isStop = true;
		Log.d(TAG, "MsgRemiderService : onDestroy");
        tokenClient.onStop(getApplicationContext());
        mHandler.removeMessages(MESSAGE_UNREAD);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

    @Override
    public void bindComplete() {
        if (!mHandler.hasMessages(MESSAGE_UNREAD)){
            getInfoUpdate();
        }
    }

    @Override
    public void bindTokenFailed() {

    }

}
