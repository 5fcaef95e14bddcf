/*
 * Lets the user pick a cover image from the album or the camera, crops it to a 680 by 680 square,
 * and uploads the result. startChangeUserCover stores the activity and callback and opens a
 * two-item dialog; each choice starts an activity for result. The host activity must pass its
 * results to onActivityResult here, which moves each request on to the next step: pick or capture,
 * then crop, then upload. The crop target file is kept in protraitPath and protraitFile between
 * steps. The upload is done by UserBannerLoader, whose callbacks close the progress dialog and
 * report success through CallbackHandler.onSaveFinish.
 */
package com.duanqu.qupai.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.fragment.MyDialogFragment;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.UserBannerLoader;
import com.duanqu.qupai.widget.WaitingProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 *  更换个人主页封面
 */
public class ChangeUserCover implements DataLoader.LoadListenner {
	/**
	 * Passed as outputX and outputY, with aspectX and aspectY of 1, so the crop activity returns a
	 * square image.
	 */
	private static final int CROP_HEIGHT = 680;
	private static final int CROP_WIDTH = 680;
	/**
	 * Each request code selects a branch in onActivityResult; BYCROP marks the gallery pick before
	 * KitKat, and BYSDCARD marks the crop result.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA_USERCOVER = 10002;
	public static final int REQUEST_CODE_GETIMAGE_BYCROP_USERCOVER = 10003;
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD_USERCOVER = 10001;
	public static final int SELECT_PIC_KITKAT = 1004;
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory() + File.separator + "qupai/Avatar/";

	/**
	 * Set together with cropUri when a camera photo file is prepared, and read when the camera
	 * result comes back so that the captured file is the one cropped.
	 */
	private Uri origUri;
	/**
	 * Rewritten by both temp-file helpers; the crop-result branch checks that this file exists
	 * before uploading it.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;
	private FragmentActivity activity;
	private CallbackHandler handler;
	private Uri cropUri;
	/**
	 * Created when the crop result arrives and dismissed by onLoadEnd or onLoadError.
	 */
	private ProgressDialog mWaitingProgressBar;

	/** 启动自定义照片裁剪操作 */
	public void startChangeUserCover(FragmentActivity activity, CallbackHandler handler) {
		// Both are kept in fields because the dialog click, the result handling and the loader
		// callbacks all use them later.
		this.activity = activity;
		this.handler = handler;
		String[] route =
				new String[] {activity.getString(R.string.img_from_album),
						activity.getString(R.string.img_from_camera)};
		imageChooseItem(activity, route);

	}

