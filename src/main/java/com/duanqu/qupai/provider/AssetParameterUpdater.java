package com.duanqu.qupai.provider;

import android.content.Context;

/**
 * Made at each start of the resource sync, on the caller's thread. The code gives no trace of
 * which asset parameters it refreshes, so it only keeps the application context.
 */
public class AssetParameterUpdater {

	private final Context context;

	public AssetParameterUpdater(Context context) {
		this.context = context.getApplicationContext();
	}
}
