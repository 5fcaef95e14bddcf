package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CoverChooseAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> thumbStr = new ArrayList<String>();
	private LayoutInflater mInflater;

	public CoverChooseAdapter(Context context, List<String> thumbPath) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		thumbStr = thumbPath;
	}

	public void setData(List<String> thumbPath) {
		thumbStr = thumbPath;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, although getItem and getView do not guard against null.
		return thumbStr == null ? 0 : thumbStr.size();
	}

	@Override
	public String getItem(int position) {
		return thumbStr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		

		if (convertView == null) {
			convertView = FontUtil.applyFontByInflate(mContext, R.layout.release_choose_cover_item, null,false);
			
		}

		ImageView mImageView = (ImageView) convertView.findViewById(R.id.choose_cover_image_item);

		String imageUrl = "file://" + thumbStr.get(position);
		ImageLoader.getInstance().displayImage(imageUrl, mImageView);
		return convertView;
	}
}
