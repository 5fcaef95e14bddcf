/*
 * Sends a viewer's comment on a live stream through a lazily created CommentLiveLoader and reports
 * a failed send to the view as a toast; onStop cancels any request still running.
 */
package com.duanqu.qupai.presenter.impl;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.CommentLiveLoader;
import com.duanqu.qupai.presenter.LiveThemePlayPresenter;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.live.LiveThemePlayView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiveThemePlayPresenterImpl implements LiveThemePlayPresenter{

	private LiveThemePlayView mView;

	private CommentLiveLoader mCommentLiveLoader;//评论

	public LiveThemePlayPresenterImpl(LiveThemePlayView view){
		this.mView = view;
	}

	@Override
	public void sendComment(TokenClient tokenClient, String comment, long liveId) {
		// One loader is created with the first token client and reused for later comments.
		if( mCommentLiveLoader == null ){
			mCommentLiveLoader = new CommentLiveLoader(tokenClient);
		}
		// Form fields are the comment text, the live id and the token client's own uid as
		// receiverId, each sent as a string.
		List<NameValuePair> liveCommentParams = new ArrayList<NameValuePair>();
		liveCommentParams.add(new BasicNameValuePair("comment", comment));
		liveCommentParams.add(new BasicNameValuePair("liveId", "" + liveId));
		liveCommentParams.add(new BasicNameValuePair("receiverId", ""+tokenClient.getUid()));

		mCommentLiveLoader.initRequest(commentListener, null, liveCommentParams);
		mCommentLiveLoader.loadData();
	}

	@Override
	public void sendGift() {

	}

	//评论回调
	LoadListenner commentListener = new LoadListenner() {
		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

		}

		@Override
		public void onLoadError(int resultCode, Object resultInfo, DataLoader.LoadType operation) {
			mView.showToastInfo("评论失败");
		}
	};

	@Override
	public void onStop() {
		if( mCommentLiveLoader != null ){
			mCommentLiveLoader.cancel();
		}
	}

}
