/*
 * Binds a RenRen account to the signed-in user. onCreate stores the activity and token client,
 * loads the current bind list, sets up the RenRen SDK client and starts login. When login
 * succeeds, the token data is copied into mBindSub, the user's name is fetched asynchronously, and
 * the fields are posted through BindThirdLoader. bindListener then either appends the new BindForm
 * to bindList and rewrites the saved LoginForm, or reports failure. mBaseBind is dereferenced
 * unguarded in every callback except cancel, so setBindSuccess must be called before onCreate.
 */
package com.duanqu.qupai.ui.preference.bind;

import android.app.Activity;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.BindThirdLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 绑定->人人网绑定
 */
public class RenRenBindEntry {

	// 绑定回调
	private BaseBind mBaseBind;
	/**
	 * Its token manager supplies bindList, and each BindThirdLoader is built on it.
	 */
	private TokenClient mTokenClient;
	private Activity mActivity;
	/**
	 * Created in onCreate, filled in onLoginSuccess and the name callback, then read by
	 * bindListener when the server call succeeds.
	 */
	private BindSubmit mBindSub;

	/**
	 * 人人SDK
	 */
	private RennClient rennClient;

	/**
	 * Platform code sent as the open type and passed to bindSuccess.
	 */
	private static final int PLAT_RENREN = 7;

	/**
	 * Replaced with a new loader on each bind attempt.
	 */
	public BindThirdLoader bindLoader;
	private LoadListenner bindListener = new LoadListenner() {
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

			ToastUtil.showToast(mActivity, mActivity.getResources()
					.getString(R.string.bind_succ).toString());
			// Mirrors the submitted fields into a BindForm for the local copy, with the algorithm
			// stored as an empty string.
			BindForm bf = new BindForm();
			bf.setAccessToken(mBindSub.getAccessToken());
			bf.setOpenType(mBindSub.getOpenType());
			bf.setOpenUid(mBindSub.getOpenUid());
			bf.setOpenNickName(mBindSub.getOpenNickName());
			bf.setAlgorithm("");

			// bindList is the list obtained from the token manager in getBindList, so the new
			// entry is added to that same list.
			bindList.add(bf);

			// 重新写入BindForm
			Object obj = SerializeObject.ReadSetting(new File(
					FileUtil.getDEFAULT_SAVE_USERINFO_PATH(mActivity)));
			// The saved LoginForm is rewritten only when the user info file could be read.
			if (obj != null) {
				LoginForm loginForm = (LoginForm) obj;
				loginForm.setBindForms(bindList);
				SerializeObject.WriteSettings(loginForm, new File(
						FileUtil.getDEFAULT_SAVE_USERINFO_PATH(mActivity)));
			}
			mBaseBind.bindSuccess(PLAT_RENREN);
		}

