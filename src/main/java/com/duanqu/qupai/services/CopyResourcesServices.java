package com.duanqu.qupai.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.FileUtil;

/**
 * Started by the splash screen: once per app version, copies the music bundled in the assets to
 * the music folder, where the editor and the music screens look for local music.
 */
public class CopyResourcesServices extends IntentService {

	private static final String TAG = "CopyResourcesServices";

	/** Asset folder of the bundled music. */
	private static final String ASSET_MUSIC = "music";

	public CopyResourcesServices() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int version = FileUtil.getVersion(getApplicationContext());
		AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
		// A missing key reads as the previous version, so the first start copies.
		int copied = sp.getIntGlobalItem("copy_resources_version", version - 1);
		if (copied == version) {
			return;
		}
		String dest = FileUtil.getDEFAULT_MUSIC_PATH(getApplicationContext());
		if (dest == null) {
			Log.w(TAG, "no music folder, nothing copied");
			return;
		}
		FileUtil.copyDirectiory(getApplicationContext(), ASSET_MUSIC, dest);
		sp.saveGlobalConfigItem("copy_resources_version", version);
	}
}
