/*
 * Lists downloadable music resources. Each row has a cover image, a preview area that plays or
 * pauses the track from its URL, and a download button. One shared MusicPlayer plays the previews,
 * and curPosition records which row last started one so that rows and visibility checks can tell
 * whether the playback is theirs. A download click starts a DownloadMusicTask for the row and
 * records its position. getView then sets the button state from three checks: whether the resource
 * is already unpacked, whether its zip file exists, and whether its position was recorded.
 * releaseMusicPlayer and isItemVisible stop the player from outside, when the list goes away or
 * the playing row scrolls off.
 */
package com.duanqu.qupai.adapter;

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
import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.DownloadMusicTask;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.MusicPlayer;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircleProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadMusicAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater = null;
	/**
	 * Held by reference, not copied; getCount, getItem and getView read it directly, so it must
	 * not be null.
	 */
	private List<SysResourceForm> musicList=null;
	private Context mContext;
	/**
	 * Stays -1 until a preview starts. After that it keeps the last row that started one, even
	 * after that preview is paused.
	 */
	private int curPosition=-1;
	private static final int MUSIC_RECOMMEND = 1;
	private static final String SHOP_MUSIC_NAME = "Shop_Music_";
	private static final int RESOUECR_TYPE = 1;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	public MusicPlayer mMusicPlayer;
	/**
	 * The last position where a download was started; -1 means none, which is what isDownload
	 * checks.
	 */
	private int downloadPoi=-1;
	/**
	 * Every position where a download was started. Entries are never removed here, and a position
	 * repeats if its button is clicked again.
	 */
	private List<Integer> downloadPoiList;
	public DownloadMusicAdapter(Context context,List<SysResourceForm> list){		
		mInflater = LayoutInflater.from(context);
		this.mContext=context;
		this.musicList=list;
		mImageLoader=ImageLoader.getInstance();
		options=new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				 .showImageForEmptyUri(R.drawable.video_thumbnails_loading_126)
		.showImageOnFail(R.drawable.video_thumbnails_loading_126)
		.showImageOnLoading(R.drawable.video_thumbnails_loading_126)
				.cacheInMemory(true)
				 .cacheOnDisc(true)
				 .build();
		
		 mMusicPlayer=new MusicPlayer(context);
		 downloadPoiList=new ArrayList<Integer>();
	}
	
	public boolean isDownload(){
		return downloadPoi!=-1;
	}
	
	public void releaseMusicPlayer(){
		if(mMusicPlayer.isPlaying()){
			mMusicPlayer.pause();
		}
		mMusicPlayer.stopPlayback();
	}
	
	/**
	 * Stops playback once the playing row is outside the range. With firstVisible=5 and
	 * visibleCount=4, positions 5 through 8 keep playing, and 4 or 9 stop.
	 */
	public void isItemVisible(int firstVisible,int visibleCount){
		if(firstVisible>curPosition || (firstVisible+visibleCount)<=curPosition){
			if(mMusicPlayer.isPlaying()){
				mMusicPlayer.pause();
			}
			mMusicPlayer.stopPlayback();
		}
			
	}
	
	private boolean isDownloadInList(int position){
		if(downloadPoiList==null || downloadPoiList.size()<1){
			return false;
		}else{
			for(int i=0;i<downloadPoiList.size();i++){
				// get(i) returns an Integer that is unboxed for the comparison with the int
				// position, so the values are compared, not the references.
				if(downloadPoiList.get(i)==position){
					return true;
				}
			}
			return false;
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;  
        if (convertView == null) {  
            holder = new ViewHolder();  
            convertView = mInflater.inflate(  
                    R.layout.download_music_item, null);  
            holder.musicLayout = (FrameLayout)convertView.findViewById(R.id.download_music_framelayout);
            holder.musicBgImage = (ImageView) convertView.findViewById(R.id.download_music_item_bg_image);
            holder.musicStImage = (ImageView) convertView.findViewById(R.id.download_music_item_st_image);
            holder.musicJdImage = (CircleProgressBar) convertView.findViewById(R.id.download_music_item_jd_image);
            holder.musicNewImage = (ImageView) convertView.findViewById(R.id.download_music_item_new_image);
            holder.musicNameTxt = (TextView) convertView.findViewById(R.id.download_music_item_name_txt);
            holder.musicDownloadBtn =(Button) convertView.findViewById(R.id.download_music_btn);
            holder.musicDownloadBg=(ProgressBar)convertView.findViewById(R.id.download_music_progress);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder) convertView.getTag();  
        } 
       final SysResourceForm srf=(SysResourceForm)musicList.get(position);
       mImageLoader.displayImage(srf.getIconWithoutNameUrl(), holder.musicBgImage, options);
       holder.musicNameTxt.setText(srf.getDescription());
       if (srf.getIsNew() > 0) {
			holder.musicNewImage.setVisibility(View.VISIBLE);
		} else {
			holder.musicNewImage.setVisibility(View.GONE);
		}
       // Only the row whose position equals curPosition, while the player is running, swaps the
       // play icon for the progress circle. Every other row, including a recycled one, gets the
       // play icon back.
       if (mMusicPlayer.isPlaying() && position == curPosition) {
			holder.musicStImage.setVisibility(View.GONE);
			holder.musicJdImage.setVisibility(View.VISIBLE);
		} else {
			holder.musicStImage.setVisibility(View.VISIBLE);
			holder.musicJdImage.setVisibility(View.GONE);
		}
       // Listeners are reattached on every bind so they capture this position and holder, not
       // those of the row's previous use. A download started from this row updates it only while
       // the row shows that resource.
       holder.musicDownloadBg.setTag(srf.getId());
       holder.musicLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A click on the row that is playing pauses it. Any other click, including one on
				// a paused row, starts this row's track when a network is available, and shows a
				// toast otherwise.
				if(mMusicPlayer.isPlaying() && position==curPosition){
					holder.musicStImage.setVisibility(View.VISIBLE);
					holder.musicJdImage.setVisibility(View.GONE);
					mMusicPlayer.pause();
				}else{
					if (CommonDefine.hasNetwork(mContext)){
						holder.musicStImage.setVisibility(View.GONE);
						holder.musicJdImage.setVisibility(View.VISIBLE);
						Uri musicUri=Uri.parse(srf.getResourceMusicUrl());
						mMusicPlayer.setVideoURIWithImage(musicUri, holder.musicStImage, holder.musicJdImage);
						 // curPosition is updated only after playback has been requested, so a
						 // failed network check leaves the previous row marked.
						 curPosition=position;
					}else{
						String message = mContext.getResources().getString(
								R.string.slow_network);
						ToastUtil.showToast(mContext, message);
					}
				}
			}
		});
       holder.musicDownloadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 下载
				if(AppConfig.getAppConfig().getDEFAULT_MUSIC_PATH(mContext)==null){
					ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.download_resource_failed), 0);
				}else{
					DownloadMusicTask downloadTask=new DownloadMusicTask(holder.musicDownloadBg,holder.musicDownloadBtn,srf,AppConfig.getAppConfig().getDEFAULT_MUSIC_PATH(mContext),MUSIC_RECOMMEND,RESOUECR_TYPE,mContext);
					downloadTask.execute();
					// Recording the position makes later binds of this row show the progress bar
					// while its zip exists and has not been unpacked yet.
					downloadPoiList.add(position);
					downloadPoi=position;
				}
				
			}
		});
       String fileName=String.valueOf(srf.getId());
		boolean isUnzip = false;
		boolean isDownload = false;
		boolean isDownLoading = false;
		// For example, resource id 42 gives Shop_Music_42.zip, which is looked for under the
		// default music path.
		fileName = SHOP_MUSIC_NAME + fileName + ".zip";
		if (AppConfig.getAppConfig().getDEFAULT_MUSIC_PATH(mContext) == null) {
			isDownload = false;
		} else {
			isDownload = FileUtil.isFileExist(
					AppConfig.getAppConfig().getDEFAULT_MUSIC_PATH(mContext),
					fileName);
		}
		isUnzip = FileUtil.isFileDownloaded(mContext, 1, srf.getId());
		isDownLoading = isDownloadInList(position);
		// Being unpacked takes priority: the button is disabled and shows the downloaded text,
		// whatever the other two checks say.
		if (isUnzip) {
			holder.musicDownloadBtn.setEnabled(false);
			holder.musicDownloadBtn.setText(mContext.getResources().getText(
					R.string.music_is_downloaded));
			holder.musicDownloadBtn.setVisibility(View.VISIBLE);
			holder.musicDownloadBg.setVisibility(View.GONE);
		} else {
			// Both conditions are needed to show the progress bar. A zip with no recorded
			// position, or a recorded position with no zip yet, shows an enabled download button
			// instead.
			if (isDownload && isDownLoading) {
				// 正在下载
				holder.musicDownloadBg.setVisibility(View.VISIBLE);
				holder.musicDownloadBtn.setVisibility(View.GONE);
			} else {
				// 未下载
				holder.musicDownloadBtn.setEnabled(true);
				holder.musicDownloadBtn.setText(mContext.getResources().getText(
						(R.string.music_download)));
				holder.musicDownloadBtn.setVisibility(View.VISIBLE);
				holder.musicDownloadBg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * The row's views are looked up once when the row is inflated, and then reused on every later
	 * bind of that row.
	 */
	class ViewHolder{
		public FrameLayout musicLayout;
		public ImageView musicBgImage;//背景图片
		public ImageView musicStImage;//播放按钮
		public CircleProgressBar musicJdImage;//进度条
		public ImageView musicNewImage;// 推荐图标
		public TextView musicNameTxt;//名称
		public Button musicDownloadBtn;//下载按钮
		public ProgressBar musicDownloadBg;//背景
	}

}