		@Override
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
			mBaseBind.bindFailed();
			// bindFailed runs first in both branches. Code 20403 shows the bind_always message,
			// and any other code shows bind_failed.
			if (errorCode == 20403) {
				ToastUtil.showToast(mActivity, mActivity.getResources()
						.getString(R.string.bind_always).toString());
			} else {
				ToastUtil.showToast(mActivity, mActivity.getResources()
						.getString(R.string.bind_failed).toString());
			}
		}

	};

	public List<BindForm> bindList;

	/**
	 * Must be set before onCreate, because the login and loader callbacks call mBaseBind without a
	 * null check.
	 */
	public void setBindSuccess(BaseBind baseBind) {
		mBaseBind = baseBind;
	}

	/**
	 * The order matters: fields, then bind list, then SDK setup, then mBindSub, and login last.
	 */
	public void onCreate(Activity activity, TokenClient tkClient) {

		mActivity = activity;
		mTokenClient = tkClient;

		getBindList();

		// 初始化人人api
		rennClient = RennClient.getInstance(mActivity.getApplicationContext());

		// SDK credentials come from string resources rather than code.
		String renrenAppId = mActivity.getString(R.string.app_id);
		String renrenApiKey = mActivity.getString(R.string.app_key);
		String renrenSecretKey = mActivity.getString(R.string.app_model);

		rennClient.init(renrenAppId, renrenApiKey, renrenSecretKey);
		rennClient.setScope("read_user_blog read_user_photo read_user_status "
				+ "read_user_album read_user_comment " + "read_user_share publish_blog "
				+ "publish_share send_notification photo_upload "
				+ "status_update create_album publish_comment publish_feed");

		// 设置权限验证 Api 返回类型
		rennClient.setTokenType("mac");

		// Must exist before loginRenn, because the success callback writes into it.
		mBindSub = new BindSubmit();

		// 人人网绑定
		loginRenn();
	}

	/**
	 * The listener is registered before login so that both outcomes of the auth flow are handled.
	 */
	private void loginRenn() {
		rennClient.setLoginListener(new RennClient.LoginListener() {

			// 授权成功
			@Override
			public void onLoginSuccess() {

				mBaseBind.bindStart();
				// 处理信息
				AccessToken rennAccessToken = rennClient.getAccessToken();
				String rennToken = rennAccessToken.accessToken;
				// The token's MAC key is stored in the refresh token field.
				String rennRefreshToken = rennAccessToken.macKey;
				String rennAlgorithm = rennAccessToken.macAlgorithm;
				long rennExpiresIn = rennAccessToken.expiresIn;
				long rennUid = rennClient.getUid();
				// The expiry is multiplied by 1000 and added to the current time. For example,
				// expiresIn 3600 gives now plus 3,600,000 ms.
				long curTime = System.currentTimeMillis() + rennExpiresIn * 1000;

				String expiresTime = DataUtils.timeLongToString(curTime);
				// Appends a fixed "+0000" zone suffix to the formatted time.
				expiresTime += " " + "+0000";

				mBindSub.setAccessToken(rennToken);
				mBindSub.setRefreshToken(rennRefreshToken);

				mBindSub.setOpenUid(String.valueOf(rennUid));
				mBindSub.setExpiresDate(expiresTime);

				// Stored as the expiry times 1000.
				mBindSub.setExpiresTime((int) rennExpiresIn * 1000);

				mBindSub.setAlgorithm(rennAlgorithm);

				mBindSub.setOpenType(PLAT_RENREN);

				// 请求昵称
				GetUserParam userParam = new GetUserParam();
				userParam.setUserId(rennUid);
				try {
					rennClient.getRennService().sendAsynRequest(userParam,
							new RennExecutor.CallBack() {
								@Override
								public void onSuccess(RennResponse respones) {
									// The name stays empty if the response is null, and the bind
									// still proceeds.
									String rennNickName = "";
									try {
										if (respones != null) {
											rennNickName = respones
													.getResponseObject().getString(
															"name");
										}
									} catch (JSONException e) {
										// A missing or bad "name" field aborts with no toast and
										// no server request.
										mBaseBind.bindFailed();
										return;
									}

									mBindSub.setOpenNickName(rennNickName);

									// These eight entries, in this order, are what
									// BindThirdLoader.init receives.
									ArrayList<Object> paramList = new ArrayList<Object>();
									paramList.add(mBindSub.getOpenUid());
									paramList.add(mBindSub.getOpenType());
									paramList.add(mBindSub.getAccessToken());
									paramList.add(mBindSub.getRefreshToken());
									paramList.add(mBindSub.getExpiresDate());
									paramList.add(mBindSub.getOpenNickName());
									paramList.add(mBindSub.getAlgorithm());
									paramList.add(mBindSub.getExpiresTime());

									// Without a token manager, the load waits for the activity's
									// availability callback. Otherwise it starts at once.
									if (mTokenClient.getTokenManager() == null) {
										((BaseActivity) mActivity)
												.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
													@Override
													public void onTokenManagerAvailable() {
														bindLoader = new BindThirdLoader(
																mTokenClient);
														bindLoader.init(
																bindListener,
																null, paramList);
														bindLoader.reload();
													}
												});
									} else {
										bindLoader = new BindThirdLoader(mTokenClient);
										bindLoader.init(bindListener, null, paramList);
										bindLoader.reload();
									}

								}

								// 获取昵称失败
								@Override
								public void onFailed(String errorCode,
										String errorMessage) {
									// Failing to fetch the name stops the bind before any server
									// request.
									mBaseBind.bindFailed();
									ToastUtil.showToast(mActivity, mActivity
											.getResources().getString(R.string.bind_fail_get)
											.toString());

								}
							});
				} catch (RennException e) {
					// A request that could not be sent reports failure without a toast.
					mBaseBind.bindFailed();
					e.printStackTrace();
				}
			}

			// 取消授权
			@Override
			public void onLoginCanceled() {
				// Cancel only shows a toast, and mBaseBind is not notified.
				ToastUtil.showToast(
						mActivity,
						mActivity.getResources().getString(R.string.cancel_auth).toString());
			}
		});

		rennClient.login(mActivity);
	}

	/**
	 * 获取绑定的平台
	 */
	private void getBindList() {
		// The list is filled later through the activity callback, so bindList stays null until
		// then.
		if (mTokenClient.getTokenManager() == null) {
			((BaseActivity) mActivity)
					.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
						@Override
						public void onTokenManagerAvailable() {
							bindList = mTokenClient.getTokenManager().getBindList();
						}
					});
			return;
		}
		bindList = mTokenClient.getTokenManager().getBindList();
	}
}
