package com.duanqu.qupai.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;

import java.io.File;

/**
 * ServiceConnection to TokenService. The TokenManager is usable only between connect and
 * disconnect or onStop.
 */
public class TokenClient implements ServiceConnection {

	public static interface TokenListener{

		public void bindComplete();

        public void bindTokenFailed();

	}

	public static interface TokenListener2{
		public void bindComplete(boolean invalidate);
	}

	/**
	 * Static, so it is shared by all instances. Each onStart increments it and passes it to the
	 * service, and it resets to 0 whenever the TokenListener is told.
	 */
	private static int bindCount = 0;

	private Context context;

	private TokenManager _Token;

	private TokenListener _Listener;

	private TokenListener2 listener ;

	public Context getContext() {
		return context;
	}

	/**
	 * Service Binder完成
	 * 
	 * @return
	 */
	public boolean isBindCompleted() {
		return _Token != null;
	}

	/**
	 * Returns -1 when not bound or no user is saved.
	 */
	public long getUid() {
		long rs = -1;
		if (isBindCompleted()) {
			UserForm ret = _Token.getUserForm();
			if (ret != null) {
				rs = ret.getUid();
			}
		}
		return rs;
	}

	public int getRoleId() {
		int rs = -1;
		if (isBindCompleted()) {
			UserForm ret = _Token.getUserForm();
			if (ret != null) {
				rs = ret.getRoleId();
			}
		}
		return rs;
	}

	/**
	 * 保存用户的信息
	 * 
	 * @param user
	 */
	public void setUser(UserForm user) {
		if (isBindCompleted()) {
			_Token.setLoginForm(user);
		}
	}

	public void onStart(Context ctx) {
		context = ctx;

		bindCount++;

		Intent tService = new Intent(ctx, TokenService.class);
		tService.putExtra("bind_service_count", bindCount);
		ctx.bindService(tService, this, Context.BIND_AUTO_CREATE);
	}

	public void onStop(Context ctx) {
		if (_Listener != null) {
			_Listener = null;
		}
		ctx.unbindService(this);
		if (_Token != null) {
			// The system does not call onServiceDisconnected on unbind, so it is called here to
			// clear _Token and make isBindCompleted false.
			onServiceDisconnected(null);
		}
	}

	/**
	 * Requires a completed bind.
	 */
	public void addListenerOnTokenInvalidate(TokenManager.OnTokenInvalidate listener){
		_Token.addTokenListener(listener);
	}

	public void setTokenListener(TokenListener ls) {
		_Listener = ls;
	}

	public void setTokenListener2(TokenListener2 ls ) {
		listener = ls ;
	}

	public TokenManager getTokenManager() {
		return _Token;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		_Token = (TokenManager) service;
		if (_Listener != null && _Token.getUserForm() != null) {
			bindCount = 0;
			_Listener.bindComplete();
		}
		// Failure is reported only on exactly the second bind without a user. Example: the first
		// onStart gives count 1 and nothing; the second gives 2, so bindTokenFailed fires and the
		// count resets.
		if (_Listener != null && _Token.getUserForm() == null && bindCount ==2){
			bindCount = 0;
			_Listener.bindTokenFailed();
		}
		// TokenListener2 is kept and called on every connect. true means no user form.
		if ( listener != null){
			if (_Token.getUserForm() != null) {
				listener.bindComplete(false);
			}else{
				listener.bindComplete(true);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		_Token = null;
	}

	public UserForm getUserForm() {
		return (!isBindCompleted() ? null : getTokenManager().getUserForm());
	}

	public String[] getUserTagList() {
		UserForm user = getUserForm();
		return user == null ? null : user.getTagList();
	}

	public void setUserTagList(String[] taglist) {
		if (isBindCompleted()) {
			getTokenManager().setUserTagList(taglist);
		}
	}

	/**
	 * Reads the saved login file directly, with no binding needed.
	 */
	@Deprecated
	public static LoginForm getLogin(Context context) {
		Object obj = SerializeObject.ReadSetting(new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(context)));
		return  (obj instanceof LoginForm)  ? (LoginForm) obj : null;
	}

	@Deprecated
	public static UserForm getUser(Context context) {
		LoginForm login = getLogin(context);
		return login == null ? null : login.getUser();
	}


	@Deprecated
	public static String getUserAvatar(Context context){
		UserForm user = getUser(context);
		return user == null ? null : user.getAvatar();
	}

	@Deprecated
	public static String getToken(Context context) {
		UserForm uf = getUser(context);
		return uf == null ? null : uf.getToken();
	}

}
