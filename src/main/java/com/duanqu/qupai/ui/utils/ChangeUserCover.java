/*
 * Lets the user replace their profile background (banner) or avatar: it shows a choice dialog,
 * launches ImageCropActivity for a gallery or camera pick, and uploads the cropped file.
 * startChangeUserCover records the fragment, handler, token client, user and changeType, which the
 * dialog callbacks, onActivityResult and the upload methods all read later. The host fragment must
 * forward onActivityResult here; showCroppedImage then shows a progress dialog, loads a thumbnail
 * bounded by 480x480, keeps the file and calls the UploadBannerHelp set through
 * setmUploadBannerHelp. uploadHeadPic or upLoadHeadAvtar send protraitFile and, on status 200,
 * dismiss the progress dialog and report the bitmap through CallbackHandler.
 */
package com.duanqu.qupai.ui.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.http.loader.ProfileEditUserAvatarLoader;
import com.duanqu.qupai.dao.http.loader.UserSetBanner;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.crop.ImageCropActivity;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.profile.ProfileHeadShowActivity;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.ProfileCover;
import com.duanqu.qupai.widget.WaitingProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChangeUserCover {

	/**
	 * Request code for ImageCropActivity; onActivityResult acts only on results that carry it.
	 */
	public static final int REQUEST_CODE_UPDATE_PIC = 16; // 裁剪返回
	public static final int REQUEST_CHANGE_BANNER = 0;
	public static final int REQUEST_CHANGE_AVTAR = 1;
	private Bitmap protraitBitmap;// 裁剪后的图
	private Uri cropUri;// 裁剪后的图 路径
	private File protraitFile;
	private Fragment mFragment;
	private Context mContext;
	private CallbackHandler handler;
	private String protraitPath;
	private TokenClient mTokenClient;
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory() + File.separator + "qupai/Avatar/";
	private static final int CROP_WIDTH = 480;
	private static final int CROP_HEIGHT = 480;
	private MyDialogFragment dialog;
	private MyDialogFragment dialogAvtar;
	/**
	 * Compared against REQUEST_CHANGE_BANNER (0) and REQUEST_CHANGE_AVTAR (1) to pick the menu
	 * items, the upload callback and the reported type.
	 */
	private int changeType = 0;// 0，修改背景，1修改头像
	private DataLoader mLoader;
	private ProgressDialog mWaitingProgressBar;
	private ProfileCover.UploadBannerHelp mUploadBannerHelp;
	private SubscriberDetailForm subUser;//用于进行是否存在头像判断

	public void setmUploadBannerHelp(
			ProfileCover.UploadBannerHelp mProfileInfo) {
		this.mUploadBannerHelp = mProfileInfo;
	}

	public void startChangeUserCover(Fragment praFragment,
			CallbackHandler callbackHandler, TokenClient mTokenClient,
			SubscriberDetailForm subUser,int changeType) {
		this.mFragment = praFragment;
		this.handler = callbackHandler;
		this.mTokenClient = mTokenClient;
		this.changeType = changeType;
		this.subUser = subUser;
		// The fragment must be attached before this call; mContext is later used to build the crop
		// activity intent.
		mContext = mFragment.getActivity();
		// The avatar menu has an extra first entry for viewing the current avatar, which moves
		// gallery and camera to indices 1 and 2; the banner menu has them at 0 and 1, with cancel
		// last in both.
		String[] itemsOfhead = new String[] {praFragment.getString(R.string.profile_show_avatar),
				praFragment.getString(R.string.select_photo_from_photo),
				praFragment.getString(R.string.select_photo_from_camera),
				praFragment.getString(R.string.dialog_cancel) };
		String[] itemsOfbg = new String[] {praFragment.getString(R.string.select_photo_from_photo),
				praFragment.getString(R.string.select_photo_from_camera),
				praFragment.getString(R.string.dialog_cancel) };
		imageChooseItem(praFragment, itemsOfhead,
				itemsOfbg);
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

	public void imageChooseItem(final Fragment mContext, String[] itemsOfhead,
			String[] itemsOfbg) {
		// message stays 0 when changeType is neither 0 nor 1, and such a type still gets the
		// avatar item list below.
		int message = 0;
		if (changeType == REQUEST_CHANGE_BANNER) {
			message = R.string.edit_profile_choose_bg;
		} else if (changeType == REQUEST_CHANGE_AVTAR) {
			message = R.string.edit_profile_choose_avatar;
		}

		if (changeType == REQUEST_CHANGE_BANNER) {
			dialogCreate(changeType,dialog, message, itemsOfbg);
		} else {
			dialogCreate(changeType,dialogAvtar, message, itemsOfhead);
		}
	}

	public void setTokenClient(TokenClient tokenClient) {
		this.mTokenClient = tokenClient;
	}

	public void setHandler(CallbackHandler handler) {
		this.handler = handler;
	}

	private void dialogCreate(int type,MyDialogFragment dialog,
			final int message, final String[] items) {

		// The transaction removes any earlier fragment tagged "dialog" and adds a back stack
		// entry, so dismissing the dialog pops that entry.
		FragmentTransaction ft = mFragment.getFragmentManager()
				.beginTransaction();
		if (dialog == null) {
			Fragment prev = mFragment.getFragmentManager().findFragmentByTag(
					"dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);
			dialog = MyDialogFragment.newInstance(message, -1, "",
					-1, -1, -1, items, true);
			dialog.setOnItemClick(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int which) {
					// The cancel entry matches no branch, so tapping it triggers no action here.
					if (changeType == REQUEST_CHANGE_BANNER) {
						if (which == 0) {// 相册
							String ACTION_STATE_GALLERY = "action-gallery";
							actionProfilePic(ACTION_STATE_GALLERY);
						} else if (which == 1) {// 相机
							String ACTION_STATE_CAMERA = "action-camera";
							actionProfilePic(ACTION_STATE_CAMERA);
						}
					} else {
						// Index 0 opens the full-size avatar view only when the user has a
						// non-empty avatar; otherwise tapping it does nothing.
						if(which == 0 && (subUser != null && !TextUtils.isEmpty(subUser.getAvatar()))){
							ProfileHeadShowActivity.show(mFragment.getActivity(), subUser.getAvatar());
						}
						if (which == 1) {// 相册
							String ACTION_STATE_GALLERY = "action-gallery";
							actionProfilePic(ACTION_STATE_GALLERY);
						} else if (which == 2) {// 相机
							String ACTION_STATE_CAMERA = "action-camera";
							actionProfilePic(ACTION_STATE_CAMERA);
						}
					}
				}
			});
		}
		// An already added dialog is not shown again; show commits ft, and
		// executePendingTransactions runs that commit at once so isAdded is current on the next
		// call.
		if (!dialog.isAdded()) {
			dialog.show(ft, "dialog");
			mFragment.getFragmentManager().beginTransaction().commitAllowingStateLoss();
			mFragment.getFragmentManager().executePendingTransactions();
		}
	}

	private void actionProfilePic(String action) {
		// 图片选择后跳转到图片裁剪
		Intent intent = new Intent(mContext, ImageCropActivity.class);
		intent.putExtra("ACTION", action);
		// Started from the fragment so that the fragment's onActivityResult receives the result,
		// which the host must pass on to this object.
		mFragment.startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
	}

	// 获取照片，进行回调
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Result", "onActivityResult");
		// Cancelled or failed picks return without any callback to the handler.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_UPDATE_PIC:
			// ImageCropActivity returns the cropped file's path in the "image-path" extra; a null
			// path is ignored by showCroppedImage.
			String path = data.getStringExtra("image-path");
			showCroppedImage(path);// 获取到图
			break;
		default:
			break;
		}
	}

	// 回调
	private void showCroppedImage(String mImagePath) {
		if (mImagePath != null) {
			mWaitingProgressBar = new WaitingProgressBar(
					mFragment.getActivity());
			// The progress dialog stays up until an upload listener dismisses it, so it spans both
			// the thumbnail decode and the network request.
			mWaitingProgressBar.show();
			// The bitmap is only a display thumbnail bounded by 480x480; the upload sends the full
			// file at mImagePath.
			protraitBitmap = ImageUtil.loadImgThumbnail(mImagePath,
					CROP_WIDTH, CROP_HEIGHT);
			protraitFile = new File(mImagePath);
			if(changeType == REQUEST_CHANGE_BANNER){
				// mUploadBannerHelp must be set through setmUploadBannerHelp before a result
				// arrives, since it is dereferenced here.
				mUploadBannerHelp.onUploadBanner();
			}else if (changeType == REQUEST_CHANGE_AVTAR) {
				mUploadBannerHelp.onUploadAvtar();
			}
			
		}
	}

	public void uploadHeadPic() {
		// A null token client skips the upload and shows a toast instead.
		if (mTokenClient != null) {
			UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("me_bg_changed");
			mLoader = new UserSetBanner(mTokenClient);
			List<Object> args = new ArrayList<Object>();
			args.add(protraitFile);
			// The listeners use mWaitingProgressBar, protraitFile and protraitBitmap set by
			// showCroppedImage, so this must run after a crop result has been handled.
			mLoader.init(new LoadListenner() {

				@Override
				public void onLoadError(int errorCode, Object obj,
						DataLoader.LoadType operation) {
					mWaitingProgressBar.dismiss();
					ToastUtil.showToast(mFragment.getActivity(), "网络不给力");
				}

				@Override
				public void onLoadEnd(Object result, int statecode,
						DataLoader.LoadType operation) {
					// Only status 200 dismisses the progress dialog; the handler and helper are
					// notified only when a thumbnail was decoded.
					if (statecode == 200) {
						mWaitingProgressBar.dismiss();
						if (protraitBitmap != null) {
							handler.onSaveFinish(true, protraitBitmap,
									statecode, "", changeType);
							mUploadBannerHelp.onUploadActarSuccess();
						}
					}
				}
			}, null, args);
			mLoader.loadData(DataLoader.LoadType.RELOAD);

		} else {
			ToastUtil.showToast(mFragment.getActivity(), "tokenClient为空");
		}
	}

	public void upLoadHeadAvtar() {
		// Unlike uploadHeadPic, this dereferences mTokenClient directly, so the token client must
		// be non-null here.
		if (mTokenClient.getTokenManager() != null) {
			UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("me_avatar_changed");
			mProfileEditUserAvatarLoader = new ProfileEditUserAvatarLoader(
					mTokenClient);
			List<Object> args = new ArrayList<Object>();
			args.add(protraitFile);
			mProfileEditUserAvatarLoader.init(new LoadListenner() {

				@Override
				public void onLoadError(int errorCode, Object obj,
						DataLoader.LoadType operation) {
					mWaitingProgressBar.dismiss();
				}

				@Override
				public void onLoadEnd(Object result, int statecode,
						DataLoader.LoadType operation) {
					if (statecode == 200) {
						// On status 200 the returned UserForm replaces the user held by the token
						// client before the handler is told.
						UserForm user = (UserForm) result;
						mTokenClient.setUser(user);
						mWaitingProgressBar.dismiss();
						if (protraitBitmap != null) {
							handler.onSaveFinish(true, protraitBitmap,
									statecode, "", changeType);
							mUploadBannerHelp.onUploadActarSuccess();
						}
					}
				}
			}, null, args);
			mProfileEditUserAvatarLoader.loadData(DataLoader.LoadType.RELOAD);
		}

	}

	public void setFragment(Fragment fragment) {
		this.mFragment = fragment;
		// Keeps mContext in step with the new fragment's activity, which actionProfilePic uses to
		// build its intent.
		this.mContext = mFragment.getActivity();
	}

	public static interface CallbackHandler {
		void onUploadFinish(boolean success, String imagePath, int statecode,
				String error);

		void onSaveFinish(boolean success, Bitmap bitmap, int statecode,
				String error, int changeType); // 返回 是否成功， 要背景图还是头像

		void resumePlay();

		void onBitmapReady(Bitmap mbitmap);
	}

	private ProfileEditUserAvatarLoader mProfileEditUserAvatarLoader;
}
