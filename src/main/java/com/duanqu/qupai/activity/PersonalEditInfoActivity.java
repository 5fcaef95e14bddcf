/*
 * Lets the user change their avatar, nickname and signature, starting from values passed in the
 * intent's "bundle" extra. A new avatar comes from the gallery or the camera. It then goes through
 * a 1:1 crop activity that writes a 180x180 image under the external "qupai/Avatar/" folder, and
 * the result is shown as a thumbnail. Nickname and signature are edited in EditInfoActivity, and
 * its result carries a type of 1 or 2. The save menu item uploads the image file, name and
 * signature through UserEditLoader. On the success text, the shared UserForm is updated and the
 * activity finishes with the new values. The fields protraitPath, protraitFile and file carry
 * state from the launch of an intent to its result and on to saving.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.fragment.MyDialogFragment;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.UserEditLoader;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.ImageUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.WaitingProgressBar;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalEditInfoActivity extends BaseActivity {

	private static final String TAG = "PersonalEditInfoActivity";
	/**
	 * Start out as the bundle values; updated after a successful save and returned to the caller
	 * by finishActivity.
	 */
	private String nikeName;
	private String signametrue;
	private String avatar;
	private Long uid;

	/**
	 * These codes are also compared with dialog item indexes in imageChooseItem: item 0 (album)
	 * equals this value and item 1 (camera) equals the next. This code also marks a finished crop,
	 * while BYCROP marks a picked gallery image.
	 */
	public static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	public static final int REQUEST_CODE_GETIMAGE_BYCROP = 2;
	public static final int REQUEST_CODE_EDIT_INFO = 3;
	
	/**
	 * Request code for the API 19+ document picker; its result is sent to
	 * startActionCropForKitKat.
	 */
	public static final int SELECT_PIC_KITKAT = 1004;
	
	private UserForm userForm;
	// 选择图片
	private FrameLayout editinfophotolayout;
	private LinearLayout editcknamelayout;
	private LinearLayout editsignedlayout;
	
	private CircularImageView editInfoPhotoImg;
	private TextView editNickName;
	private TextView edit_user_signature;
	/**
	 * Built once when the class loads, from the external storage root.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory() + File.separator + "qupai/Avatar/";
	/**
	 * Camera output URI, kept so the camera result can be cropped without reading the returned
	 * intent.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * Path of the image being produced. The camera sets it, and getUploadTempFile overwrites it
	 * just before a crop, so the crop result check looks at the crop output.
	 */
	private File protraitFile;
	private Bitmap protraitBitmap;
	private String protraitPath;
	/**
	 * Width and height in pixels for the thumbnail loaded from the crop result.
	 */
	private static final int CROP = 180;

	private UserEditLoader mLoader;
	private ProgressDialog mWaitingProgressBar;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_edit_activity);
		// Shared user data: its uid names the saved avatar file, and a successful save writes the
		// new nickname and avatar into it.
		userForm = UserContext.getInstance().getUserForm();
		initActionBar();
		init();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void init() {
		editinfophotolayout = (FrameLayout) findViewById(R.id.editinfophotolayout);
		editinfophotolayout.setOnClickListener(onClickListener);
		
		editcknamelayout = (LinearLayout) findViewById(R.id.editcknamelayout);
		editcknamelayout.setOnClickListener(onClickListener);
		
		editsignedlayout = (LinearLayout) findViewById(R.id.editsignedlayout);
		editsignedlayout.setOnClickListener(onClickListener);
		
		// Each value is read from the "bundle" extra, which the caller must supply; getLong gives
		// 0 when "uid" is absent.
		signametrue = getIntent().getBundleExtra("bundle")
				.getString("signametrue");
		avatar = getIntent().getBundleExtra("bundle").getString("avatar");
		nikeName = getIntent().getBundleExtra("bundle").getString("nikeName");
		uid = getIntent().getBundleExtra("bundle").getLong("uid");
		editNickName = (TextView) findViewById(R.id.edit_nick_name);
		editNickName.setText(nikeName);
		edit_user_signature = (TextView) findViewById(R.id.edit_user_signature);
		
		if (!TextUtils.isEmpty("" + signametrue)) {
			edit_user_signature.setText(signametrue);
		}
		editInfoPhotoImg = (CircularImageView) findViewById(R.id.personal_photo);
		editInfoPhotoImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] items = new String[] {
						getString(R.string.img_from_album),
						getString(R.string.img_from_camera) };
				imageChooseItem(items);
			}
		});
		
		// Loads the avatar asynchronously with mOptionsUserIcon; because the options cache on
		// disc, saveInfo can later find this image there when no new photo was picked.
		mImageLoader.displayImage(avatar,
				new CircularImageViewAware(editInfoPhotoImg), mOptionsUserIcon);
		
	}

	/**
	 * The photo frame opens the same album/camera chooser as the image itself. The name and
	 * signature rows open EditInfoActivity in mode 1 or 2, passing the current texts of both
	 * fields.
	 */
	private  final View.OnClickListener onClickListener = 	new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.editinfophotolayout:
					String[] items = new String[] {
							getString(R.string.img_from_album),
							getString(R.string.img_from_camera) };
					imageChooseItem(items);
					break;
				case R.id.editcknamelayout:
					EditInfoActivity.show(PersonalEditInfoActivity.this, 1,editNickName.getText().toString(),edit_user_signature.getText().toString());
					break;
				case R.id.editsignedlayout:
					EditInfoActivity.show(PersonalEditInfoActivity.this, 2,editNickName.getText().toString(),edit_user_signature.getText().toString());
					break;
				default:
					break;
				}
			}
		};

	/**
	 * 选择图片对话框-选择相册和相机
	 */
	public void imageChooseItem(String[] items) {
		MyDialogFragment dialog = MyDialogFragment.newInstance(
				R.string.me_setting_upload_img, -1, "", -1, -1, -1, items,
				false);
		dialog.setOnItemClick(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Items are listed album first, camera second, so index 0 starts a gallery pick
				// and index 1 starts the camera; any other index does nothing.
				if (item == REQUEST_CODE_GETIMAGE_BYSDCARD) {
					startImagePick();
				} else if (item == REQUEST_CODE_GETIMAGE_BYCAMERA) {
					startActionCamera();
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "dialog");

	}

	/**
	 * 从相册获取
	 */
	private void startImagePick() {
		// On API 19 and above the document picker answers with SELECT_PIC_KITKAT; older versions
		// use a chooser answering with REQUEST_CODE_GETIMAGE_BYCROP. Both results lead into a
		// crop.
		if (Build.VERSION.SDK_INT >= 19) {  
	        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);   
	        intent.addCategory(Intent.CATEGORY_OPENABLE);  
	        intent.setType("image/*");  
	        startActivityForResult(intent, SELECT_PIC_KITKAT);  
	    } else {  
	    	Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
	        intent.addCategory(Intent.CATEGORY_OPENABLE);  
	        intent.setType("image/*");  
	        startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_GETIMAGE_BYCROP); 
	    }  
	}

	/**
	 * 拍照获取图片
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If storage is not mounted, getCameraTempFile shows a toast and returns null, and that
		// null is passed as the output extra.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	/**
	 * 为相机照相存放图片创建临时路径
	 */
	private Uri getCameraTempFile() {
		Uri uri;

		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.showToast(this, getResources().getString(R.string.personal_check_sdcard));
			return null;
		}

		// 用当前时间给取得的图片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String cropFileName = "osc_camera_" + timeStamp + ".jpg";
		// 生成的照片临时保存的地址
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		// The same URI serves as camera output and, after the shot, as crop input in
		// onActivityResult.
		this.origUri = this.cropUri;
		uri = this.cropUri;
		return uri;
	}
	
	/**
	 * 裁剪
	 */
	private void startActionCrop(Uri data) {
		// Asks for a square crop scaled to 180x180, written to the file from getUploadTempFile;
		// the result returns with REQUEST_CODE_GETIMAGE_BYSDCARD and is read from that file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");// data是已经选择的图片Uri
		// getUploadTempFile runs before the crop starts and resets protraitPath to the fixed
		// avatar file that the result check reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true"); // 支持缩放或裁剪等
        intent.putExtra("aspectX", 1); // X方向上的比例
        intent.putExtra("aspectY", 1); // Y方向上的比例
        intent.putExtra("outputX", 180); // 返回数据X方向上的大小
        intent.putExtra("outputY", 180); // 返回数据Y方向上的大小
        intent.putExtra("scale", true); // 是否比例缩放
        intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/**
	 * 裁剪 kitkat支持
	 */
	private void startActionCropForKitKat(Uri data) {
		// Same crop action, extras, output file and result code as startActionCrop.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");// data是已经选择的图片Uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
		intent.putExtra("crop", "true"); // 支持缩放或裁剪等
        intent.putExtra("aspectX", 1); // X方向上的比例
        intent.putExtra("aspectY", 1); // Y方向上的比例
        intent.putExtra("outputX", 180); // 返回数据X方向上的大小
        intent.putExtra("outputY", 180); // 返回数据Y方向上的大小
        intent.putExtra("scale", true); // 是否比例缩放
        intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 点击取消按钮
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// 点击正常按钮
		else if (resultCode == RESULT_OK) {
			// 如果是直接从相册获取
			if (requestCode == REQUEST_CODE_GETIMAGE_BYCROP) {
				startActionCrop(data.getData());	
			}
			// 如果是调用相机拍照时
			else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
				startActionCrop(origUri);// 拍照后裁剪
			}
			// 取得裁剪后的图片
			else if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
				// The cropped image is read from protraitPath on disk, not from the returned
				// intent. protraitBitmap then becomes the image that saveInfo uploads.
				if (TextUtils.isEmpty(protraitPath) || !protraitFile.exists()) {
					ToastUtil.showToast(getApplicationContext(),
							getResources().getString(R.string.personal_img_not_found));
				} else {
					protraitBitmap = ImageUtil.loadImgThumbnail(protraitPath,
							CROP, CROP);
					editInfoPhotoImg.setImageBitmap(protraitBitmap);
				}
			}else if(requestCode == REQUEST_CODE_EDIT_INFO){
				if(data != null){
					// Type 1 carries "nikename" and type 2 carries "signametrue"; any other type
					// changes neither field.
					int type = data.getExtras().getInt("type");
					if( type==1){
						editNickName.setText( data.getExtras().getString("nikename"));
					}else if(type==2){
						edit_user_signature.setText(data.getExtras().getString("signametrue"));
					}
					
				}
				
			} else if(requestCode == SELECT_PIC_KITKAT){
				startActionCropForKitKat(data.getData());	
			}
		}
	}

	/**
	 * 为截切的图片创建临时保存路径
	 */
	private Uri getUploadTempFile(Uri uri) {
		Uri u;
		// 判断存储卡是否可以用，可用进行存储
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			ToastUtil.showToast(this, getResources().getString(R.string.personal_check_sdcard));
			return null;
		}

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		// A file path is first sought for a non-standard URI, then through the media store; it
		// only feeds the extension lookup.
		String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);

		// 如果是标准Uri
		if (TextUtils.isEmpty(thePath)) {
			thePath = ImageUtil.getAbsoluteImagePath(this, uri);
		}
		String ext = FileUtil.getFileFormat(thePath);
		ext = TextUtils.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		String cropFileName = "qupai_avatar.jpg";
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);

		cropUri = Uri.fromFile(protraitFile);
		u = this.cropUri;
		return u;
	}
	
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);

	}

	File file = null;
	/**
	 * RGB_565 and in-sample scaling lower memory use; the disc cache is where saveInfo and
	 * finishActivity look up the current avatar.
	 */
	public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	public ImageLoader mImageLoader = ImageLoader.getInstance();

	/**
	 * Uses the cropped bitmap, saved under the user's uid, if one was picked; otherwise it uses
	 * the disc-cached copy of the current avatar URL. A missing file stops the save with a toast
	 * before any upload.
	 */
	private void saveInfo() {
		mWaitingProgressBar = new WaitingProgressBar(PersonalEditInfoActivity.this);
		mWaitingProgressBar.show();
		mLoader = new UserEditLoader(QupaiApplication.getTokenManager(this));
		mLoader.setLoadListener(releaseListener);
		if (protraitBitmap != null) {
			file = ImageUtil.saveBitmap2file(protraitBitmap,FILE_SAVEPATH,userForm.getUid());
		} else {
			try {
				file = mImageLoader.getDiscCache().get(avatar);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (file == null || !file.exists()) {
			mWaitingProgressBar.dismiss();
			ToastUtil.showToast(getApplicationContext(),  getResources().getString(R.string.personal_img_lose));
			return;
		} else {
			// Spaces are stripped before the length check, so "a b" becomes "ab" (2 characters)
			// and passes, while anything over 15 characters is refused.
			String name = editNickName.getText().toString().trim().replaceAll(" ", "");
			String signature = edit_user_signature.getText().toString();
			if(name.length()<2||name.length()>15){
				mWaitingProgressBar.dismiss();
				ToastUtil.showToast(getApplicationContext(),  getResources().getString(R.string.personal_name_length));
				return;
			}
			// Only signatures shorter than 140 characters are uploaded; a longer one just closes
			// the progress dialog.
			if(edit_user_signature.getText().length()<140){
				mLoader.reload(file, name, signature);
			} else {
				mWaitingProgressBar.dismiss();
			}
		}
	}

	/**
	 * Errors only close the dialog. Success is recognised only when the result text equals the
	 * exact string compared below, and only then are the shared UserForm and the returned fields
	 * updated.
	 */
	private final DataLoader.LoadListenner releaseListener = new DataLoader.LoadListenner() {

		@Override
		public void onLoadStart(int operation) {

		}

		@Override
		public void onLoadError(Object result, int code, int operation) {
			mWaitingProgressBar.dismiss();
		}

		@Override
		public void onLoadEnd(Object result, Object pageInfo, int operation) {
			mWaitingProgressBar.dismiss();
			if (String.valueOf(result).equals("更新成功！")) {
				UserContext.getInstance()
						.getUserForm()
						.setNickName(
								editNickName.getText().toString().trim()
										.replaceAll(" ", ""));
				UserContext.getInstance().getUserForm()
						.setAvatar("file://" + file.getAbsolutePath());
				ToastUtil.showToast(getApplicationContext(), String.valueOf(result));
				nikeName = editNickName.getText().toString().trim().replaceAll(" ", "");
				signametrue = edit_user_signature.getText().toString();
				finishActivity();
			}

		}
	};
	
	
	/**
	 * Returns nickname, signature and avatar path with RESULT_OK. When no save ran, file is still
	 * null and the disc-cache entry for the current avatar URL is used.
	 */
	private void finishActivity() {
		Intent returnIntend = new Intent();
		returnIntend.putExtra("nikename", nikeName);
		returnIntend.putExtra("signametrue", signametrue);
		
		if(file == null){
			file = mImageLoader.getDiscCache().get(avatar);
		}
		returnIntend.putExtra("avatar", "file://"+file.getAbsolutePath());

		setResult(RESULT_OK, returnIntend);
		finish();
	}


	@Override
	public void onBackPressed() {
		// finishActivity sets the result before the default back handling runs.
		finishActivity();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Saving does not return here, so the event still goes on to the superclass; home returns
		// true after finishing with the current values.
		if (id == R.id.menu_item_action_edit_info) {
			saveInfo();
		} else if (id == android.R.id.home) {
			finishActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actionbar_edit_info, menu);
		return super.onCreateOptionsMenu(menu);
	}

}
