/*
 * RecyclerView adapter for hot-topic cards, drawing each card's thumbnail through Universal Image
 * Loader and putting its name into a formatted string resource. The list is the caller's own
 * object, so the caller fills it and notifies the adapter. Tapping a card logs an analytics event
 * carrying the topic id and then opens the topic's link through TransitActivity. That tap casts
 * the context to BaseActivity, so the adapter must be built with one.
 */
package com.duanqu.qupai.ui.friend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FindTopicHotForm;
import com.duanqu.qupai.receiver.TransitActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendHotTopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private Context mContext;
	/**
	 * The constructor replaces this initial list with the caller's list.
	 */
	private List<FindTopicHotForm> topicList = new ArrayList<FindTopicHotForm>();
	/**
	 * Thumbnails are cached in memory and on disk and stretched exactly to the view's size.
	 */
	private DisplayImageOptions mThumbnailOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	public FriendHotTopicAdapter(Context context, List<FindTopicHotForm> data) {
		mContext = context;
		this.topicList = data;
	}

	@Override
	public int getItemCount() {
		return topicList.size();
	}

	@Override
	public long getItemId(int position) {
		// An item's id is its position.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// There is one view type.
		return super.getItemViewType(position);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = FontUtil.applyFontByInflate(mContext, R.layout.activty_friend_recycler_hottopic_item, parent, false);
		TopicHotViewHolder holder = new TopicHotViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TopicHotViewHolder topicHolder = (TopicHotViewHolder) holder;
		FindTopicHotForm model = topicList.get(position);
		ImageLoader.getInstance().displayImage(model.getImg(), topicHolder.thumbnail,mThumbnailOptions);
		topicHolder.topicTxt.setText(String.format(mContext.getString(R.string.friend_topic_hot_name), model.getName()));
	}
	
	private class TopicHotViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumbnail;
		private TextView topicTxt;
		public TopicHotViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.topic_hot_img);
			topicTxt = (TextView) itemView.findViewById(R.id.topic_hot_desc);
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The guard skips taps on a holder that currently has no layout position.
					int position = getLayoutPosition();
					if(position>=0) {
						HashMap<String,String> map = new HashMap<String, String>();
						// The numeric id is turned into a String for the analytics map.
						map.put("topicId", topicList.get(position).getId() + "");
						MobclickAgent.onEvent(mContext, "explore_hottopic", map);
						String jumpUrl = topicList.get(position).getLink();
						// The request code is derived from the same link that is being opened.
						TransitActivity.show((BaseActivity) mContext, jumpUrl, false, TransitActivity.setRequestCode(jumpUrl));
					}
				}
			});
		}
		
	}

}
