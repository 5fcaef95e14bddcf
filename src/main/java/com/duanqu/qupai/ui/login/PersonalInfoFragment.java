/*
 * Collects a new user's avatar, nickname and gender after a third-party sign-in, then submits them
 * to complete registration. When the view is built, it asks the host activity (which must
 * implement platListener) for the platform and its tokens, and fetches that platform's profile to
 * prefill the form. The avatar can be replaced from the camera or the gallery; both paths go
 * through a crop step whose output file is read back in onActivityResult. The done button
 * validates the form, disables itself and submits through CompleteUserInfoLoader. On success it
 * uploads device info, saves the login form and opens the tag chooser, whose result finishes the
 * activity.
 */
package com.duanqu.qupai.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.UploadInfoForm;
import com.duanqu.qupai.bean.UserSubmit;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.CompleteUserInfoLoader;
import com.duanqu.qupai.dao.http.loader.UpdateDeviceInfoLoader;
import com.duanqu.qupai.dialog.AlertDialogFragment;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.dialog.DialogFragmentUtil;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.GetQQUserInfo;
import com.duanqu.qupai.utils.GetSinaUserInfo;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.ResizeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 个人信息完善fragment
 */
@SuppressLint("ValidFragment")
public class PersonalInfoFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Sent as the platform value in completeUserInfo; it starts at 1 and nothing in this class
	 * reassigns it.
	 */
	private int mPlatform = 1;
	/**
	 * Read from the fragment arguments in onCreate and stay null when there are none. All three
	 * are submitted with the form, and mStateCode and mPhone are also handed back to the host
	 * through changerFragment for one server error code.
	 */
	private String mStateCode;
	private String mPhone;
	private String mVCode;

	/**
	 * Set to 1 or 2 to match getPlatForm in initViewConfig; it stays 0 for any other platform
	 * value.
	 */
	private int mOpenType;

	/**
	 * 1 for male and 0 for female. It is -1 when the profile gender matched neither, until a
	 * checkbox is checked.
	 */
	private int mGender;

	private CircularImageView mAvatar;
	private EditText mNickName;
	private TextView mErrorTxt;
	private CheckBox mManCb;
	private CheckBox mFaleCb;
	private ImageButton mNextBtn;

	/**
	 * mAvatarFile is set after a crop and mAvatarUrl comes from the profile. Validation needs at
	 * least one of them, and both are submitted.
	 */
	private File mAvatarFile;
	private String mAvatarUrl;

	private GetSinaUserInfo sinaInfo;
	private GetQQUserInfo qqInfo;

	private CompleteUserInfoLoader completeLoader;
	private UpdateDeviceInfoLoader updateLoader;

	private static final int NICKNAME_MIN_LENGTH = 2;

	private Context mContext;

	/**
	 * The nickname exactly as the profile delivered it, kept apart from the editable field so the
	 * server receives both.
	 */
	private String openNickName;

	// 返回的标志
	private final static int PICK_FROM_CAMERA = 0;
	private final static int PICK_FROM_ALBUM = 1;
	private final static int PICK_CANCEL = 2;

	/**
	 * origUri is set only by getCameraTempFile, and the camera result crops from it. cropUri is
	 * the crop's output target.
	 */
	private Uri cropUri; // 当前Uri
	private Uri origUri; // 原图的uri

	/**
	 * Where the crop is told to write. The crop result handler checks this path and file before
	 * loading the bitmap.
	 */
	private String protraitPath; // 返回的图片路径
	private File protraitFile; // 返回的文件
	private Bitmap protraitBitmap; // 返回的bitmap
	/**
	 * Built once, when the class loads, from the external storage root.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory() + File.separator
			+ "qupai/Avatar/";

	private static final int PLAT_FORM_ANDROID = 1;
	private static final int IS_NEW_USER_REGISTER = 0;

	/**
	 * Going by the code, a camera shot returns under BYCAMERA, a gallery pick returns under
	 * BYCROP, and a finished crop returns under BYSDCARD.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 0;
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 1;
	public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;

	/**
	 * 480, used both as the crop output size in pixels and as the thumbnail bound when the crop is
	 * loaded.
	 */
	private static final int CROP = 2 * 240;

	/**
	 * Request code the exit dialog reports back with, through onActivityResult.
	 */
	private static final int RC_EXIT_CONFIRMATION_DIALOG = 100;

	/**
	 * Result code set on the host activity when the user confirms leaving registration.
	 */
	public static final int RESULT_CODE_EXIT_APP = 0x20;

	private static final int REQUEST_CODE_TAG = 4;

	public static final int SELECT_PIC_KITKAT = 1004;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (null != args) {
			// 解析获取验证码所传的参数
			mStateCode = args.getString("stateCode");
			mPhone = args.getString("phoneNumber");
			mVCode = args.getString("verificationCode");
		}
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept as the host activity; later code casts it to platListener, so a host that does not
		// implement it fails with ClassCastException.
		mContext = getActivity();
		View view = FontUtil.applyFontByInflate(getActivity(),
				R.layout.fragment_user_info,container,false);

		mAvatar = (CircularImageView) view.findViewById(R.id.img_avatar);
		mNickName = (EditText) view.findViewById(R.id.edit_nickname);
		mErrorTxt = (TextView) view.findViewById(R.id.error_txt);
		mManCb = (CheckBox) view.findViewById(R.id.checkbox_man);
		mFaleCb = (CheckBox) view.findViewById(R.id.checkbox_female);
		mNextBtn = (ImageButton) view.findViewById(R.id.btn_done);

		mAvatar.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);

		mManCb.setOnCheckedChangeListener(this);
		mFaleCb.setOnCheckedChangeListener(this);

		// 触摸焦点不在输入框的处理
		mManCb.setOnTouchListener(this);
		mFaleCb.setOnTouchListener(this);
		mNextBtn.setOnTouchListener(this);

		// 软键盘出现时调整布局位置
		initResize(view);

		// Runs after all views are bound, because the profile listeners write into them.
		initViewConfig();

		return view;

	}


	private void initResize(View view) {
		infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
		ResizeLayout rootLayout = (ResizeLayout) view.findViewById(R.id.ResizeLayout1);
		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				// When the new height is smaller than the old one, for example when the keyboard
				// opens, arg1 is 200 and arg2 carries the new height; otherwise arg1 is 100.
				// mHandler reads these values to decide the top padding.
				int change = 100;
				if(h < oldh){
					change = 200;
				}
				Message msg = new Message();
				msg.what = 32;
				msg.arg1 = change;
				msg.arg2 = h;
				mHandler.sendMessage(msg);
			}
		});
	}	

	private void initViewConfig() {
		// Platform 1 uses sinaInfo and 2 uses qqInfo; any other value skips the profile prefill.
		int platForm = ((platListener) mContext).getPlatForm();
		if (platForm == 1) {
			mOpenType = 1;
			getSinaUserInfo();
		} else if (platForm == 2) {
			mOpenType = 2;
			getQQUserInfo();
		}
	}

	private void getSinaUserInfo() {
		UserSubmit userSub = ((platListener) mContext).getThirdPlatInfo();
		sinaInfo = new GetSinaUserInfo(mContext);
		// The helper is given the host's access token and open uid; its result arrives
		// asynchronously in sinaListener.
		sinaInfo.setParams(userSub.getAccessToken(),userSub.getOpenUid());
		sinaInfo.setListener(sinaListener);
		sinaInfo.exec();
	}

	private void getQQUserInfo() {
		UserSubmit userSub = ((platListener) mContext).getThirdPlatInfo();
		qqInfo = new GetQQUserInfo(mContext);
		qqInfo.setParams(userSub.getAccessToken(),userSub.getOpenUid());
		qqInfo.setListener(qqListener);
		qqInfo.exec();
	}

	private GetSinaUserInfo.SinaInfoListener sinaListener = new GetSinaUserInfo.SinaInfoListener() {

		@Override
		public void onSuccess(String avatar, String nickname, String gender) {
			// Enables the done button once a profile has arrived.
			mNextBtn.setEnabled(true);
			mAvatarUrl = avatar;
			ImageLoader.getInstance().displayImage(avatar,
					new CircularImageViewAware(mAvatar));
			openNickName = nickname;
			mNickName.setText(nickname);
			// "m" and "f" check the matching box. Any other value checks no box and stores -1, so
			// validation asks for a gender.
			if (gender.equals("m")) {
				mManCb.setChecked(true);
				mGender = 1;
			} else if (gender.equals("f")) {
				mFaleCb.setChecked(true);
				mGender = 0;
			} else {
				mGender = -1;
			}
		}

		@Override
		public void onFailed() {
			ToastUtil.showToast(mContext, R.string.get_info_failed);
		}

	};

	private GetQQUserInfo.QQInfoListener qqListener = new GetQQUserInfo.QQInfoListener() {

		@Override
		public void onSuccess(String avatar, String nickname, String gender) {
			mNextBtn.setEnabled(true);
			mAvatarUrl = avatar;
			ImageLoader.getInstance().displayImage(avatar,
					new CircularImageViewAware(mAvatar));
			openNickName = nickname;
			mNickName.setText(nickname);
			// Compares against localized gender resource strings rather than letter codes.
			if (gender.equals(getGenderStr(R.string.gender_man))) {
				mManCb.setChecked(true);
				mGender = 1;
			} else if (gender.equals(getGenderStr(R.string.gender_female))) {
				mFaleCb.setChecked(true);
				mGender = 0;
			} else {
				mGender = -1;
			}

		}

		@Override
		public void onFailed() {
			ToastUtil.showToast(mContext, R.string.get_info_failed);
		}
	};

	/**
	 * Returns an empty string when the fragment is not attached, because getResources would throw
	 * on a detached fragment.
	 */
	private String getGenderStr(int resId) {
		String gender = "";
		if (isAdded()) {
			gender = getResources().getString(resId);
		}
		return gender;
	}

	private LoadListenner completeListener = new LoadListenner() {

		@Override
		public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
			// The registration event is sent for every completion, including one with null data,
			// in which case only the button is re-enabled.
			UmengTrackingAgent.getInstance(getActivity()).sendEvent(
					"register_done");
			mNextBtn.setEnabled(true);
			if (null != data) {
				LoginForm loginForm = (LoginForm) data;
				// Uses the new user's token. The outcome is stored by updateListener and does not
				// affect the flow here.
				updateDeviceInfo(loginForm.getUser()
						.getToken());
				// 保存userinfo到文件
				SerializeObject.WriteSettings(loginForm,
						new File(FileUtil
								.getDEFAULT_SAVE_USERINFO_PATH(mContext)));
				//第一个界面，注册成功只需要记下这是新注册用户即可
				AppGlobalSetting gloSet = new AppGlobalSetting(
						mContext);
				// Stores IS_NEW_USER_REGISTER (0) under this key to mark the account as newly
				// registered.
				gloSet.saveGlobalConfigItem(
						"com.duanqu.qupai.register.is_new_user",
						IS_NEW_USER_REGISTER);

				// 添加标签
				Intent in = new Intent(getActivity(), NewTagChooserActivity.class);
				in.putExtra("is_button_can_cancel", true);
				// The tag chooser's OK result, returned under REQUEST_CODE_TAG, finishes the
				// activity with RESULT_OK.
				startActivityForResult(in, REQUEST_CODE_TAG);
			}
		}

		@Override
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
			UmengTrackingAgent.getInstance(getActivity())
					.sendEvent("register_fail");

			mNextBtn.setEnabled(true);
			mErrorTxt.setVisibility(View.VISIBLE);
			// Each recognized server code picks its own message. For 10006 the message depends on
			// the edition; 20105 also makes the host switch fragments with the state code and
			// phone; any other code shows the network error.
			if (errorCode == 30006) {
				/** "昵称被占用" */
				mErrorTxt.setText(R.string.error_nickname_occupied);
			} else if (errorCode == 20104) {
				/** 该手机号码已换绑，该手机已不合法 */
				mErrorTxt.setText(R.string.error_phone_use_not_legal);
			} else if (errorCode == 20403) {
				/** 账号或验证码错误 */
				mErrorTxt.setText(R.string.error_account_or_code);
			} else if (errorCode == 10102) {
				mErrorTxt.setText(R.string.error_ver_error);
			} else if (errorCode == 10006) {
				if(EditionUtils.EditionIsCommon(mContext)){
					/** 非本人操作 */
					mErrorTxt.setText(R.string.error_user_no_power);
				}else{
					/** 该号码已经被注册 */
					mErrorTxt
							.setText(R.string.error_phone_use_not_legal_register);
				}
			} else if (errorCode == 20105) {
				mErrorTxt.setText(R.string.error_60s_code_later);
				((platListener) getActivity()).changerFragment(mStateCode,
						mPhone);
			} else {
				mErrorTxt.setText(R.string.error_network_net_connected_error);
			}
		}
	};

	@Override
	public void onStop() {
		// Only the submission is cancelled on stop; the profile and device requests are cancelled
		// by cancelLoader.
		if (null != completeLoader) {
			completeLoader.cancel();
		}
		super.onStop();
	}

	private void completeUserInfo() {
		AppGlobalSetting gloSet = new AppGlobalSetting(
				mContext);
		String deviceId = gloSet.getMiPushClientID();
		UserSubmit userSub = ((platListener) mContext).getThirdPlatInfo();
		String token = userSub.getAccessToken();
		String uid = userSub.getOpenUid();
		String refresh = userSub.getRefreshToken();
		String expiresDate = userSub.getExpiresDate();
		int expiresTime = userSub.getExpiresTime();
		// Null, since tags are chosen in the next screen after registration succeeds.
		String tagList = null;

		// 加入参数
		ArrayList<Object> paramsList = new ArrayList<Object>();
		paramsList.add(mAvatarFile);
		paramsList.add(mAvatarUrl);
		paramsList.add(mNickName.getText().toString().trim());
		paramsList.add(mGender);
		paramsList.add(mStateCode);
		paramsList.add(mPhone);
		paramsList.add(mVCode);
		paramsList.add(mPlatform);
		paramsList.add(deviceId);
		paramsList.add(mOpenType);
		paramsList.add(uid);
		paramsList.add(openNickName);
		paramsList.add(token);
		paramsList.add(refresh);
		paramsList.add(expiresDate);
		paramsList.add(expiresTime);
		paramsList.add(tagList);
		if(EditionUtils.EditionIsCommon(mContext)){
			paramsList.add("common");
		}else{
			paramsList.add("common");
		}

		// The loader is created once and reused; each submit re-initializes it with the same
		// listener and parameters read fresh.
		if (null == completeLoader) {
			completeLoader = new CompleteUserInfoLoader(null);
		}

		completeLoader.init(completeListener,
				null, paramsList);
		completeLoader.reload();
	}

	private void updateDeviceInfo(String token) {
		AppGlobalSetting gloSet = new AppGlobalSetting(
				mContext);
		String deviceId = gloSet.getMiPushClientID();
		// The id stored by an earlier device-info response, or "" the first time; updateListener
		// replaces it with the new one.
		String numberId = gloSet.getStringGlobalItem("upload_numberId", "");

		ArrayList<Object> paramsList = new ArrayList<Object>();
		paramsList.add(token);
		paramsList.add(deviceId);
		paramsList.add(PLAT_FORM_ANDROID);
		paramsList.add(numberId);
		updateLoader = new UpdateDeviceInfoLoader(null);
		updateLoader.init(updateListener, null,
				paramsList);
		updateLoader.reload();
	}

	private LoadListenner updateListener = new LoadListenner() {

		@Override
		public void onLoadEnd(Object data, int stateCode, DataLoader.LoadType operation) {
			if (null != data) {
				UploadInfoForm info = (UploadInfoForm) data;
				AppGlobalSetting gloSet = new AppGlobalSetting(
						mContext);
				gloSet.saveGlobalConfigItem("upload_numberId",
						info.getNumberId());
				gloSet.saveGlobalConfigItem("upload_isTotal",
						info.getIsTotal());
			}
		}

		@Override
		public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
		}
	};

	/**
	 * The item order defines the positions 0, 1 and 2 handled in the click listener.
	 */
	private void modifyAvatar() {
		String[] items = { mContext.getResources().getString(R.string.from_camera),
				mContext.getResources().getString(R.string.from_abulm),
				mContext.getResources().getString(R.string.cancel), 
		};
		DialogFragmentUtil mFragmentDialog04 = DialogFragmentUtil
				.newInstance(R.string.choose_avatar, -1, "", -1, -1, -1, items, false);
		mFragmentDialog04.setOnItemClick(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				if (pos == 0) {
					// 选择相机
					chooseFromCamera();
				}else if (pos == 1) {
					// 选择图库
					chooseFromAlbum();
				}else if (pos == 2) {
					//取消
					dialog.dismiss();
				}
			}
		});
		mFragmentDialog04
				.show(getFragmentManager(), "dialog");
		
	}

	/**
	 * 相机拍照
	 */
	private void chooseFromCamera() {
		try {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

			// getCameraTempFile returns null after a toast when storage is not mounted; otherwise
			// it also sets origUri for the crop step.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
			startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图库选图
	 */
	private void chooseFromAlbum() {
		Intent intent = new Intent(android.content.Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// The picked image comes back under REQUEST_CODE_GETIMAGE_BYCROP, which starts a crop of
		// its URI.
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCROP);
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private Uri getCameraTempFile() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.showToast(mContext,
					getResources().getString(R.string.need_sdcard));
			return null;
		}

		// 用当前时间给取得的图片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String fileName = "osc_camera_" + timeStamp + ".jpg";

		protraitPath = FILE_SAVEPATH + fileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		origUri = cropUri;
		return cropUri;
	}

	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.showToast(mContext,
					getResources().getString(R.string.need_sdcard));
			return null;
		}

		// Tries to resolve a file path directly from the URI first, then falls back to a lookup
		// through the activity.
		String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (TextUtils.isEmpty(thePath)) {
			thePath = ImageUtil.getAbsoluteImagePath(getActivity(), uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		// 照片命名
		String fileName = "qupai_avatar.jpg";

		// 裁剪后保存到文件中
		protraitPath = FILE_SAVEPATH + fileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		return cropUri;
	}

	/**
	 * 裁剪图片
	 */
	private void startActionCrop(Uri data) {
		// Asks for a square 1:1 crop scaled to 480 by 480, written to the file chosen by
		// getUploadTempFile; the result returns under REQUEST_CODE_GETIMAGE_BYSDCARD.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出x的值
		intent.putExtra("outputX", CROP);
		// 输出y的值
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}
	/**
	 * 在4.4中的图库裁剪
	 *
	 * @param data
	 */
	private void startActionCropForKitKat(Uri data) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出x的值
		intent.putExtra("outputX", CROP);
		// 输出y的值
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	private void setAvatarFile() {
		if (protraitBitmap != null) {
			// The file is named after the phone number's digits parsed as a long, or after the
			// current time in milliseconds when there is no phone.
			long time = TextUtils.isEmpty(mPhone) ? System.currentTimeMillis() : Long
					.parseLong(mPhone);
			mAvatarFile = ImageUtil.saveBitmap2file(protraitBitmap,
					FILE_SAVEPATH, time);
		}
	}

	// 检测用户名符合性
	private boolean checkUserInfoValid() {
		// Checks run in order, and the first failure shows its message and ends the check. For
		// example, "a" passes the empty check but fails the 2-character minimum, and a nickname
		// containing the app name is reported as occupied.
		boolean valid = false;
		if (mAvatarFile == null && TextUtils.isEmpty(mAvatarUrl)) {
			mErrorTxt.setVisibility(View.VISIBLE);
			mErrorTxt.setText(R.string.error_avatar_null);
		} else {
			String userName = mNickName.getText().toString().trim();
			if (userName.isEmpty()) {
				mErrorTxt.setVisibility(View.VISIBLE);
				mErrorTxt.setText(R.string.error_nick_null);
			} else if (userName.length() < NICKNAME_MIN_LENGTH) {
				mErrorTxt.setVisibility(View.VISIBLE);
				mErrorTxt.setText(R.string.error_nick_length);
			} else if (userName.contains(getResources().getString(
					R.string.app_name))) {
				mErrorTxt.setVisibility(View.VISIBLE);
				mErrorTxt.setText(R.string.error_nickname_occupied);
			} else if (!mManCb.isChecked() && !mFaleCb.isChecked()) {
				mErrorTxt.setVisibility(View.VISIBLE);
				mErrorTxt.setText(R.string.please_choose_sex);
			} else {
				valid = true;
			}
		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_avatar:
			UmengTrackingAgent.getInstance(getActivity())
					.sendEvent("info_avatar");
			
			hideSoftInput();
			
			modifyAvatar();
			break;
		case R.id.btn_done:
			// 真正开始注册
			hideSoftInput();
			if (checkUserInfoValid()) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"info_done");
				// Disabled to block repeated submits; both completeListener callbacks re-enable
				// it.
				mNextBtn.setEnabled(false);
				completeUserInfo();

			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
		switch (buttonView.getId()) {
		case R.id.checkbox_man:
			hideSoftInput();
			if (isCheck) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"info_male");
				// Unchecking the other box fires this listener again with isCheck false, which
				// only hides the keyboard. Checking an already checked box fires nothing, so
				// mGender changes only when a box becomes checked.
				mManCb.setChecked(true);
				mFaleCb.setChecked(false);
				mGender = 1;
			}
			break;
		case R.id.checkbox_female:
			hideSoftInput();
            if (isCheck) {
            	UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"info_female");
            	mFaleCb.setChecked(true);
            	mManCb.setChecked(false);
            	
            	mGender = 0;
			}
			break;

		default:
			break;
		}
	}

	private void cancelLoader() {
		if (null != qqInfo) {
			qqInfo.cancel();
		}
		if (null != sinaInfo) {
			sinaInfo.cancel();
		}
		if (null != completeLoader) {
			completeLoader.cancel();
		}
		if (null != updateLoader) {
			updateLoader.cancel();
		}
	}

	private void hideSoftInput() {
		// Focus is cleared first so the field does not reopen the keyboard.
		mNickName.clearFocus();
		InputMethodManager im = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mNickName.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void onBackPressed() {
		// All pending requests are cancelled before the confirmation is shown. The dialog targets
		// this fragment, so its answer arrives in onActivityResult under
		// RC_EXIT_CONFIRMATION_DIALOG.
		cancelLoader();
		AlertDialogFragment dlg = AlertDialogFragment.newInstance(
				R.string.i_see_qupai, R.string.cancel_new_user_register_info, R.string.cancel);
        dlg.setTargetFragment(this, RC_EXIT_CONFIRMATION_DIALOG);
        getFragmentManager().beginTransaction().add(dlg, null).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result other than RESULT_OK is dropped here, including a cancelled camera, a
		// cancelled crop or the dialog's negative answer.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_GETIMAGE_BYCAMERA:
			if (null != origUri) {
				startActionCrop(origUri);
			}
			break;
		case REQUEST_CODE_GETIMAGE_BYSDCARD:
			// The crop must have written a file at protraitPath. It is then loaded as a thumbnail
			// of at most 480 by 480, shown, and saved for upload.
			if (!TextUtils.isEmpty(protraitPath) && protraitFile.exists()) {
				UmengTrackingAgent.getInstance(getActivity()).sendEvent(
						"info_avatar_set");
				protraitBitmap = ImageUtil.loadImgThumbnail(protraitPath, CROP,
						CROP);

				mAvatar.setImageBitmap(protraitBitmap);

				// 转为file
				setAvatarFile();
			} else {
				ToastUtil.showToast(mContext,
						getResources().getString(R.string.image_notfound));
			}
			break;
		case REQUEST_CODE_GETIMAGE_BYCROP:
			if (data != null && data.getData() != null) {
				startActionCrop(data.getData());
			}
			break;
		case REQUEST_CODE_TAG:
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			break;
			 case RC_EXIT_CONFIRMATION_DIALOG: {
		            if (resultCode == Activity.RESULT_OK) {
		                cancelLoader();
		                getActivity().setResult(RESULT_CODE_EXIT_APP);
		                getActivity().finish();
		            }
		            break;
		        }

		case SELECT_PIC_KITKAT:
			if (data != null && data.getData() != null) {
				startActionCropForKitKat(data.getData());
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The done button scales up on press and down on release, and returns false so its click
		// still fires.
		if (v.getId() == R.id.edit_nickname || v.getId() == R.id.btn_done) {
			if (v.getId() == R.id.btn_done) {
				// 完成按钮按下放大、抬起缩小的动画
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ImageUtil.imageZoomInAnima(mNextBtn);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ImageUtil.imageZoomOutAnima(mNextBtn);
				}
			}
			return false;
		} else {
			// 用户操作非输入框和完成按钮的都让输入框先失去焦点再隐藏
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideSoftInput();
				if (v.getId() == R.id.checkbox_man && !mManCb.isChecked()
						|| v.getId() == R.id.checkbox_female
						&& !mFaleCb.isChecked()) {
					// 选中了性别checkbox
				} else {
					return true;
				}
			}
		}
		// Move and other non-press events are never consumed.
		return false;
	}

	private LinearLayout infoLayout;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int bottomDiff = 0;
			switch (msg.what) {
			case 32:
				// arg1 of 100 resets the top padding to 0. Otherwise, 380dp is compared with the
				// new height: at 3x density 380dp is 1140px, so a height of 900 gives a top
				// padding of -240, lifting the form above the keyboard. When the height is at
				// least 380dp, the padding is left as it is.
				if(msg.arg1 == 100){
				infoLayout.setPadding(infoLayout.getPaddingLeft(), 0,
						infoLayout.getPaddingRight(), infoLayout.getPaddingBottom());
				}else{
					int height = msg.arg2;
					int temp = DataUtils.dip2px(getActivity(), 380);
					if (temp > height) {
						bottomDiff = temp - height;
					}

					if (bottomDiff > 0) {
						infoLayout.setPadding(infoLayout.getPaddingLeft(), -bottomDiff,
								infoLayout.getPaddingRight(), infoLayout.getPaddingBottom());
					}
				}
			}
		}
	};
	

	/**
	 * The host activity must implement this. It supplies the platform, the third-party tokens, and
	 * the fragment switch used for one error code.
	 */
	public interface platListener {
		int getPlatForm();

		void changerFragment(String stateCode, String phone);

		UserSubmit getThirdPlatInfo();
	}
	

}
