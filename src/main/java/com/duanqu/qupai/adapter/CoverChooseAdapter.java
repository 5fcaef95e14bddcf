/*
 * Adapter showing thumbnails from local file paths through the shared ImageLoader. setData swaps
 * in a new path list and refreshes the view. Rows are inflated once and reused, and each gets its
 * image reloaded on every getView call.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CoverChooseAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private List<String> thumbStr = new ArrayList<String>();
	
	public CoverChooseAdapter(Context context , List<String> thumbPath){
		this.mInflater = LayoutInflater.from(context);
		// Keeps the caller's list by reference; a null list is allowed and counts as empty.
		thumbStr = thumbPath;
	}
	
	public void setData(List<String> thumbPath){
		this.thumbStr = thumbPath;
		notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount()
	{
		int count = thumbStr == null? 0:thumbStr.size();
		
		return count;
	}

	@Override
	public String getItem(int position)
	{
		return thumbStr.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean hasStableIds()
	{
		// Ids are positions, so they stay stable only while the list is not reordered.
		return true;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		if(convertView == null){

			convertView = mInflater.inflate(R.layout.release_choose_cover_item, null);
		
		}
		
		ImageView mImageView = (ImageView) convertView.findViewById(R.id.choose_cover_image_item);
		
		String imageUrl="file://"+thumbStr.get(position);
		ImageLoader.getInstance().displayImage(imageUrl, mImageView);
		return convertView;
	}

	

}
