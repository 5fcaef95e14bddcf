/*
 * Lists shop overlay resources as rows with an icon, a new badge and a download state. getView
 * binds each row from musicList and picks one of three download looks from three checks. The first
 * check is whether Shop_Overlay_<id>.zip exists on the default music path. The second is whether
 * FileUtil reports resource type 2 as unzipped for that id. The third is whether the row's
 * position is in downloadPoiList.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadOverlayAdapter extends BaseAdapter {
	
	/**
	 * Stored by reference; getCount, getItem and getView all read it, so it must not be null.
	 */
	private List<SysResourceForm> musicList;
	private LayoutInflater mInflater = null;
	private Context mContext;
	/**推荐首页类型*/
	private static final int OVERLAY_RECOMMEND = 1;
	/**商店界面的资源名称*/
	private static final String SHOP_OVERLAY_NAME="Shop_Overlay_";
	/**被下载的位置*/
	private int downloadPoi = -1;
	
	/**
	 * Icons are decoded as RGB_565, one placeholder covers empty, failed and loading images, and
	 * results are cached in memory and on disk.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	// 缓冲配置
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.video_thumbnails_loading_126)
			.showImageOnFail(R.drawable.video_thumbnails_loading_126)
			.showImageOnLoading(R.drawable.video_thumbnails_loading_126)
			.cacheInMemory(true).cacheOnDisc(true)
			.build();
	/**正在被下载的位置集合*/
	private List<Integer> downloadPoiList;
	/**资源类型*/
	private static final int RESOURCE_TYPE= 2;
	
	public DownloadOverlayAdapter(Context context, List<SysResourceForm> list){
		this.mInflater = LayoutInflater.from(context);
		this.mContext =  context;
		this.musicList = list;
		downloadPoiList = new ArrayList<Integer>();
	}
	
	/**
	 * 查看是否正在下载
	 * @return
	 */
	public boolean isDownload(){
		// Any value other than -1, row 0 included, reads as downloading.
		return downloadPoi != -1;
	}
	/**
	 * 查看是否在列表中
	 * @param poi
	 * @return
	 */
	private boolean isDownloadInList(int poi){
		// get(i) == poi unboxes each Integer, so positions compare by value; a null or empty list
		// gives false.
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
		// The position doubles as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		
		// First use inflates the row and caches its child views in a ViewHolder tag; recycled
		// views reuse that tag.
		if (convertView == null) {
			
			 holder = new ViewHolder();
			
			convertView = FontUtil.applyFontByInflate(
					mContext, R.layout.download_overlay_item, null, false);
			holder.musicBgImage = (ImageView) convertView
					.findViewById(R.id.download_overlay_item_bg_image);
			holder.musicNewImage = (ImageView) convertView
					.findViewById(R.id.download_overlay_item_new_image);
			holder.musicDownloadBtn = (Button)convertView.findViewById(R.id.download_overlay_btn);
			holder.musicDownloadBg =(ProgressBar)convertView.findViewById(R.id.download_overlay_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SysResourceForm srf = musicList.get(position);
		
		// Both visibility branches are set, because a recycled row keeps the last item's badge
		// otherwise.
		mImageLoader.displayImage(srf.getResourceIconUrl(), holder.musicBgImage, options);
		if (srf.getIsNew() > 0) {
			holder.musicNewImage.setVisibility(View.VISIBLE);
		}else{
			holder.musicNewImage.setVisibility(View.GONE);
		}
		
		// Set again on every bind so the handler belongs to the current row; it returns early when
		// there is no default music path.
		holder.musicDownloadBtn .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				/**判断是否有SDcard挂载*/
				if(FileUtil.getDEFAULT_MUSIC_PATH(mContext) == null){
					return;
				}
			}
		});
		
		/**资源名称   不带.zip*/
		String resourceId =String.valueOf(srf.getId());
		// Example: id 7 gives Shop_Overlay_7 and the archive Shop_Overlay_7.zip, looked up in the
		// same directory as music downloads.
		String unzipFileName = SHOP_OVERLAY_NAME + resourceId ;
		String downloadFileName = unzipFileName + ".zip";
		/**判断SDcard中是否存在该文件*/
		boolean isDown;
		// A null path skips the lookup and leaves isDown false.
		if(FileUtil.getDEFAULT_MUSIC_PATH(mContext) == null){
			isDown = false;
		}else{
			isDown =FileUtil.isFileExist(FileUtil.getDEFAULT_MUSIC_PATH(mContext), downloadFileName);
		}
		/**判断是否解压*/
		boolean isUnZip = FileUtil.isFileDownloaded(mContext, RESOURCE_TYPE, srf.getId());
		/**判断是否在下载集合里 为true为下载中 反之false*/
		boolean isDownloading = isDownloadInList(position); 
		/**判断是解压和下载中 true为下载中*/
		if(isUnZip == true){
			// Unzipped wins and shows a disabled button with the downloaded text. The progress bar
			// needs both the zip on disk and the position in downloadPoiList; any other mix shows
			// the enabled download button. The button texts reuse the music string resources.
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
	 * Child views of one overlay row, cached in the view's tag.
	 */
	class ViewHolder{
		public ImageView musicBgImage;
		public ImageView musicNewImage;
		/**下载按钮*/
		public Button musicDownloadBtn;
		/**下载进度条*/
		public ProgressBar musicDownloadBg;
	}

}
