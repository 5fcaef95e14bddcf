/*
 * Fetches one page of music for a category through DownloadMusicTypeLoader and reports the outcome
 * to a single LoaderMusicListener. OnCreate must come before init, because loading reads the token
 * client that OnCreate stores. init records the page and type id. It then starts the request at
 * once or, when no token manager exists yet, waits until the activity reports one.
 */
package com.duanqu.qupai.ui.download;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.bean.MusicItemForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.DownloadMusicTypeLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MusicLoadNextMeditor implements LoadListenner {

	private Context mContext;
	private DownloadMusicTypeLoader mLoader;
	private TokenClient mTokenClient;

	private LoaderMusicListener mLoaderListener;

	private int mPage;
	private int mTypeId;

	/**
	 * Success receives the page's items, and error receives the loader's error type.
	 */
	public interface LoaderMusicListener {
		public void loaderSuccess(List<MusicItemForm> musicList);

		public void loaderError(int errorType);
	}

	/**
	 * @param context
	 *            Activity
	 */
	public void OnCreate(Context context, TokenClient tokenClient) {
		mContext = context;
		mTokenClient = tokenClient;
	}

	public void setLoaderListener(LoaderMusicListener listener) {
		mLoaderListener = listener;
	}

	/**
	 * 加载指定页的音乐
	 * 
	 * @param typeId
	 *            音乐类型ID
	 */
	public void init(int page, int typeId) {

		this.mPage = page;
		this.mTypeId = typeId;
		loadNextData();
	}

	private void loadNextData() {
		// The deferred path casts the context to BaseActivity, so OnCreate needs an activity of
		// that type.
		if (mTokenClient.getTokenManager() == null) {
			((BaseActivity) mContext)
					.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

						@Override
						public void onTokenManagerAvailable() {
							// mPage and mTypeId are read when this runs, so a later init before
							// the token manager arrives changes what is requested.
							initMoreMusicInfo();
						}
					});
		} else {
			initMoreMusicInfo();
		}
	}

	private void initMoreMusicInfo() {
		Log.e("loadeMusic", "page = " + mPage + " typeId = " + mTypeId);
		ArrayList<Object> paramsList = new ArrayList<Object>();
		paramsList.add(mPage); // page
		paramsList.add(mTypeId); // typeid

		// A fresh loader is built for each request.
		mLoader = new DownloadMusicTypeLoader(mTokenClient);
		mLoader.init(this, null, paramsList);
		mLoader.loadData(DataLoader.LoadType.NEXT);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
		if (mLoaderListener == null) {
			return;
		}

		// Null data produces no callback at all.
		if (data != null) {
			List<MusicItemForm> musicList = (List<MusicItemForm>) data;
			mLoaderListener.loaderSuccess(musicList);
		}

	}

	@Override
	public void onLoadError(int errorType, Object errorMessage,
			DataLoader.LoadType operation) {
		if (mLoaderListener == null) {
			return;
		}
		
		mLoaderListener.loaderError(errorType);

	}

}
