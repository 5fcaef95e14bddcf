/*
 * Provides a transparent, full-screen host for a non-cancelable notice that the MV version is too
 * old. Declining closes the notice and the activity. Accepting waits for the token manager if
 * needed, then runs CheckAppVersionLoader. A 200 reply with data is handed to UpdateManager, which
 * finishes the activity through its callback. A load error shows a toast and finishes.
 */
package com.duanqu.qupai.ui.download;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.CheckAppVersionLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.update.AndroidVersionModel;
import com.duanqu.qupai.utils.update.MyDialogFragment;
import com.duanqu.qupai.utils.update.UpdateManager;

/**
 * 弹出mv版本过低提示弹窗
 * 
 */
public class MvVersionActivity extends BaseActivity {

	private TokenClient tokenClient;
	private CheckAppVersionLoader versionLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(R.style.AppTransparentTheme);// 设置activity为dialog样式
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 注意该语句须在设置contentView之前有效
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		showMvVersionDialog();

	}

	/**
	 * 显示提示弹窗
	 */
	private void showMvVersionDialog() {
		String content = getResources().getString(R.string.text_mv_version);
		MyDialogFragment dialog = MyDialogFragment
				.newInstance(-1, -1, content, R.string.text_now_version, -1,
						R.string.text_later, null, true);
		dialog.setPositiveClick(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateAppVersion();
			}
		});

		// Declining closes both the dialog and this activity.
		dialog.setNegativeClick(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				finish();
			}
		});

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		dialog.show(ft, "dialog");
		// With cancel disabled, back presses and outside taps do not dismiss the dialog, so only
		// its two buttons close it.
		dialog.setCancelable(false);

	}

	/**
	 * 版本升级
	 */
	private void updateAppVersion() {
		// The token manager may not be ready yet. In that case the version check is queued until
		// BaseActivity reports it available.
		tokenClient = getTokenClient();		
		if (tokenClient.getTokenManager() == null) {
			registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

				@Override
				public void onTokenManagerAvailable() {
					checkNewVersion();
				}
			});
		} else {
			checkNewVersion();
		}
	}

	/**
	 * 检测新版本
	 */
	private void checkNewVersion() {
		// Each check builds a new loader. reload starts the request, and the results arrive in
		// versionListener.
		versionLoader = new CheckAppVersionLoader(getTokenClient());
		versionLoader.init(versionListener, null, null);
		versionLoader.reload();
	}

	// loader加载回调
	private LoadListenner versionListener = new LoadListenner() {

		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			if (statecode == 200 && data != null) {
				AndroidVersionModel versionModel = (AndroidVersionModel) data;
				// The same MV notice text is passed on to the dialog shown by UpdateManager.
				String content = getResources().getString(
						R.string.text_mv_version);
				UpdateManager.getUpdateManager().showMvVersionNoticeDialog(
						MvVersionActivity.this, versionModel, content,
						new UpdateManager.mvVersionListener() {
							@Override
							public void finishActivity() {
								finish();
							}
						});
			}

		}

		@Override
		public void onLoadError(int errorType, Object errorMessage,
				DataLoader.LoadType operation) {
			// On failure the user sees the text_update_fail message, and the activity closes.
			String content = getResources().getString(R.string.text_update_fail);
			ToastUtil.showToast(MvVersionActivity.this,content);
			finish();
		}
	};
}
