/*
 * An Android list adapter that shows downloadable overlay resources. Each row shows an icon loaded
 * through Universal Image Loader, a "new" badge, and either a download button or a progress bar.
 * Tapping the button starts a DownloadMusicTask into the default music path and records the row
 * position in downloadPoiList and downloadPoi. getView then combines those positions with whether
 * the zip file exists and whether the resource is unpacked to choose what the row shows. The
 * adapter keeps the caller's list reference, so changes to that list show up on the next refresh.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.utils.DownloadMusicTask;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadOverlayAdapter extends BaseAdapter {
	private static final String SHOP_OVERLAY_NAME = "Shop_Overlay_";
	
	private Context mContext;
	private LayoutInflater mInflater = null;
	private List<SysResourceForm> musicList;
	
	private static final int OVERLAY_RECOMMEND = 1;//特效显示推荐
	private static final int RESOURCE_TYPE = 2;
	
	/**
	 * Positions where a download was started. Entries are only ever added, so a position stays
	 * marked after its task ends, and tapping the same row twice adds it twice.
	 */
	private List<Integer> downloadPoiList;
	
	/**
	 * Last tapped position; stays -1 until the first tap.
	 */
	private int downloadPoi = -1;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.showImageForEmptyUri(R.drawable.video_thumbnails_loading_126)
	.showImageOnFail(R.drawable.video_thumbnails_loading_126)
	.showImageOnLoading(R.drawable.video_thumbnails_loading_126)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	
	public DownloadOverlayAdapter(Context context, List<SysResourceForm> list){
		mInflater = LayoutInflater.from(context);
		mContext = context;
		musicList = list;
		downloadPoiList = new ArrayList<Integer>();
	}
	
	/**
	 * Becomes true after the first tap and stays true, even after that download has finished.
	 */
	public boolean isDownload(){
		return downloadPoi != -1;
	}
	
	/**
	 * Linear scan; comparing the Integer element with the int position unboxes it, so values are
	 * compared, not references.
	 */
	private boolean isDownloadInList(int position){
		if(downloadPoiList == null || downloadPoiList.size()<1){
			return false;
		} else {
			for(int i=0; i<downloadPoiList.size(); i++){
				if(downloadPoiList.get(i) == position){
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
		// Ids are just positions, so they are not stable if the list is reordered.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 声明一个 holder
		ViewHolder holder = null;
		// 判断 convertView 是否存在
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.download_overlay_item, null);
			holder.musicBgImage = (ImageView) convertView
					.findViewById(R.id.download_overlay_item_bg_image);
			holder.musicNewImage = (ImageView) convertView
					.findViewById(R.id.download_overlay_item_new_image);
			holder.musicDownloadBtn = (Button) convertView
					.findViewById(R.id.download_overlay_btn);
			holder.musicDownloadBg = (ProgressBar) convertView
					.findViewById(R.id.download_overlay_progress);
			convertView.setTag(holder);
		}
		
		// Runs for both new and recycled rows, so every later step must reset each view's state
		// rather than rely on defaults.
		holder = (ViewHolder) convertView.getTag();
		
		final SysResourceForm srf = musicList.get(position);
		mImageLoader.displayImage(srf.getResourceIconUrl(), holder.musicBgImage, options);
		
		if(srf.getIsNew()>0){
			holder.musicNewImage.setVisibility(View.VISIBLE);
		} else {
			holder.musicNewImage.setVisibility(View.GONE);
		}
		
		// The anonymous listener needs a final reference; the task drives the bar and button of
		// the row bound at tap time while the row still shows that resource.
		holder.musicDownloadBg.setTag(srf.getId());
		final ViewHolder holder_2 = holder;
		holder.musicDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//不能没有目录
				if(AppConfig.getAppConfig().getDEFAULT_MUSIC_PATH(mContext) == null){
					ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.download_resource_failed), Toast.LENGTH_SHORT);
					return;
				} else {
					// The task receives the row's progress bar and button, the resource, the
					// target directory and the two type constants.
					DownloadMusicTask downloadTask = new DownloadMusicTask(holder_2.musicDownloadBg,holder_2.musicDownloadBtn, srf, AppConfig.getAppConfig().getDEFAULT_MUSIC_PATH(mContext), OVERLAY_RECOMMEND, RESOURCE_TYPE, mContext);
					downloadTask.execute();
					// Recording the position lets a later getView show the progress bar. For
					// example, tapping row 3 gives list [3] and downloadPoi 3.
					downloadPoiList.add(position);
					downloadPoi = position;
				}
			}
		});
		
		final String resourceId = String.valueOf(srf.getId());
		// For example, id 42 gives the folder name "Shop_Overlay_42" and the archive
		// "Shop_Overlay_42.zip".
		final String unzipFileName = SHOP_OVERLAY_NAME+resourceId;
		final String downloadFileName = unzipFileName + ".zip";
		boolean isDown = false;
		// A missing directory means nothing can be on disk, so the file lookup is skipped.
		if(AppConfig.getAppConfig().getDEFAULT_MUSIC_PATH(mContext) == null){
			isDown = false;
		} else {
			isDown = FileUtil.isFileExist(AppConfig.getAppConfig().getDEFAULT_MUSIC_PATH(mContext), downloadFileName);
		}
		boolean isUnZip = FileUtil.isFileDownloaded(mContext, RESOURCE_TYPE, srf.getId());
		boolean isDownloading = isDownloadInList(position);
		// An unpacked resource wins and shows a disabled "downloaded" button. The progress bar
		// shows only when the zip exists and this position was tapped. A tapped row whose zip is
		// not yet on disk falls through and shows the enabled download button again.
		if(isUnZip){
			holder.musicDownloadBtn.setEnabled(false);
			holder.musicDownloadBtn.setText(mContext.getResources().getText(R.string.music_is_downloaded));
			holder.musicDownloadBtn.setVisibility(View.VISIBLE);
			holder.musicDownloadBg.setVisibility(View.GONE);
		} else if(isDown && isDownloading) {
			holder.musicDownloadBg.setVisibility(View.VISIBLE);
			holder.musicDownloadBtn.setVisibility(View.GONE);
		} else {
			holder.musicDownloadBtn.setEnabled(true);
			holder.musicDownloadBtn.setText(mContext.getResources().getText(R.string.music_download));
			holder.musicDownloadBtn.setVisibility(View.VISIBLE);
			holder.musicDownloadBg.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		public ImageView musicBgImage;// 下载背景
		public ImageView musicNewImage;// NEW
		public Button musicDownloadBtn;// 下载按钮
		public ProgressBar musicDownloadBg;// 下载进度条
	}
}
