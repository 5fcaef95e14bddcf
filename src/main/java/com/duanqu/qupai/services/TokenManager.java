package com.duanqu.qupai.services;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.provider.Settings;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.OpenFriendForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.ui.login.QupaiLoginActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binder handed out by TokenService. Every getter reads the serialized login file again, and every
 * setter writes it back, with no in-memory copy.
 */
public class TokenManager extends Binder {
	private Context mContext;
	private boolean invalidate;
	
	public void addTokenListener(OnTokenInvalidate listener){
		tokenListener.add(listener);
	}
	public interface OnTokenInvalidate{
		/**
		 * 当toke过期时调用
		 */
		public void onTokenInvalidate();
	}
	/**
	 * Each listener fires at most once and is removed after its call.
	 */
	private List<OnTokenInvalidate> tokenListener = new ArrayList<TokenManager.OnTokenInvalidate>();
	public TokenManager(Context context) {
		mContext = context;
	}

	private LoginForm getLoginObject() {
		Object obj = SerializeObject.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(mContext)));
		// Null when the file is missing or holds another type.
		return  (obj instanceof LoginForm)  ? (LoginForm) obj : null;
	}

	private void setLoginObject(LoginForm obj) {
		SerializeObject.WriteSettings(obj, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(mContext)));
	}
	public void saveServerTime(long time){
		AppGlobalSetting appSetting = new AppGlobalSetting(mContext);
		appSetting.setRefreshTimeConfig(time);
	}
	public long getServerTime(){
		AppGlobalSetting appSetting = new AppGlobalSetting(mContext);
		return appSetting.getRefreshTime();
	}
	public List<BindForm> getBindList(){
		List<BindForm> result = null;
		LoginForm obj = getLoginObject();
		if(obj != null){
			result = obj.getBindForms();
		}
		return result;
	}
	/**
	 * Setters do nothing when no login is saved.
	 */
	public void setBindList(List<BindForm> list){
		LoginForm obj = getLoginObject();
		if(obj != null){
			obj.setBindForms(list);
			setLoginObject(obj);
		}
	}


	public void setLoginForm(UserForm user) {
		LoginForm obj = getLoginObject();
		if(obj != null){
			obj.setUser(user);
			setLoginObject(obj);
		}
	}

	public UserForm getUserForm() {
		UserForm obj = null;
		LoginForm loginObj = getLoginObject();
		if (loginObj != null) {
			obj = loginObj.getUser();
		}
		return obj;
	}
	
	public void setUserTagList(String[] taglist) {
		LoginForm login = getLoginObject();
		if(login != null){
			UserForm user = login.getUser();
			if(user!=null){
				user.setTagList(taglist);
				setLoginObject(login);
			}
		}
	}

	public String getToken() {
		String token = null;

		LoginForm loginForm = getLoginObject();
		if (loginForm != null && loginForm.getUser() != null) {
			token = loginForm.getUser().getToken();
		}

		return token;
	}

	/**
	 * Listeners run first, so uploads can cancel before local data is cleared and the login screen
	 * opens.
	 */
	public void invalidateToken(int logoutFlag) {
		handlerOnTokenInvalidate();
		handleTokenInvalidate(mContext,logoutFlag);
	}
	private void handlerOnTokenInvalidate() {
		Iterator<OnTokenInvalidate> iterator = tokenListener.iterator();
		while(iterator.hasNext()){
			OnTokenInvalidate listener = iterator.next();
			listener.onTokenInvalidate();
			iterator.remove();
		}
	}
	private void handleTokenInvalidate(Context context, int logoutFlag) {

		UserForm user = getUserForm();
		if (user != null) {

			// 清空数据库
			AppGlobalSetting mAppSetting = new AppGlobalSetting(context);
			// Resets these per-uid flags for this user.
			mAppSetting.saveConfigItem("isFetchAllFriends", false,user.getUid());

			mAppSetting.saveConfigItem("1isFetchAllOpenFriends", false,user.getUid());
			mAppSetting.saveConfigItem("6isFetchAllOpenFriends", false,user.getUid());

			DBHelper<SubscriberForm> db = new DBHelper<SubscriberForm>(context);
			DBHelper<OpenFriendForm> opendb = new DBHelper<OpenFriendForm>(context);
			db.cleanTable(SubscriberForm.class);
			opendb.cleanTable(OpenFriendForm.class);
		}

		String tencentAppId = context.getString(R.string.tencentAppId);
		Tencent mTencent = Tencent.createInstance(tencentAppId, context);
		mTencent.logout(context);

		Intent loginInt = new Intent(context, QupaiLoginActivity.class);
		// With "always finish activities" on, the task is cleared. NEW_TASK is always added
		// because startActivity from a non-Activity context requires it.
		if (Settings.System.getInt(context.getContentResolver(),
				Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
			loginInt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {// 关闭清除后台
			loginInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		loginInt.putExtra("InvalidateToken", true);
		// logoutFlag 0 marks a logout by the user.
		loginInt.putExtra("login_by_user",logoutFlag == 0 );

		context.startActivity(loginInt);

		// Toast only for flags above 1, at most once per instance, because invalidate is never
		// reset.
		if(logoutFlag >1 && !invalidate){
			invalidate = true;
			ToastUtil.showToast(context,context.getResources().getString(R.string.invatidate_token));
		}
		
	}
	
}
