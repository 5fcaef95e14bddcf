/*
 * Shows overlay resources as image tiles. While FaceAndMusicManagerActivity.EDIT_STATE is set,
 * taps toggle a selection mark on each tile. getView binds a recycled row from dataList, restores
 * the mark from poiList, and attaches a click listener. That listener adds or removes both the
 * position in poiList and the item in selectList. getDeletList hands the caller the live
 * selectList.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.preference.manager.FaceAndMusicManagerActivity;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.utils.MusicPlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OverlayManagerAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ArrayList<SysResourceForm> selectList = new ArrayList<SysResourceForm>();
	/**
	 * Positions whose selection mark is shown, used to restore marks on recycled rows.
	 */
	private ArrayList<Integer> poiList = new ArrayList<Integer>();

	private int curPosition = -1;

	public OverlayManagerAdapter(Context context, List<SysResourceForm> list) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = list;
		mMusicPlayer = new MusicPlayer(context);
	}

	public ArrayList<SysResourceForm> getDeletList() {
		return selectList;
	}

	private ImageLoader mImageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.video_thumbnails_loading_126)
			.showImageOnFail(R.drawable.video_thumbnails_loading_126)
			.showImageOnLoading(R.drawable.video_thumbnails_loading_126)
			.cacheInMemory(true).cacheOnDisc(true).build();

	private List<SysResourceForm> dataList;
	public MusicPlayer mMusicPlayer;

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public SysResourceForm getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fragment_overlay_manager_item, null);
			holder.musicLayout = (FrameLayout) convertView
					.findViewById(R.id.overlay_framelayout);
			holder.musicBgImage = (ImageView) convertView
					.findViewById(R.id.overlay_item_bg_image);
			holder.selectImage = (ImageView) convertView
					.findViewById(R.id.overlay_item_select_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SysResourceForm srf = getItem(position);
		mImageLoader.displayImage(srf.getResourceIconUrl(),
				holder.musicBgImage, options);

		// Leaving edit mode drops the stored positions, so the next binds show no marks; the size
		// check only skips clearing an already empty list.
		if (FaceAndMusicManagerActivity.EDIT_STATE == false && poiList.size() > 0) {
			poiList.clear();
		}

		if (poiList.contains(position)) {
			holder.selectImage.setVisibility(View.VISIBLE);
		} else {
			holder.selectImage.setVisibility(View.GONE);
		}

		holder.musicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static flag is read at tap time, so a tap outside edit mode does nothing
				// here.
				if (FaceAndMusicManagerActivity.EDIT_STATE) {
					// The toggle follows the mark's visibility: a hidden mark is shown and the
					// item added, and a shown mark is hidden and the item removed.
					if (holder.selectImage.getVisibility() == View.GONE) {
						holder.selectImage.setVisibility(View.VISIBLE);
						poiList.add(position);
						selectList.add(dataList.get(position));
					} else {
						holder.selectImage.setVisibility(View.GONE);
						// The cast selects remove(Object), so the value is removed rather than the
						// element at that index.
						poiList.remove((Integer) position);
						// Removes the first element of selectList that is equal to this item.
						selectList.remove(dataList.get(position));
					}
				} 
			}
		});
		return convertView;
	}

	class ViewHolder {
		public FrameLayout musicLayout;
		public ImageView musicBgImage;
		public ImageView selectImage;
	}
}
