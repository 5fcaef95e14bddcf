/*
 * Asks the server to switch a live stream's theme: the theme index is mapped to a style key, and
 * only an index with a key starts a LiveThemeLoader request.
 */
package com.duanqu.qupai.presenter.impl;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.LiveThemeLoader;
import com.duanqu.qupai.presenter.LiveThemeRecordPresenter;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.live.LiveThemeRecordView;
import com.duanqu.qupai.utils.LiveStyleKeyUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveThemeRecordPresenterImpl implements LiveThemeRecordPresenter{

	private LiveThemeRecordView mView;
	private LiveThemeLoader mLiveThemeLoader;

	public LiveThemeRecordPresenterImpl(LiveThemeRecordView view){
		this.mView = view;
	}

	@Override
	public void changeTheme(TokenClient tokenClient, int themeIndex, long liveId) {
		String style = LiveStyleKeyUtil.getThemeKey(themeIndex);
		// An index with no style key sends nothing.
		if( style != null ){
			// The loader is made once with the first token client and reused.
			if( mLiveThemeLoader == null ){
				mLiveThemeLoader = new LiveThemeLoader(tokenClient);
			}
			// Positional parameters: the live id, then the style key.
			List<Object> liveThemeParams = new ArrayList();
			liveThemeParams.add(liveId);
			liveThemeParams.add(style);
			mLiveThemeLoader.init(liveStyleListener, null, liveThemeParams);
			mLiveThemeLoader.loadData();

		}
	}

	//切换直播风格回调
	LoadListenner liveStyleListener = new LoadListenner() {
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

		}

		@Override
		public void onLoadError(int resultCode, Object resultInfo, DataLoader.LoadType operation) {

		}
	};

}
