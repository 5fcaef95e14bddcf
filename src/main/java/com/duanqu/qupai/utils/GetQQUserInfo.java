/*
 * Fetches a QQ user's nickname, avatar URL and gender from the QQ user-info endpoint on a
 * background thread, then reports them through QQInfoListener. The constructor reads the app id
 * and creates the Tencent client. setParams and setListener must come before exec: exec builds the
 * URL from the stored token and open id, and onPostExecute calls the listener without a null
 * check. The background step stores the response in the shared userInfoJson field, which
 * onPostExecute then reads on the main thread.
 */
package com.duanqu.qupai.utils;

import com.duanqu.qupai.R;

import android.content.Context;
import android.os.AsyncTask;

import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.Tencent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQQUserInfo {
	public interface QQInfoListener {

		void onSuccess(String avatar, String nickName, String gender);

		void onFailed();
	}
	private String mAccessToken;
	private String mUid;
	private String tencentAppId;
	private Context mContext;
	private QQInfoListener mListener;
	private GetInfoTask infoTask;
	private Tencent mTencent;
	private JSONObject userInfoJson;

	public GetQQUserInfo(Context context) {
		mContext = context;
		tencentAppId = mContext.getString(R.string._qqapp_id);
		mTencent = Tencent.createInstance(tencentAppId, mContext);
	}

	public void setParams(String accessToken, String openId) {
		this.mAccessToken = accessToken;
		this.mUid = openId;
	}

	public void setListener(QQInfoListener listener) {
		mListener = listener;
	}

	public void exec() {
		String request_url = "https://graph.qq.com/user/get_user_info?access_token=" + mAccessToken + "&oauth_consumer_key=" + tencentAppId + "&openid=" + mUid + "&format=json";
		infoTask = new GetInfoTask();
		infoTask.execute(request_url);
	}

	public void cancel() {
		if (infoTask != null) {
			// cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute,
			// so neither listener callback fires.
			infoTask.cancel(false);
		}
	}

	class GetInfoTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String tencentUrl = params[0];
			try {
				userInfoJson = mTencent.request(tencentUrl, null, "GET");
			} catch (IOException | JSONException | HttpUtils.NetworkUnavailableException | HttpUtils.HttpStatusException e) {
				return false;
			}
			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			String qqAvatarStr = null;
			String qqNickName = null;
			String qqGender = null;

			if (!result) {
				mListener.onFailed();
			} else {
				// Each field is optional: a missing key passes null to onSuccess. A key whose
				// value cannot be read as a string stops at onFailed, and onSuccess is not called.
				if (userInfoJson.has("nickname")) {
					try {
						qqNickName = userInfoJson.getString("nickname");
					} catch (JSONException e) {
						mListener.onFailed();
						return;
					}
				}
				if (userInfoJson.has("figureurl_qq_2")) {
					try {
						qqAvatarStr = userInfoJson.getString("figureurl_qq_2");
					} catch (JSONException e) {
						mListener.onFailed();
						return;
					}
				}
				if (userInfoJson.has("gender")) {
					try {
						qqGender = userInfoJson.getString("gender");
					} catch (JSONException e) {
						mListener.onFailed();
						return;
					}
				}

				mListener.onSuccess(qqAvatarStr, qqNickName, qqGender);
				super.onPostExecute(result);
			}

		}
	}
}
