/*
 * Listens for local broadcasts with the action com.duanqu.qupai.util.Infoupdate and either logs
 * the user out or passes a new notification to registered observers. The receiver gets nothing
 * until registReceiver is called, and a logout broadcast unregisters it again. On a logout it
 * deletes the saved user info file, logs out of QQ, opens the login screen with InvalidateToken
 * set, shows a toast and calls the optional LogoutCallback. Any other broadcast replaces the
 * stored NotificationForm and calls every observer's update with it.
 */
package com.duanqu.qupai.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.duanqu.qupai.Interface.MessageObserver;
import com.duanqu.qupai.Interface.MessageSubject;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.QupaiLoginActivity;
import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.bean.NotificationForm;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

public class MessageAlertService implements MessageSubject{
	LocalBroadcastManager localBroadcastManager;
	MsgRemiderReceiver msgReceiver;
	
	private LogoutCallback logoutCallback;
	/**
	 * Observers in registration order, with no duplicates.
	 */
	ArrayList<MessageObserver> observers;  
	private NotificationForm notificationForm;

	
	public void setLogoutCallback(LogoutCallback logoutCallback) {
		this.logoutCallback = logoutCallback;
	}



	public MessageAlertService(Context context){
		observers = new ArrayList<MessageObserver>();
		// Starts as an empty form so getNotificationForm has something to return before the first
		// broadcast.
		notificationForm = new NotificationForm();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(context);
		msgReceiver = new MsgRemiderReceiver();
		
	}

	public void registReceiver(){
		IntentFilter msgFilter = new IntentFilter();
		msgFilter.addAction("com.duanqu.qupai.util.Infoupdate");
		localBroadcastManager.registerReceiver(msgReceiver, msgFilter);
	}
	
	public void unregistReceiver(){
		localBroadcastManager.unregisterReceiver(msgReceiver);
	}
	
	public class MsgRemiderReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.duanqu.qupai.util.Infoupdate".equals(action)){
				// A broadcast without the logout extra is treated as a notification.
				boolean isLogout = intent.getBooleanExtra("logout", false);
				if(isLogout){
					
		        	final File file = new File(
		        			AppConfig.getAppConfig().getDEFAULT_SAVE_USERINFO_PATH(context));
		        	if (file != null) {
		        		try {
		        			file.delete();
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
		        	}
		        	
		            final Tencent mTencent = Tencent.createInstance(
		            		"YOUR_QQ_APP_ID", context);
		            mTencent.logout(context);
					
					// After this no further broadcasts arrive until registReceiver is called
					// again.
					MessageAlertService.this.unregistReceiver();
					
					Intent loginInt = new Intent(context,QupaiLoginActivity.class);
		            // NEW_TASK is needed because the receiver's context need not be an activity.
		            loginInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					loginInt.putExtra("InvalidateToken", true);
					context.startActivity(loginInt);
	                ToastUtil.showToast(context, context.getResources().getString(R.string.logout_note));
					if(logoutCallback != null){
						logoutCallback.notifyLogout();
					}
				}else{
					NotificationForm nf = (NotificationForm) intent.getSerializableExtra("notification");
					
					// Stored before notifying, so observers that call getNotificationForm during
					// update see this form.
					MessageAlertService.this.notificationForm = nf;
					
					Log.d("observer", nf.toString());
					MessageAlertService.this.notifyObserver();					
				}
				
			}

		}
		
	}
	
	public interface LogoutCallback{
		void notifyLogout();
	}



	@Override
	public void registerObserver(MessageObserver observer) {
		// Uses equals, so registering the same observer twice keeps one entry.
		if(!observers.contains(observer)){
			observers.add(observer);
		}
	}



	@Override
	public void removeObserver(MessageObserver observer) {
		observers.remove(observer);
	}



	@Override
	public void notifyObserver() {
		MessageObserver observer = null;  
        for(int i= 0 ; i < observers.size() ; i++) {  
            observer = observers.get(i);  
            observer.update(notificationForm);  
        }  		
	}



	@Override
	public NotificationForm getNotificationForm() {
		return notificationForm;
	}
}