	/** 底部单选对话栏 */
	public void imageChooseItem(final FragmentActivity activity, String[] route) {
		MyDialogFragment dialogFragment =
				MyDialogFragment.newInstance(R.string.me_setting_upload_bg_img, -1, "", -1, -1, -1, route, true);
		dialogFragment.setOnItemClick(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The order of items in route decides the action: index 0 opens the album and
				// index 1 opens the camera.
				if (which == 0) {
					startImagePick();
				} else if (which == 1) {
					startActionCamera();
				}
			}
		});
		dialogFragment.show(activity.getSupportFragmentManager(), "dialog");

	}

	// 图片选择
	private void startImagePick() {
		// KitKat and later use ACTION_OPEN_DOCUMENT under its own request code, so the result is
		// sent to startActionCropForKitKat.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Intent intent;
			intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(intent, SELECT_PIC_KITKAT);
		} else {
			Intent intent;
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_GETIMAGE_BYCROP_USERCOVER);
		}
	}

	/**
	 * Function to initiate starting camera.
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the photo to the file URI prepared here; it is null when external
		// storage is not mounted.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		activity.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA_USERCOVER);
	}

	private void startActionCrop(Uri data) {// 封面裁剪 680*680
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// The crop output always goes to the fixed file from getUploadTempFile, so each crop
		// replaces the previous one.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_WIDTH);
		intent.putExtra("outputY", CROP_HEIGHT);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("scaleUpIfNeeded", true);// 大于指定的宽高会放大
		activity.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD_USERCOVER);

	}
	
	private void startActionCropForKitKat(Uri data) {// 封面裁剪 680*680
		Intent intent = new Intent("com.android.camera.action.CROP");
		
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_WIDTH);
		intent.putExtra("outputY", CROP_HEIGHT);
		intent.putExtra("scale", true);// 去黑边
		intent.putExtra("scaleUpIfNeeded", true);// 大于指定的宽高会放大
		activity.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD_USERCOVER);

	}

	private Uri getCameraTempFile() {// 拍照文件名釆用yyyyMMddHHmmss的格式
		// When storage is not mounted, the user is shown a toast and null is returned; no file
		// path is recorded in that case.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.showToast(activity,
					activity.getResources().getString(
							R.string.personal_check_sdcard));
			return null;
		}
		// Camera files get names such as osc_camera_ followed by the 14-digit yyyyMMddHHmmss time
		// and .jpg, so photos taken in different seconds do not overwrite each other.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String cropFileName = "osc_camera_" + timeStamp + ".jpg";
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		origUri = cropUri;
		return this.cropUri;
	}

	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.showToast(activity,
					activity.getString(
							R.string.personal_check_sdcard));
			return null;
		}
		String cropFileName;
		
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
		.format(new Date());
		
		// The source path is first taken from a non-standard URI, and content resolution is used
		// only when that gives an empty result.
		String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
		// 如果是标准Uri
		if (TextUtils.isEmpty(thePath)) {
			thePath = ImageUtil.getAbsoluteImagePath(activity, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		ext = TextUtils.isEmpty(ext) ? "jpg" : ext;
		// The name is fixed no matter what the source file or extension is.
		cropFileName = "qupai_avatar.jpg";// 启动裁剪程序的文件名
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Result", "onActivityResult");
		// A cancelled or failed step, such as backing out of the crop screen, ends the flow with
		// no message.
		if (resultCode != Activity.RESULT_OK)
			return;
		
		switch (requestCode) {
		// 拍照
		case REQUEST_CODE_GETIMAGE_BYCAMERA_USERCOVER:
			startActionCrop(origUri);
			break;

		case REQUEST_CODE_GETIMAGE_BYCROP_USERCOVER:// 调用Gallery
			startActionCrop(data.getData());
			break;
		case SELECT_PIC_KITKAT:
			startActionCropForKitKat(data.getData());
			break;
		case REQUEST_CODE_GETIMAGE_BYSDCARD_USERCOVER:// 裁剪
			// The file must exist because the crop activity may return OK without writing the
			// output file.
			if (!TextUtils.isEmpty(protraitPath) && protraitFile.exists()) {
				mWaitingProgressBar = new WaitingProgressBar(activity);
				mWaitingProgressBar.show();
				// A 180 by 180 thumbnail is kept for the callback, while the full cropped file is
				// the one uploaded.
				protraitBitmap = ImageUtil.loadImgThumbnail(protraitPath, 180, 180);
				uploadHeadPic();
			} else {
				ToastUtil.showToast(activity,
						activity.getResources().getString(
								R.string.personal_img_not_found));
			}
			break;
		}
	}

	private UserBannerLoader mDataLoader;

	private void uploadHeadPic() {
		mDataLoader = new UserBannerLoader(QupaiApplication
				.getTokenManager(activity));
		mDataLoader.setLoadListener(this);
		mDataLoader.reload(protraitFile);
	}

	@Override
	public void onLoadEnd(Object result, Object cacheKey, int state) {
		mWaitingProgressBar.dismiss();
		// The loader's result is cast to Integer, so it is expected to be a status code; the
		// handler is called only for 200 with a loaded thumbnail, and other results just close the
		// dialog.
		Integer code = (Integer) result;
		if (code.intValue() == 200 && protraitBitmap != null) {
			handler.onSaveFinish(true, protraitBitmap, code, "");
		}
	}

	@Override
	public void onLoadError(Object err, int state, int code) {
		mWaitingProgressBar.dismiss();
	}

	@Override
	public void onLoadStart(int state) {

	}

	// 对外暴露的回调接口
	public interface CallbackHandler {

		public void onUploadFinish(boolean success, String protraitPath, int state, String msg) ;

		public void resumePlay() ;

		public void onBitmapReady(Bitmap bitmap) ;

		public void onSaveFinish(boolean success, Bitmap bitmap, int resultCode, String msg) ;
	}

}
