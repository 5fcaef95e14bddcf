package com.duanqu.qupai.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands every TokenClient the one TokenManager of the process, through which screens read the
 * signed-in user and its token.
 */
public class TokenService extends Service {

	private TokenManager tokenManager;

	@Override
	public void onCreate() {
		super.onCreate();
		tokenManager = new TokenManager(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return tokenManager;
	}
}
