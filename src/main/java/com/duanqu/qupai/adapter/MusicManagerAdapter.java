/*
 * Lists music resources as rows with a cover image, name, play icon, progress ring and selection
 * mark. Tapping a row previews its track, or, while FaceAndMusicManagerActivity.EDIT_STATE is set,
 * marks the item for deletion. getView binds each recycled row and installs a click listener that
 * reads that static flag when the tap happens. One MusicPlayer serves all rows; curPosition and
 * mPlayingHolder record which position and holder it was last started for, so getView and
 * isItemVisible can stop it when that row leaves. Selected items collect in selectList, which is
 * read back through getDeletList.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.preference.manager.FaceAndMusicManagerActivity;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.utils.MusicPlayer;
import com.duanqu.qupai.widget.CircleProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MusicManagerAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * Items chosen in edit mode; getDeletList returns this same list, not a copy, so the caller
	 * sees later changes.
	 */
	private ArrayList<SysResourceForm> selectList = new ArrayList<SysResourceForm>();
	/**
	 * Positions whose selection mark is shown. getView restores marks from it on rebind, and it is
	 * cleared whenever a row is bound outside edit mode.
	 */
	private ArrayList<Integer> poiList = new ArrayList<Integer>();

	/**
	 * Position last started in the player; -1 means nothing has been played yet.
	 */
	private int curPosition = -1;

	/**
	 * Holder whose views were last handed to the player.
	 */
	private ViewHolder mPlayingHolder = null;

	public MusicManagerAdapter(Context context, List<SysResourceForm> list) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = list;
		mMusicPlayer = new MusicPlayer(context);
	}

	/**
	 * Pauses first if a track is playing, then stops the player in every case.
	 */
	public void releaseMusicPlayer() {
		if (mMusicPlayer.isPlaying()) {
			mMusicPlayer.pause();
		}
		mMusicPlayer.stopPlayback();
	}

	public ArrayList<SysResourceForm> getDeletList() {
		return selectList;
	}

	/**
	 * Stops playback when the given position is beyond the last played one: with curPosition 3,
	 * position 5 stops it and position 2 leaves it running. Before any playback curPosition is -1,
	 * so any non-negative position stops it.
	 */
	public void isItemVisible(int position) {
		if (position > curPosition) {
			if (mMusicPlayer.isPlaying()) {
				mMusicPlayer.pause();
			}
			mMusicPlayer.stopPlayback();
		}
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
					R.layout.fragment_music_manager_item, null);
			holder.musicLayout = (FrameLayout) convertView
					.findViewById(R.id.music_framelayout);
			holder.musicBgImage = (ImageView) convertView
					.findViewById(R.id.music_item_bg_image);
			holder.musicStImage = (ImageView) convertView
					.findViewById(R.id.music_item_st_image);
			holder.musicJdImage = (CircleProgressBar)convertView.findViewById(R.id.music_item_jd_image);
			holder.selectImage = (ImageView) convertView
					.findViewById(R.id.music_item_select_image);
			holder.musicName = (TextView) convertView
					.findViewById(R.id.music_item_name_txt);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled holder that was driving the player is now bound to another position, so
		// playback stops and the link is cleared; otherwise the ring would keep updating on an
		// unrelated row.
		if (holder == mPlayingHolder && position != curPosition) {
			if (mMusicPlayer.isPlaying()) {
				mMusicPlayer.pause();
			}
			mMusicPlayer.stopPlayback();
			mPlayingHolder = null;
		}
		// Only the holder still bound to the playing position keeps its progress ring.
		if (holder != mPlayingHolder) {
			holder.musicJdImage.setVisibility(View.GONE);
		}

		SysResourceForm srf = getItem(position);
		holder.musicName.setText(srf.getDescription());
		mImageLoader.displayImage(srf.getIconWithoutNameUrl(),
				holder.musicBgImage, options);

		// Outside edit mode every stored selection position is dropped and the play icon is shown.
		// In edit mode the play icon is hidden, so the row only toggles selection.
		if (FaceAndMusicManagerActivity.EDIT_STATE == false) {
			poiList.clear();
			holder.musicStImage.setVisibility(View.VISIBLE);
		} else {
			holder.musicStImage.setVisibility(View.GONE);
		}

		if (poiList.contains(position)) {
			holder.selectImage.setVisibility(View.VISIBLE);
		} else {
			holder.selectImage.setVisibility(View.GONE);
		}

		holder.musicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FaceAndMusicManagerActivity.EDIT_STATE) {
					// The mark's current visibility decides the toggle, so the view state and
					// poiList must stay in step.
					if (holder.selectImage.getVisibility() == View.GONE) {
						holder.selectImage.setVisibility(View.VISIBLE);
						poiList.add(position);
						selectList.add(dataList.get(position));
					} else {
						holder.selectImage.setVisibility(View.GONE);
						// The Integer cast picks remove(Object), which removes the value. With a
						// plain int it would remove by index: for poiList [5, 2] and position 2
						// that call would throw instead of leaving [5].
						poiList.remove((Integer) position);
						selectList.remove(dataList.get(position));
					}
				} else {
					// A second tap on the row now playing pauses it. A tap on any other row, or on
					// a paused one, starts that row's track from its music URL.
					if (mMusicPlayer.isPlaying() && position == curPosition) {
						holder.musicStImage.setVisibility(View.VISIBLE);
						holder.musicJdImage.setVisibility(View.GONE);
						mMusicPlayer.pause();
					}else {
						holder.musicStImage.setVisibility(View.GONE);
						holder.musicJdImage.setVisibility(View.VISIBLE);
						
						Uri musicUri = Uri.parse(dataList.get(position).getResourceMusicUrl());
						mMusicPlayer.setVideoURIWithImage(musicUri,holder.musicStImage,holder.musicJdImage);
						
						// Recorded so later taps and rebinds can tell which row owns playback.
						curPosition = position;
						mPlayingHolder = holder;
					} 
				}

			}
		});
		return convertView;
	}

	class ViewHolder {
		public FrameLayout musicLayout;
		public ImageView musicBgImage;
		public ImageView musicStImage;
		public ImageView selectImage;
		public TextView musicName;
		public CircleProgressBar musicJdImage;
	}
}
