/*
 * Lists shop music resources as rows showing an icon, a description, a new badge, a play control
 * and a download state. getView binds each row from musicList. It decides whether the row shows
 * the playing indicator from mMusicPlayer.isPlaying() together with curPosition. It picks the
 * download look from three checks: the zip file on the default music path, the unzipped record
 * kept by FileUtil, and the positions held in downloadPoiList. A click on a row either pauses the
 * current row or records a new curPosition when a network is present. isItemVisible stops the
 * player once curPosition leaves the given visible range, and releaseMusicPlayer stops it
 * outright.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MusicPlayer;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircleProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadMusicAdapter extends BaseAdapter {
	
	
	/**
	 * The caller's list is stored by reference, not copied, so a null list makes getCount and
	 * getView throw NullPointerException.
	 */
	private List<SysResourceForm> musicList;
	
	private LayoutInflater mInflater = null;
	/** 在list中被点击的位置 */
	private int curPosition = -1;
	
	private Context mContext;
	/**被下载的位置*/
	private int downloadPoi = -1;
	
	/**
	 * Singleton loader; the options below decode icons as RGB_565 (two bytes per pixel), use one
	 * loading thumbnail for empty URIs, failures and loading, and cache in memory and on disk.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Each adapter builds its own player in the constructor, and getView reads isPlaying() from it
	 * to pick each row's icon.
	 */
	public MusicPlayer mMusicPlayer; 
	// 缓冲配置
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.video_thumbnails_loading_126)
			.showImageOnFail(R.drawable.video_thumbnails_loading_126)
			.showImageOnLoading(R.drawable.video_thumbnails_loading_126)
			.cacheInMemory(true).cacheOnDisc(true)
			.build();
	
	/**资源类型*/
	private static final int RESOUECR_TYPE = 1;
	/**资源推荐首页*/
	private static final int MUSIC_RECOMMEND = 1;
	/**商店界面的音频名称*/
	private static final String SHOP_MUSIC_NAME="Shop_Music_";
	/**正在被下载的位置集合*/
	private List<Integer> downloadPoiList;
	
	
	public DownloadMusicAdapter(Context context, List<SysResourceForm> list){
		this.mInflater = LayoutInflater.from(context);
		this.mContext =  context;
		this.musicList = list;
		mMusicPlayer = new MusicPlayer(context);
		downloadPoiList = new ArrayList<Integer>();
	}
	
	/**
	 * 查看是否正在下载
	 * @return
	 */
	public boolean isDownload(){
		// -1 is the no-download sentinel, so any other value, row 0 included, reads as a download
		// in progress.
		return downloadPoi != -1;
	}
	/**
	 * 释放音频播发器
	 */
	public void releaseMusicPlayer(){
		// Pauses only an active playback, then stops in every case; curPosition keeps its value,
		// but once isPlaying() returns false getView shows the play icon on every row.
		if(mMusicPlayer.isPlaying()){
			mMusicPlayer.pause();
		}
		mMusicPlayer.stopPlayback();
	}
	/**
	 * 当前播放项不在可视范围内时停止播放
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 */
	public void isItemVisible(int firstVisibleItem, int visibleItemCount) {
		/**判断是否在可视项中**/
		if ((firstVisibleItem > curPosition)||(firstVisibleItem + visibleItemCount)<=curPosition) {
			// Stops when curPosition is outside first..first+count-1. Example: first 3, count 5
			// keeps 3 to 7 and stops 2 or 8. With curPosition -1, any first index of 0 or more
			// stops playback.
			if(mMusicPlayer.isPlaying()){
				mMusicPlayer .pause();
			}
			mMusicPlayer.stopPlayback();
			return;
		}
		
	}
	/**
	 * 查看是否在列表中
	 * @param poi
	 * @return
	 */
	private boolean isDownloadInList(int poi){
		// Linear scan of downloadPoiList for a row position; get(i) == poi unboxes the Integer, so
		// values are compared, not references, and a null or empty list gives false.
		if(downloadPoiList != null && downloadPoiList.size()>=1){
			for(int i = 0;i<downloadPoiList.size();i++){
				if(downloadPoiList.get(i) == poi){
					return true;
				}
			}
		}else{
			return false;
		}
		return false;
	}
	
	@Override
	public int getCount() {
		return musicList.size();
	}

	@Override
	public Object getItem(int position) {
		return musicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when items are added, removed or
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		
		// A new view is inflated and its child views are cached in a ViewHolder tag once; recycled
		// views read the tag back instead of searching again.
		if (convertView == null) {
			
			 holder = new ViewHolder();
			 convertView = FontUtil.applyFontByInflate(
						mContext, R.layout.download_music_item, null, false);
			 holder.musicLayout = (FrameLayout) convertView.findViewById(R.id.download_music_framelayout);
			holder.musicBgImage = (ImageView) convertView
					.findViewById(R.id.download_music_item_bg_image);
			holder.musicStImage = (ImageView) convertView
					.findViewById(R.id.download_music_item_st_image);
			holder.musicJdImage = (CircleProgressBar) convertView
					.findViewById(R.id.download_music_item_jd_image);
			holder.musicNewImage = (ImageView) convertView
					.findViewById(R.id.download_music_item_new_image);
			holder.musicNameTxt = (TextView) convertView
					.findViewById(R.id.download_music_item_name_txt);
			holder.musicDownloadBtn =(Button)convertView.findViewById(R.id.download_music_btn);
			holder.musicDownloadBg =(ProgressBar)convertView.findViewById(R.id.download_music_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SysResourceForm srf = musicList.get(position);
		
		mImageLoader.displayImage(srf.getIconWithoutNameUrl(), holder.musicBgImage, options);
		holder.musicNameTxt .setText(srf.getDescription());
			
		// Both branches set visibility, because a recycled row still carries the previous item's
		// state.
		if (srf.getIsNew() > 0) {
			holder.musicNewImage.setVisibility(View.VISIBLE);
		}else{
			holder.musicNewImage.setVisibility(View.GONE);
		}
		// Example: with the player running and curPosition 3, row 3 shows the circular indicator
		// and every other row shows the play icon; when nothing plays, all rows show the play
		// icon.
		if (mMusicPlayer.isPlaying() && position == curPosition) {
			holder.musicStImage.setVisibility(View.GONE);
			holder.musicJdImage.setVisibility(View.VISIBLE);
		} else {
			holder.musicStImage.setVisibility(View.VISIBLE);
			holder.musicJdImage.setVisibility(View.GONE);
		}
		
		// Listeners are set again on each bind so the handler captures this row's position, item
		// and holder, not those of the row the view showed last. A click changes only this row's
		// icons; other rows pick up the new state on their next bind.
		holder.musicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Same test as in binding, so a click on the row that is playing pauses it and
				// restores its play icon.
				if (mMusicPlayer.isPlaying() && position == curPosition) {
		    		
					holder.musicStImage.setVisibility(View.VISIBLE);
					holder.musicJdImage.setVisibility(View.GONE);
		    		mMusicPlayer.pause();
		    		
		    	} else if (CommonDefine.hasNetwork(mContext)) {
		    		
		    		holder.musicStImage.setVisibility(View.GONE);
		    		holder.musicJdImage.setVisibility(View.VISIBLE);
		    		
		    		/**网络音频路径*/
		    		Uri uri = Uri.parse(srf.getResourceMusicUrl());
		    		// curPosition is set after the icons switch; getView compares each row against
		    		// it, and isItemVisible measures scrolling from it.
		    		curPosition = position;
		    	}else{
		    		// Without a network neither the icons nor curPosition change; only a toast is
		    		// shown.
		    		String content = mContext.getResources().getString(R.string.slow_network);
		    		 ToastUtil.showToast(mContext, content);
		    	}
				
			}
		});
		
		holder.musicDownloadBtn .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				/**判断是否有SDcard挂载*/
				if(FileUtil.getDEFAULT_MUSIC_PATH(mContext) == null){
					return;
				}
				
			}
		});
		
		/**音频名称   不带.zip*/
		String resourceId =String.valueOf(srf.getId());
		// Example: id 42 gives the base name Shop_Music_42 and the archive Shop_Music_42.zip.
		String unzipFileName = SHOP_MUSIC_NAME + resourceId ;
		String downloadFileName = unzipFileName + ".zip";
		/**判断SDcard中是否存在该文件*/
		boolean isDown;
		// A null music path skips the file lookup and counts as not downloaded.
		if(FileUtil.getDEFAULT_MUSIC_PATH(mContext) == null){
			isDown = false;
		}else{
			isDown =FileUtil.isFileExist(FileUtil.getDEFAULT_MUSIC_PATH(mContext), downloadFileName);
		}
		/**判断是否解压*/
		boolean isUnZip = FileUtil.isFileDownloaded(mContext, RESOUECR_TYPE, srf.getId());
		/**判断是否在下载集合里 为true为下载中 反之false*/
		boolean isDownloading = isDownloadInList(position); 
		/**判断是解压和下载中 true为下载中*/
		if(isUnZip == true){
			// Order matters: an unzipped resource wins and shows a disabled downloaded button. The
			// progress bar replaces the button only when the zip exists and the position is in
			// downloadPoiList. A listed position whose zip is absent, or a zip with no listed
			// position, falls through to the enabled download button. RESOUECR_TYPE (1 here, 2 in
			// the overlay adapter) is passed with the id to FileUtil.isFileDownloaded.
			holder.musicDownloadBtn .setEnabled(false);
			holder.musicDownloadBtn .setText(mContext.getResources().getText(R.string.music_is_downloaded));
			holder.musicDownloadBtn .setVisibility(View.VISIBLE);
			holder.musicDownloadBg.setVisibility(View.GONE);
		}else if (isDown && isDownloading){
			holder.musicDownloadBg.setVisibility(View.VISIBLE);
			holder.musicDownloadBtn.setVisibility(View.GONE);
		}else{
			holder.musicDownloadBtn.setEnabled(true);
			holder.musicDownloadBtn.setText(mContext.getResources().getText(R.string.music_download));
			holder.musicDownloadBtn.setVisibility(View.VISIBLE);
			holder.musicDownloadBg.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Holds one row's child views and is stored as the row's tag; musicJdImage is the circular
	 * indicator shown in place of musicStImage while that row plays.
	 */
	class ViewHolder{
		public FrameLayout musicLayout;
		public ImageView musicBgImage;
		/**播放按钮*/
		public ImageView musicStImage;
		public CircleProgressBar musicJdImage;
		public ImageView musicNewImage;
		/**音频名字*/
		public TextView musicNameTxt;
		/**下载按钮*/
		public Button musicDownloadBtn;
		/**下载进度条*/
		public ProgressBar musicDownloadBg;
	}
		

}
