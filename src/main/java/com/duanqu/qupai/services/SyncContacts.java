package com.duanqu.qupai.services;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.dao.contacts.UploadContacts;

/**
 * Uploads phone contacts on request or when contacts change. state holds one of the constants
 * below, and listener receives the outcome.
 */
public class SyncContacts extends Service {
	
	private TokenClient client = new TokenClient();
	private UploadContacts uploadContacts;
	public static final int NOT_UPLOAD = 0 ;// 未上传
	public static final int SERVER_FAILED = 1 ;// 上传到服务器失败
	public static final int SUCCESS_UPLOAD = 2 ; // 上传成功
	public static final int PROCESS_UPLOAD = 3 ; // 正在上传
	public static final int NO_NEED_UPLOAD = 4;// 无需上传
	public static final int PERMISSION_DENIED = 5;// 读取权限被禁了
	public static final int NO_TOKEN = 7;// 请先登录
	public static final int NO_PEOPLE = 8;// 本地无通讯录
	/**
	 * CONTACTS_UNLOCK is the only prepared state that goes on to the server sync.
	 */
	public static final int CONTACTS_UNLOCK = 9;// 开始上传通讯录
	private int state = NOT_UPLOAD ;
	
	private OnContactsUpLoadCompleted listener ;
	
	/**
	 * Any contact change triggers an incremental upload. The Handler binds to the thread that
	 * creates the service.
	 */
	private final ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			Log.d("CONTACT","onChange");
			uploadPhoneBook(false);
			super.onChange(selfChange);
		}
	};
	@Override
	public IBinder onBind(Intent intent) {

		Log.d("CONTACT","上传通讯录       onBind");
		return new ContactBinder(); 
	}
	public class ContactBinder extends Binder{
		public int getContactUploadState(){
			return state ;
		}
		public void uploadPhoneBook(){
			SyncContacts.this.uploadPhoneBook(false);
		}
		public void setContactsUploadListener(OnContactsUpLoadCompleted listener){
			SyncContacts.this.setListener(listener);
		}
	}
	@Override
	public void onCreate() {
		Log.d("CONTACT","上传通讯录       onCreate");
		uploadContacts = new UploadContacts();
		uploadContacts.registerContentObserver(getApplicationContext(), observer);
		state = NOT_UPLOAD;
		super.onCreate();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("CONTACT","上传通讯录       onStart");
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("CONTACT","上传通讯录       onStartCommand");
		if(intent != null){
			// "isTotal": 1 means a full upload, any other non-negative value an incremental one,
			// and a missing extra (-1) means no upload.
			int isTotal = intent.getIntExtra("isTotal", -1);
			Log.d("CONTACT","上传通讯录      isTotal : "+isTotal);
			if(isTotal >=0 ){
				uploadPhoneBook(isTotal == 1);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onRebind(Intent intent) {
		Log.d("CONTACT","上传通讯录       onRebind");
		super.onRebind(intent);
	}
	@Override
	public void onDestroy() {
		Log.d("CONTACT","上传通讯录       onDestroy");
		uploadContacts.unregisterContentObserver(getApplicationContext(), observer);
		unBindTokenService();
		super.onDestroy();
	}
	private void unBindTokenService(){
		if(client.isBindCompleted()){
			client.onStop(getApplicationContext());
		}
	}
	private void bindTokenService(){
		client.onStart(getApplicationContext());
	}
	public void setListener(OnContactsUpLoadCompleted listener) {
		this.listener = listener;
	}
	public interface OnContactsUpLoadCompleted {
		public void onContactsUploadCompleted(int state);
	}
	@Override
	public boolean onUnbind(Intent intent) {

		Log.d("CONTACT","上传通讯录       onUnbind");
		return super.onUnbind(intent);
	}
	/**
	 * Without a token manager it binds first and continues in bindComplete. Once bound, it uploads
	 * unless one is already in progress.
	 */
	public void uploadPhoneBook(boolean isTotal){
		TokenManager tm = client.getTokenManager();
		// Clears a cancel left over from an earlier token invalidation.
		uploadContacts.setCancel(false);
		boolean flag = tm==null;
		Log.d("CONTACT","上传通讯录      tokenManager : "+flag);
		if(tm==null){
			state = PROCESS_UPLOAD;
			bindTokenService();
			client.setTokenListener2(new TokenClient.TokenListener2() {
				@Override
				public void bindComplete(boolean invalidate) {
					// invalidate is true when no user form is stored. State goes back to
					// NOT_UPLOAD and the listener is not told.
					if(invalidate ){
						unBindTokenService();
						state = NOT_UPLOAD;
					}else{
						// If the token expires mid-upload, the upload is cancelled and the
						// listener receives NO_TOKEN.
						client.addListenerOnTokenInvalidate(new TokenManager.OnTokenInvalidate() {
							@Override
							public void onTokenInvalidate() {
								state = NO_TOKEN;
								uploadContacts.setCancel(true);
								unBindTokenService();
								if(SyncContacts.this.listener != null){
									SyncContacts.this.listener.onContactsUploadCompleted(state);
									// Each final outcome is delivered once and the listener is
									// cleared, so callers must register again.
									SyncContacts.this.listener = null;
								}
							}
						});
						TokenManager tm = client.getTokenManager();
						UserForm uf = tm.getUserForm();
						String str = uf == null ? "null" : uf.getUid()+"" ;
						Log.d("CONTACT","上传通讯录      bindComplete : "+str);
						if(uf != null){
							uploadContacts.setUid(uf.getUid());
							upload(isTotal);
						}else{
							state = NO_TOKEN;
							unBindTokenService();
							if(SyncContacts.this.listener != null){
								SyncContacts.this.listener.onContactsUploadCompleted(state);
								SyncContacts.this.listener = null;
							}
						}
					}
				}
			});
		}else if(state != PROCESS_UPLOAD){
			state = PROCESS_UPLOAD ;
			UserForm uf = tm.getUserForm();
			if(uf != null){
				uploadContacts.setUid(uf.getUid());
				upload(isTotal);
			}else{
				state = NO_TOKEN ;
				if(listener != null){
					listener.onContactsUploadCompleted(state);
					listener = null;
				}
				unBindTokenService();
			}
		}
	}
	private void upload(boolean isTotal){
		uploadContacts.prepareContacts(getApplicationContext(), new UploadContacts.OnContactsPrepared() {
			@Override
			public void onContactsPrepared( int state) {
				SyncContacts.this.state = state ;
				// Intermediate states are reported without clearing the listener, so it still gets
				// the final result.
				if(listener != null){
					listener.onContactsUploadCompleted(state);
				}
				if (state == CONTACTS_UNLOCK) {
					uploadContacts.syncContacts(getApplicationContext(),client,new UploadContacts.OnUploadCompleted() {
						@Override
						public void onUploadCompleted(boolean success) {
							if(success){
								SyncContacts.this.state = SUCCESS_UPLOAD ;
							}else{
								SyncContacts.this.state = SERVER_FAILED;
							}
							if(listener != null){
								listener.onContactsUploadCompleted(SyncContacts.this.state);
								listener = null ;
							}
							// Unbinds after every upload, so the next call binds again.
							unBindTokenService();
						}
					});
				}
			}
		} , isTotal);
	}}
