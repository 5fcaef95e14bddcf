/*
 * Drives the verification-code step of phone binding or login. On start it runs a 60-second resend
 * countdown through mHandler. Tapping the timer asks the server for a code, which is auto-filled
 * when the reply carries one. Typing exactly four characters enables the next button. Next then
 * verifies the code, completes a third-party login or binds the phone, depending on what the host
 * activity reports. mStateCode and mPhone come from the fragment arguments and feed every request.
 * The host must be a BindPhoneActivity implementing ChangeListener, because both types are cast
 * from the activity.
 */
package com.duanqu.qupai.ui.login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.UploadInfoForm;
import com.duanqu.qupai.bean.UserSubmit;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.BindPhoneLoader;
import com.duanqu.qupai.dao.http.loader.FullLoginLoader;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.dao.http.loader.UpdateDeviceInfoLoader;
import com.duanqu.qupai.dao.http.loader.VerifyVCodeLoader;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.preference.PersonalModifyPhoneActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.ResizeLayout;

import java.io.File;
import java.util.ArrayList;

/**
 *  获取验证码的界面
 * <p/>
 */

public class ObtainVCodeFragment extends Fragment implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Exact input length at which afterTextChanged enables the next button.
	 */
	private static final int MOBILE_VCODE_LENGTH = 4;
	/**
	 * Seconds the resend countdown starts from each time setTimeText runs.
	 */
	private static final int TIME_OUT_MAX_VALUE = 60;
	/**
	 * Message kinds handled by mHandler: one countdown tick, the end of the error display, and the
	 * delayed keyboard request.
	 */
	private static final int TIME_COUNT_SUBTRACT = 0x10;
	private static final int TIME_COUNT_ERROR_SHOW = 0x11;
	private static final int TIME_DELAY_SOFT_INPUT = 0x12;
	/**
	 * One second between ticks; also the delay before the soft keyboard is first shown.
	 */
	private static final long TIME_COUNT_DELAY = 1 * 1000;
	/**
	 * How long an error message replaces the countdown text.
	 */
	private static final long TIME_ERROR_DELAY = 2 * 1000;
	// 平台类型：android
	private static final int PLAT_FORM_ANDROID = 1;

	/**
	 * Result code returned with the phone number in an intent after a successful bind.
	 */
	public static final int RESULT_CODE_BIND_PHONE_SUCCESS = 100;

	private TextView mTimeTxt;
	private String mStateCode;
	private String mPhone;
	private EditText mVCodeTxt;
	private ImageButton backBtn;
	private ImageButton nextBtn;
	private LinearLayout vcodeLayout;
	private ImageView mErrorFlag;
	private TextView mErrorTxt;
	private Context mContext;
	/**
	 * Seconds left in the countdown; reset to TIME_OUT_MAX_VALUE by setTimeText and decremented
	 * once per tick.
	 */
	private int SubtractTimeOut;
	/**
	 * The request loaders are created lazily on first use, reused afterwards and cancelled in
	 * onStop.
	 */
	private ObtainVCodeLoader obtainLoader;
	private BindPhoneLoader bindPhoneLoader;
	private VerifyVCodeLoader verifyLoader;
	private FullLoginLoader fullLoginLoader;

	/**
	 * Main-thread handler that serializes the countdown, the error timeout, the keyboard request
	 * and the layout shift, so all view changes happen on one thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int softheight = 0;
			switch (msg.what) {
			case TIME_COUNT_SUBTRACT:
				// Each tick decrements and re-posts itself one second later. Started at 60 with an
				// immediate first tick, it shows 59 at once and 1 after 58 more seconds, then
				// takes the else branch a second later.
				if (SubtractTimeOut > 1) {
					SubtractTimeOut--;
					// getString needs an attached fragment, so the text is only updated while
					// added; the tick chain keeps running regardless.
					if (isAdded())
						mTimeTxt.setText(String.format(
								getString(R.string.personal_bind_phone_time_text),
								SubtractTimeOut));
					mHandler.sendEmptyMessageDelayed(TIME_COUNT_SUBTRACT, TIME_COUNT_DELAY);
				} else {
					// The countdown is over: the timer text becomes clickable again and is
					// underlined as the resend action.
					mTimeTxt.setEnabled(true);
					if (isAdded())
						mTimeTxt.setText(getString(R.string.personal_bind_phone_time_send_msg_text));
					mTimeTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				}
				break;
			// Ends the two-second error window by restoring the timer text; the error flag stays
			// visible until the input is emptied.
			case TIME_COUNT_ERROR_SHOW:
				mErrorTxt.setVisibility(View.GONE);
				mTimeTxt.setVisibility(View.VISIBLE);
				break;
			case TIME_DELAY_SOFT_INPUT:
				showSoftInput();
				break;
			// Resize notice posted by initResize, with arg2 holding the new root height in pixels.
			case 32:
				// arg1: 100 = layout not shrunk, 200 = layout shrunk (soft input shown)
				int softflag = msg.arg1;
				if (softflag != 100) {
					int layouttoplimit = msg.arg2;
					// A fixed 333 dip is converted to pixels. For example, at density 2 that is
					// 666 px; with a new height of 500 px, softheight becomes 166.
					int layoutheight = DataUtils.dip2px(getActivity(), 333);
					if (layoutheight > layouttoplimit) {
						softheight = layoutheight - (layouttoplimit);
					}
					// A negative top padding of that size shifts the content up; when the layout
					// height fits, nothing changes.
					if (softheight > 0) {
						vcodeLayout.setPadding(vcodeLayout.getPaddingLeft(),
								-softheight, vcodeLayout.getPaddingRight(),
								vcodeLayout.getPaddingBottom());
					}
				} else {
					// The layout grew back, so the top offset is cleared.
					vcodeLayout.setPadding(vcodeLayout.getPaddingLeft(), 0,
							vcodeLayout.getPaddingRight(),
							vcodeLayout.getPaddingBottom());
				}
				break;
			default:
				break;
			}
		}
	};

	private LoadListenner obtainListener = new LoadListenner() {
		@Override
		public void onLoadEnd(Object data, int statecode, LoadType operation) {
			// Any reply restarts the 60-second countdown, so a new code cannot be requested for
			// another minute.
			setTimeText();
			String mobileVCode = (String) data;
			if (mobileVCode == null || mobileVCode.isEmpty()) {
				ToastUtil.showToast(
						mContext,
						getResources().getString(
								R.string.personal_bind_phone_dialog_error_title_not_sendmsg),
						Toast.LENGTH_SHORT, Gravity.CENTER);
			} else {
				// Filling the field runs vcodeWatch, which enables next once the text is four
				// characters long.
				mVCodeTxt.setText(mobileVCode);
			}
		}

		@Override
		public void onLoadError(int error, Object obj, LoadType operation) {
			// The server error code picks the message shown through setErrorText; two of the codes
			// also send tracking events.
			nextBtn.setEnabled(true);
			if (error == 20104) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"num_taken");
				setErrorText(R.string.a_personal_bind_count_taken);

			} else if (error == 20106) {
				UmengTrackingAgent.getInstance(getActivity())
						.sendEvent("num_error");
				setErrorText(R.string.a_personal_bind_count_send_frequently);

			} else if (error == 20107) {
				setErrorText(R.string.personal_modify_phone_text_error_vcode);

			} else if (error == 20108) {
				setErrorText(R.string.personal_modify_phone_text_error_device);

			} else if (error == 20110) {
				setErrorText(R.string.personal_modify_phone_text_error_devices);

			} else if (error == 10006) {
				// The server-error message depends on the app edition.
				if (EditionUtils.EditionIsCommon(mContext)) {
					setErrorText(R.string.a_login_error_server);
				} else {
					setErrorText(R.string.a_login_error_server_yunying);
				}

			} else {
				setErrorText(R.string.a_login_error_other);
			}

		}

	};
	private LoadListenner verifyListener = new LoadListenner() {
		@Override
		public void onLoadEnd(Object data, int statecode, LoadType operation) {
			// The countdown stops once the code is accepted.
			mHandler.removeMessages(TIME_COUNT_SUBTRACT);
			nextBtn.setEnabled(true);
			if (data != null) {
				LoginForm mLoginForm = (LoginForm) data;
				// A uid of 0 means no account is returned, so the host switches fragments with
				// isPhoneUser true and the entered code.
				if (mLoginForm.getUser().getUid() == 0) {
					((ChangeListener) getActivity()).changerFragment(true,
							mStateCode, mPhone, mVCodeTxt.getText().toString());
				} else {
					// Otherwise the account is logged in: device info is uploaded with its token,
					// the LoginForm is serialized to the user-info file, and the activity finishes
					// with RESULT_OK.
					updateDeviceInfo(mLoginForm.getUser().getToken());
					SerializeObject.WriteSettings(mLoginForm, new File(
							FileUtil.getDEFAULT_SAVE_USERINFO_PATH(getActivity())));
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();

				}

			}

		}

		@Override
		public void onLoadError(int error, Object obj, LoadType operation) {
			nextBtn.setEnabled(true);
			// Same error mapping pattern as obtainListener, with the code set this request can
			// return.
			if (error == 20106) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"num_error");
				setErrorText(R.string.a_personal_bind_count_send_frequently);

			} else if (error == 20105) {
				setErrorText(R.string.personal_modify_phone_text_error_vcode);

			} else if (error == 20104) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"num_taken");
				setErrorText(R.string.a_personal_bind_count_taken);

			} else if (error == 20406) {
				setErrorText(R.string.personal_modify_phone_text_disable_count);

			} else if (error == 10006) {
				if (EditionUtils.EditionIsCommon(mContext)) {
					setErrorText(R.string.a_login_error_server);
				} else {
					setErrorText(R.string.a_login_error_server_yunying);
				}

			} else {
				setErrorText(R.string.a_login_error_other);
			}

		}

	};
	private LoadListenner bindListener = new LoadListenner() {
		@Override
		public void onLoadEnd(Object data, int statecode, LoadType operation) {
			mHandler.removeMessages(TIME_COUNT_SUBTRACT);
			nextBtn.setEnabled(true);
			// The bound phone number is returned to the caller; bindOrChangePhone chooses which
			// activity class the intent names.
			Intent intent = new Intent();
			intent.putExtra("bind_change_phone", mPhone);
			if (((BindPhoneActivity) mContext).bindOrChangePhone()) {
				intent.setClass(mContext, QupaiLoginActivity.class);

			} else {
				intent.setClass(mContext, PersonalModifyPhoneActivity.class);
			}
			getActivity().setResult(RESULT_CODE_BIND_PHONE_SUCCESS, intent);
			getActivity().finish();

		}

		@Override
		public void onLoadError(int error, Object obj, LoadType operation) {
			nextBtn.setEnabled(true);
			if (error == 20104) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"num_taken");
				setErrorText(R.string.a_personal_bind_count_taken);

			} else if (error == 20106) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"num_error");
				setErrorText(R.string.a_personal_bind_count_send_frequently);

			} else if (error == 20105) {
				setErrorText(R.string.personal_modify_phone_text_error_vcode);

			} else if (error == 10101 || error == 10002) {
				setErrorText(R.string.a_personal_bind_bind_bd);
				getActivity().finish();

			} else if (error == 20406) {
				setErrorText(R.string.personal_modify_phone_text_disable_count);

			} else if (error == 10006) {
				if (EditionUtils.EditionIsCommon(mContext)) {
					setErrorText(R.string.a_login_error_server);
				} else {
					setErrorText(R.string.a_login_error_server_yunying);
				}

			} else {
				setErrorText(R.string.a_login_error_other);
			}

		}

	};
	/**
	 * Mirrors verifyListener, except that a uid of 0 hands off with isPhoneUser false.
	 */
	private LoadListenner fullListener = new LoadListenner() {
		@Override
		public void onLoadEnd(Object data, int statecode, LoadType operation) {
			mHandler.removeMessages(TIME_COUNT_SUBTRACT);
			nextBtn.setEnabled(true);
			if (data != null) {
				LoginForm mLoginForm = (LoginForm) data;
				if (mLoginForm.getUser().getUid() == 0) {
					((ChangeListener) getActivity()).changerFragment(false,
							mStateCode, mPhone, mVCodeTxt.getText().toString());
				} else {
					updateDeviceInfo(mLoginForm.getUser().getToken());
					SerializeObject.WriteSettings(mLoginForm, new File(
							FileUtil.getDEFAULT_SAVE_USERINFO_PATH(getActivity())));
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();

				}

			}

		}

		@Override
		public void onLoadError(int error, Object obj, LoadType operation) {
			nextBtn.setEnabled(true);
			if (error == 20106) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"num_error");
				setErrorText(R.string.a_personal_bind_count_send_frequently);

			} else if (error == 20105) {
				setErrorText(R.string.personal_modify_phone_text_error_vcode);

			} else if (error == 20406) {
				setErrorText(R.string.personal_modify_phone_text_disable_count);

			} else if (error == 10006) {
				if (EditionUtils.EditionIsCommon(mContext)) {
					setErrorText(R.string.a_login_error_server);
				} else {
					setErrorText(R.string.a_login_error_server_yunying);
				}

			} else if (error == 10003) {
				// Extra error case that only this third-party login path handles.
				setErrorText(R.string.license_error_login_other);

			} else {
				setErrorText(R.string.a_login_error_other);
			}

		}

	};

	/**
	 * Handles the device-info upload started by updateDeviceInfo; its errors are ignored.
	 */
	private LoadListenner updateListener = new LoadListenner() {

		@Override
		public void onLoadError(int error, Object obj, LoadType operation) {

		}

		@Override
		public void onLoadEnd(Object data, int statecode, LoadType operation) {
			if (data != null) {
				UploadInfoForm mInfo = (UploadInfoForm) data;
				// Stores the returned number id, which updateDeviceInfo sends on its next call. It
				// then starts the contacts sync service with the isTotal flag from the reply.
				AppGlobalSetting mSetting = new AppGlobalSetting(mContext);
				mSetting.saveGlobalConfigItem("upload_numberId",
						mInfo.getNumberId());
				Intent mServiceIntent = new Intent(mContext, SyncContacts.class);
				mServiceIntent.putExtra("isTotal", mInfo.getIsTotal());
				mContext.startService(mServiceIntent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mStateCode and mPhone stay null and are sent that way in every
		// request.
		Bundle b = getArguments();
		if (b != null) {
			mStateCode = b.getString("stateCode");
			mPhone = b.getString("phoneNumber");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mContext is first set here; the listeners and click handlers rely on it being non-null.
		mContext = getActivity();
		View mView = FontUtil.applyFontByInflate(getActivity(),
				R.layout.a_modify_verify_input, container, false);
		mVCodeTxt = (EditText) mView
				.findViewById(R.id.mobile_modify_input_vcode);
		mTimeTxt = (TextView) mView.findViewById(R.id.mobile_modify_time);
		mErrorTxt = (TextView) mView.findViewById(R.id.mobile_modify_error_txt);
		mErrorFlag = (ImageView) mView
				.findViewById(R.id.mobile_modify_error_flag);
		backBtn = (ImageButton) mView.findViewById(R.id.a_personal_back_img);
		nextBtn = (ImageButton) mView.findViewById(R.id.a_personal_next_img);
		// The watcher is attached before next is disabled, so the button starts disabled until
		// four characters are typed.
		mVCodeTxt.addTextChangedListener(vcodeWatch);
		mVCodeTxt.setFocusable(true);
		mVCodeTxt.setFocusableInTouchMode(true);
		mVCodeTxt.requestFocus();
		nextBtn.setEnabled(false);
		nextBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		mTimeTxt.setOnClickListener(this);
		backBtn.setOnTouchListener(this);
		nextBtn.setOnTouchListener(this);
		initResize(mView);
		// The keyboard request is delayed one second, letting the view attach before the input
		// field is focused for typing.
		mHandler.sendEmptyMessageDelayed(TIME_DELAY_SOFT_INPUT,
				TIME_COUNT_DELAY);
		return mView;
	}

	private void initResize(View view) {
		vcodeLayout = (LinearLayout) view.findViewById(R.id.vcode_layout);
		ResizeLayout root = (ResizeLayout) view
				.findViewById(R.id.bind_phone_root);
		root.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void onResize(final int w, final int h, int oldw, int oldh) {
				// A smaller new height is flagged 200 (shrunk); equal or larger is flagged 100,
				// which the handler treats as restore.
				int resizeflag = h < oldh ? 200 : 100;
				Message mMessage = new Message();
				mMessage.what = 32;
				mMessage.arg1 = resizeflag;
				mMessage.arg2 = h;
				mHandler.sendMessage(mMessage);

			}
		});
	}

	@Override
	public void onStart() {
		// Runs on every start, including a return from the background, so the countdown restarts
		// at 60 each time.
		setTimeText();
		super.onStart();
	}

	private void setTimeText() {
		SubtractTimeOut = TIME_OUT_MAX_VALUE;
		// Clearing the paint flags removes the underline; the timer stays disabled until the
		// countdown reaches its end.
		mTimeTxt.getPaint().setFlags(0);
		mTimeTxt.setText(String.format(
				getString(R.string.personal_bind_phone_time_text),
				SubtractTimeOut));
		mTimeTxt.setEnabled(false);
		// Pending ticks are removed before the immediate one is sent, so only one tick chain runs
		// at a time.
		mHandler.removeMessages(TIME_COUNT_SUBTRACT);
		mHandler.sendEmptyMessage(TIME_COUNT_SUBTRACT);
	}

	private void setErrorText(int resId) {
		// Skipped while detached. Removing any pending timeout first means a new error gets a full
		// two seconds instead of ending early.
		if (isAdded()) {
			mHandler.removeMessages(TIME_COUNT_ERROR_SHOW);
			mErrorTxt.setVisibility(View.VISIBLE);
			mErrorFlag.setVisibility(View.VISIBLE);
			mTimeTxt.setVisibility(View.GONE);
			mErrorTxt.setText(resId);
			mHandler.sendEmptyMessageDelayed(TIME_COUNT_ERROR_SHOW,
					TIME_ERROR_DELAY);
		}
	}

	private void obtainVCode() {
		// The list order is the order passed to the loader: area code, phone, binding flag,
		// edition string.
		int bindOrChange = ((BindPhoneActivity) getActivity()).isBinding();
		ArrayList<Object> mHttpParams = new ArrayList<Object>();
		mHttpParams.add(mStateCode);
		mHttpParams.add(mPhone);
		mHttpParams.add(bindOrChange);
		if (EditionUtils.EditionIsCommon(mContext)) {
			mHttpParams.add("common");
		} else {
			mHttpParams.add("common");
		}

		if (obtainLoader == null) {
			obtainLoader = new ObtainVCodeLoader(null);
		}
		// init re-binds the listener and a fresh parameter list on every call before reload sends
		// the request.
		obtainLoader.init(obtainListener, null, mHttpParams);
		obtainLoader.reload();
	}

	@Override
	public void onStop() {
		mHandler.removeMessages(TIME_COUNT_SUBTRACT);
		if (obtainLoader != null) {
			obtainLoader.cancel();
		}
		if (bindPhoneLoader != null) {
			bindPhoneLoader.cancel();
		}
		if (verifyLoader != null) {
			verifyLoader.cancel();
		}
		if (fullLoginLoader != null) {
			fullLoginLoader.cancel();
		}
		super.onStop();
	}

	private void verifyVCode() {
		// Same as obtainVCode, with the typed code inserted after the phone number.
		int isRegister = ((ChangeListener) getActivity()).isBinding();
		ArrayList<Object> mHttpParams = new ArrayList<Object>();
		mHttpParams.add(mStateCode);
		mHttpParams.add(mPhone);
		mHttpParams.add(mVCodeTxt.getText().toString());
		mHttpParams.add(isRegister);
		if (EditionUtils.EditionIsCommon(mContext)) {
			mHttpParams.add("common");
		} else {
			mHttpParams.add("common");
		}
		if (verifyLoader == null) {
			verifyLoader = new VerifyVCodeLoader(null);
		}
		verifyLoader.init(verifyListener, null, mHttpParams);
		verifyLoader.reload();
	}

	private void bindPhone() {
		// The bind request carries the host's login token after the phone and code.
		String token = ((ChangeListener) mContext).getToken();
		ArrayList<Object> mHttpParams = new ArrayList<Object>();
		mHttpParams.add(mStateCode);
		mHttpParams.add(mPhone);
		mHttpParams.add(mVCodeTxt.getText().toString());
		mHttpParams.add(token);
		if (EditionUtils.EditionIsCommon(mContext)) {
			mHttpParams.add("common");
		} else {
			mHttpParams.add("common");
		}
		if (bindPhoneLoader == null) {
			bindPhoneLoader = new BindPhoneLoader(null);
		}
		bindPhoneLoader.init(bindListener, null, mHttpParams);
		bindPhoneLoader.reload();
	}

	private void fullLogin() {
		// The third-party account details come from the host. The platform and edition come first,
		// then the phone fields, then the third-party fields in the order below.
		UserSubmit mUserSubmit = ((ChangeListener) mContext)
				.getThirdPlatInfo();
		ArrayList<Object> mHttpParams = new ArrayList<Object>();
		mHttpParams.add(mUserSubmit.getPlatform());
		if (EditionUtils.EditionIsCommon(mContext)) {
			mHttpParams.add("common");
		} else {
			mHttpParams.add("common");
		}
		mHttpParams.add(mStateCode);
		mHttpParams.add(mPhone);
		mHttpParams.add(mVCodeTxt.getText().toString());
		mHttpParams.add(mUserSubmit.getOpenType());
		mHttpParams.add(mUserSubmit.getOpenUid());
		mHttpParams.add(mUserSubmit.getAccessToken());
		mHttpParams.add(mUserSubmit.getRefreshToken());
		mHttpParams.add(mUserSubmit.getExpiresDate());
		mHttpParams.add(mUserSubmit.getOpenNickName());
		mHttpParams.add(mUserSubmit.getAvatarUrl());
		mHttpParams.add(mUserSubmit.getExpiresTime());
		if (fullLoginLoader == null) {
			fullLoginLoader = new FullLoginLoader(null);
		}
		fullLoginLoader.init(fullListener, null, mHttpParams);
		fullLoginLoader.reload();

	}

	/**
	 * A new loader is built for each call and is not kept in a field, so onStop does not cancel
	 * it. The stored number id defaults to an empty string before the first successful upload.
	 */
	private void updateDeviceInfo(String token) {
		// 上传设备信息到后台 推送消息专用
		AppGlobalSetting mSetting = new AppGlobalSetting(mContext);
		String mMiId = mSetting.getMiPushClientID();
		String mUploadId = mSetting.getStringGlobalItem("upload_numberId", "");
		ArrayList<Object> mHttpParams = new ArrayList<Object>();
		mHttpParams.add(token);
		mHttpParams.add(mMiId);
		mHttpParams.add(PLAT_FORM_ANDROID);
		mHttpParams.add(mUploadId);
		UpdateDeviceInfoLoader uploadLoader = new UpdateDeviceInfoLoader(null);
		uploadLoader.init(updateListener, null, mHttpParams);
		uploadLoader.reload();
	}

	private TextWatcher vcodeWatch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Emptying the field disables next and hides the error flag that setErrorText left
			// visible.
			if (mVCodeTxt.getText().toString().isEmpty()) {
				nextBtn.setEnabled(false);
				mErrorFlag.setVisibility(View.GONE);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Next becomes enabled only when the text is exactly MOBILE_VCODE_LENGTH long.
			if (!mVCodeTxt.getText().toString().isEmpty()
					&& mVCodeTxt.getText().toString().length() == MOBILE_VCODE_LENGTH) {
				nextBtn.setEnabled(true);
			}

		}
	};

	/**
	 * Contract the host activity must fulfil; the fragment casts getActivity() or mContext to it
	 * without checking.
	 */
	public interface ChangeListener {
		public void changerFragment(boolean isPhoneUser, String areaCode,
				String phonenumber, String vcode);

		public UserSubmit getThirdPlatInfo();

		public String getToken();

		public int isBinding();
		
		public boolean isNewUser();

		public boolean bindOrChangePhone();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobile_modify_time:
			obtainVCode();
			break;
		case R.id.a_personal_back_img:
			UmengTrackingAgent.getInstance(getActivity()).sendEvent(
					"verify_back");
			backToFragment();
			break;
		case R.id.a_personal_next_img:
			UmengTrackingAgent.getInstance(getActivity()).sendEvent(
					"verify_next");
			hideSoftInput();
			// Next is disabled until a listener callback re-enables it, blocking a second
			// submission while a request is in flight.
			nextBtn.setEnabled(false);
			// If bindOrChangePhone is false, the phone is bound with the host token. If it is
			// true, a zero isBinding together with a zero platform means plain verification; any
			// other combination goes through fullLogin.
			if (((ChangeListener) mContext).bindOrChangePhone()) {
				if (((ChangeListener) mContext).isBinding() == 0
						&& ((BindPhoneActivity) mContext).getPlatForm() == 0) {
					verifyVCode();
				} else {
					fullLogin();
				}
			} else {
				bindPhone();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Returns false so the click listeners still fire after the zoom animation. Next only animates
	 * while it is enabled.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.a_personal_back_img) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ImageUtil.imageZoomInAnima(backBtn);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				ImageUtil.imageZoomOutAnima(backBtn);
			}
		} else if (v.getId() == R.id.a_personal_next_img) {
			if (nextBtn.isEnabled()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageUtil.imageZoomInAnima(nextBtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageUtil.imageZoomOutAnima(nextBtn);
				}
			}
		}
		return false;
	}

	/**
	 * Cancels the countdown and pending requests, then replaces the bind_fl container with a new
	 * phone-input fragment.
	 */
	private void backToFragment() {
		onBackPressed();
		InputPhoneFragment inputFragment = new InputPhoneFragment();
		FragmentTransaction fm1 = getFragmentManager().beginTransaction();
		fm1.replace(R.id.bind_fl, inputFragment);
		fm1.commit();
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses next's window token because next has just been tapped.
		imm.hideSoftInputFromWindow(nextBtn.getWindowToken(), 0);
	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mVCodeTxt, 0);
	}

	/**
	 * Stops the tick chain and cancels the bind, verify and obtain loaders that exist.
	 */
	public void onBackPressed() {
		if (mHandler != null) {
			mHandler.removeMessages(TIME_COUNT_SUBTRACT);
		}
		if (bindPhoneLoader != null) {
			bindPhoneLoader.cancel();
		}
		if (verifyLoader != null) {
			verifyLoader.cancel();
		}
		if (obtainLoader != null) {
			obtainLoader.cancel();
		}
	}
}
