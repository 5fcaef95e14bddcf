/*
 * Holds the hot-topic section of the friends screen, a plain object rather than a View, and
 * getView returns the inflated layout for the caller to attach. The section has a horizontal
 * RecyclerView fed by FriendHotTopicAdapter and a "more" text that opens the topic channel page.
 * setTokenClient must come before onLoad, because both loaders are built from mTokenClient at the
 * time onLoad runs. onLoad sends two independent RELOAD requests: one refills the hot-topic list
 * in place, and the other stores the channel that the "more" tap needs.
 */
package com.duanqu.qupai.ui.friend;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.FindTopicHotForm;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewTopicChannel;
import com.duanqu.qupai.dao.http.loader.FindTopicHotLoader;
import com.duanqu.qupai.dao.http.loader.NewTopicChannelLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.web.WebContainerActivity;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendHotTopicView {

	private Context mContext;
	private View rootView;
	/**
	 * A new loader is created on each onLoad; cancelLoader reaches only the most recent one.
	 */
	private FindTopicHotLoader mTopicHotLoader;
	/**
	 * Shared by reference with mAdapter; it is cleared and refilled in place, never reassigned.
	 */
	private List<FindTopicHotForm> mTopicList = new ArrayList<FindTopicHotForm>();
	private RecyclerView mRecycler;
	private FriendHotTopicAdapter mAdapter;
	/**
	 * Stays null until the channel request returns, and until then the "more" tap opens no page.
	 */
	private NewTopicChannel mNewTopicChannel;
	private TokenClient mTokenClient;
	private NewTopicChannelLoader mTopicChannelLoader = null;
	public FriendHotTopicView(ViewGroup parent, Context context) {
		this.mContext = context;
		rootView = FontUtil.applyFontByInflate(mContext, R.layout.activity_friend_recyclerview_hottopic, parent, false);
		initView();
	}
	
	private void initView() {
		mRecycler =  (RecyclerView) rootView.findViewById(R.id.friend_recycler_hottopic);
		// Topic cards scroll horizontally.
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false);
		mRecycler.setLayoutManager(layoutManager);
		mAdapter = new FriendHotTopicAdapter(mContext, mTopicList);
		mRecycler.setAdapter(mAdapter);
		TextView moreTxt = (TextView) rootView.findViewById(R.id.friend_topic_txtmore);
		moreTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context must be an Activity, because it is cast here and again below.
				UmengTrackingAgent.getInstance((Activity)mContext).sendEvent("fri_topic");
				if(mNewTopicChannel != null) {
					WebContainerActivity.startActivity((Activity)mContext, mNewTopicChannel.getHref(), 1);
				}
				// The new-topic marker is reset on every tap, even when no channel is available to
				// open.
				QupaiApplication.getMessageLooperSender(mContext).getMessageNotice((Activity) mContext).setTopicHasNew(0);
			}
		});
	}

	public View getView() {
		return rootView;
	}

	public void onLoad() {
		this.loadHotTopicData();// 加载热门话题数据
		this.loadTopicChannel(); // 加载所有话题
	}
	
	private void loadHotTopicData() {
		mTopicHotLoader = new FindTopicHotLoader(mTokenClient);
		mTopicHotLoader.init(new LoadListenner() {
			@Override
			public void onLoadEnd(Object data, int statecode, LoadType operation) {
				// Null data or any error keeps the list shown before.
				if (data != null) {
					@SuppressWarnings("unchecked")
					List<FindTopicHotForm> topicList = (List<FindTopicHotForm>)data;
					mTopicList.clear();
					mTopicList.addAll(topicList);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadError(int errorCode, Object obj, LoadType operation) {
				// do nothing
			}
		}, null, null);
		mTopicHotLoader.loadData(LoadType.RELOAD);
	}
	
	public void loadTopicChannel(){
		//获取所有话题
		mTopicChannelLoader = new NewTopicChannelLoader(mTokenClient);
        mTopicChannelLoader.init(new LoadListenner() {

            @Override
            public void onLoadError(int errorCode, Object obj, LoadType operation) {

            }

            @Override
            public void onLoadEnd(Object data, int statecode, LoadType operation) {
                // Assigned without a check, so null data resets the channel to null and disables
                // the "more" page.
                mNewTopicChannel = (NewTopicChannel) data;

            }
        }, null, null);
        mTopicChannelLoader.loadData(LoadType.RELOAD);
	}
	
	public void setTokenClient(TokenClient tokenClient) {
		this.mTokenClient = tokenClient;
	}
	
	/**
	 * The null checks let this run before onLoad has created either loader.
	 */
	public void cancelLoader() {
		if (mTopicHotLoader != null) {
			mTopicHotLoader.cancel();
		}
        if (mTopicChannelLoader != null) {
            mTopicChannelLoader.cancel();
        }
	}
}
