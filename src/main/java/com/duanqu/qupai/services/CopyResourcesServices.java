package com.duanqu.qupai.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.duanqu.qupai.dao.local.database.SQLiteHelperOrm;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.FileUtil;

import java.io.IOException;

/**
 * Started by the splash screen: once per app version, copies the music bundled in the assets to
 * the music folder, where the editor and the music screens look for local music, and lists the
 * bundled filters as built-in filter rows.
 */
public class CopyResourcesServices extends IntentService {

	private static final String TAG = "CopyResourcesServices";

	/** Asset folder of the bundled music. */
	private static final String ASSET_MUSIC = "music";

	/** Asset folder of the bundled filters, one template folder each. */
	private static final String ASSET_FILTER = "Qupai/filter";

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
		registerBuiltinFilters();
		String dest = FileUtil.getDEFAULT_MUSIC_PATH(getApplicationContext());
		if (dest == null) {
			Log.w(TAG, "no music folder, nothing copied");
			return;
		}
		FileUtil.copyDirectiory(getApplicationContext(), ASSET_MUSIC, dest);
		sp.saveGlobalConfigItem("copy_resources_version", version);
	}

	/**
	 * Each bundled filter becomes a built-in row (resourceType 6, local, recommend 2) over its
	 * asset folder; the rows of the previous version are replaced.
	 */
	private void registerBuiltinFilters() {
		SQLiteHelperOrm helper = new SQLiteHelperOrm(getApplicationContext());
		try {
			String[] names = getAssets().list(ASSET_FILTER);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("videoEditResource", "resourceType = ? AND recommend = ?", new String[]{"6", "2"});
			for (int i = 0; i < names.length; i++) {
				ContentValues values = new ContentValues();
				values.put("ID", i + 1);
				values.put("name", names[i]);
				values.put("resourceType", 6);
				values.put("isLocal", 1);
				values.put("recommend", 2);
				values.put("localPath", "assets://" + ASSET_FILTER + "/" + names[i]);
				db.insert("videoEditResource", null, values);
			}
		} catch (IOException e) {
			Log.e(TAG, "no bundled filters listed", e);
		} finally {
			helper.close();
		}
	}
}
