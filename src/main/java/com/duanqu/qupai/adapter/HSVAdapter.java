/*
 * Supplies SimpleUserForm entries to an Android list view, showing each user's avatar through the
 * caller's ImageLoader and an action badge chosen by the entry's action type. The list, context,
 * loader and options are held as passed in, and count and items come straight from that list.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 头像底部图标的数据返回
 */
public class HSVAdapter extends BaseAdapter {
	
	private List<SimpleUserForm> mList;
	private Context mContext;

	private DisplayImageOptions options;
	private ImageLoader mImageloader;
	
	public HSVAdapter(Context mContext,List<SimpleUserForm> mList,ImageLoader mImageloader,DisplayImageOptions options){
		this.mList = mList;
		this.mContext = mContext;
		this.mImageloader = mImageloader;
		this.options = options;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the Holder is never
		// stored as a tag or reused; it only groups the two image views for this call.
		convertView = View.inflate(mContext, R.layout.list_item_detail_operation_action, null);
		Holder holder = new Holder();
		holder.user_icon = (ImageView)convertView.findViewById(R.id.detail_user);
		holder.user_action = (ImageView)convertView.findViewById(R.id.action_icon);
		SimpleUserForm suf = (SimpleUserForm)getItem(position);
		String icon = suf.getAvatar();
		mImageloader.displayImage(icon, holder.user_icon, options);
		int actiontype = suf.getActionType();
		// Action types 1, 2 and 4 map to the forwarding, like and comments drawables; any other
		// value sets no image, so the badge keeps whatever the layout gives it.
		if(actiontype == 1){
			holder.user_action.setImageResource(R.drawable.detials_forwarding);
		}else if(actiontype == 2){
			holder.user_action.setImageResource(R.drawable.detials_like);
		}else if(actiontype == 4){
			holder.user_action.setImageResource(R.drawable.detials_comments);
		}
		return convertView;
	}
	
	static class Holder{
		ImageView user_icon;
		ImageView user_action;
	}

}
