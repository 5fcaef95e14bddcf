/*
 * Shows the music items of one category as list rows, each with a cover image, name, "new" badge,
 * a preview play toggle and a download or use button. Items come from setData and setMoreData, and
 * the download state comes from three sources: the downList map, the database records in idList,
 * and the ids in downloadPoiList whose download was started. getView binds a row, attaches its
 * three click listeners and then picks which of the use button, progress bar or download button to
 * show. Preview playback goes through the shared MusicPlayer, keyed by row position, mLinePosition
 * and URL. The use button needs mContext to be an Activity, because it sets that activity's result
 * and finishes it.
 */
package com.duanqu.qupai.ui.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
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
import com.duanqu.qupai.Interface.ResourceDownListener;
import com.duanqu.qupai.bean.MusicItemForm;
import com.duanqu.qupai.bean.MusicResourceForm;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.editor.EditorAction;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.DownloadMusicTask;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MusicPlayer;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircleProgressView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicCategoryMeditor extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * setData replaces this with the list the form returns, and setMoreData appends to whichever
	 * list is current.
	 */
	private List<MusicItemForm> musicList;
	public MusicPlayer mMusicPlayer;

	private Context mContext;
	/**
	 * Passed to MusicPlayer.setPlayerPosition together with the row position when a preview
	 * starts.
	 */
	private int mLinePosition;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Holds resource ids, not row positions. The list object belongs to the caller; the download
	 * click adds to it and it is also handed to each DownloadMusicTask.
	 */
	private List<Long> downloadPoiList;
	private Map<Long, Boolean> downList; // 点击下载的资源ID
	private List<VideoEditResources> idList; // DB中存储的资源ID
	private List<Long> nearDownList; // 最近下载完成的资源
	private int downloadPoi;

	/**
	 * The default background is shown while loading, for an empty URI and on failure; images are
	 * cached both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageForEmptyUri(R.drawable.qupai_bg_default).showImageOnFail(R.drawable.qupai_bg_default).showImageOnLoading(R.drawable.qupai_bg_default)
			.cacheInMemory(true).cacheOnDisk(true).build();

	/**
	 * Supplies the category id and name given to each download task.
	 */
	private MusicResourceForm mResForm;

	public MusicCategoryMeditor(Context context, MusicPlayer mMusicPlayer, int position, List<Long> downPoiList) {
		super();
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mResForm = new MusicResourceForm();
		this.musicList = new ArrayList<MusicItemForm>();
		this.downloadPoiList = downPoiList;
		this.downList = new HashMap<Long, Boolean>();
		this.idList = new ArrayList<VideoEditResources>();
		this.nearDownList = new ArrayList<Long>();
		this.mMusicPlayer = mMusicPlayer;
		this.mLinePosition = position;
		this.downloadPoi = -1;
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(MusicResourceForm res) {
		this.mResForm = res;
		this.musicList = res.getMusicList();
	}

	public void setMoreData(List<MusicItemForm> more) {
		this.musicList.addAll(more);
	}

	public void setDownList(Map<Long, Boolean> downList) {
		this.downList = downList;
	}

	public void setIdList(List<VideoEditResources> idList) {
		this.idList = idList;
	}

	public void setNearDownList(List<Long> nearDownList) {
		this.nearDownList = nearDownList;
	}

	public boolean isDownload() {
		return this.downloadPoi != -1;
	}

	/**
	 * Returns true if downList maps the id to true or any idList record has the id. For example,
	 * with downList {7: false} and an idList record with id 7, id 7 gives true; an id found in
	 * neither gives false.
	 */
	public boolean isJustDownLoad(long id) {
		boolean isDown = false;
		boolean isInIdList = false;
		// The null check keeps a missing key from unboxing a null Boolean, which would throw.
		if (!this.downList.isEmpty() && this.downList.get(id) != null) { // 排除数据库未添加不存在的情况
			isDown = this.downList.get(id);
		}
		// Linear scan, so each bound row costs one pass over idList.
		for (int i = 0; i < this.idList.size(); i++) {
			if (this.idList.get(i).getId() == id) {
				isInIdList = true;
				break;
			}
		}

		return isDown || isInIdList;
	}

	/**
	 * Pauses first when the player is playing, then stops playback in every case.
	 */
	public void releaseMusicPlayer() {
		if (this.mMusicPlayer.isPlaying()) {
			this.mMusicPlayer.pause();
		}
		this.mMusicPlayer.stopPlayback();
	}

	/**
	 * poi must be a valid index into musicList; the item's id is compared with each id in
	 * downloadPoiList. A null or empty list gives false.
	 */
	private boolean isDownloadInList(int poi) {
		if (this.downloadPoiList != null && this.downloadPoiList.size() >= 1) {
			for (int i = 0; i < this.downloadPoiList.size(); i++) {
				long downloadId = this.downloadPoiList.get(i);
				if (downloadId == this.musicList.get(poi).getId()) {
					return true;
				}
			}
			return false;
		} else {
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
		// The row position is used as the id, so ids change when items shift.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final because the click listeners below capture it.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with the app font applied and with no parent, so it is not attached here.
			convertView = FontUtil.applyFontByInflate(mContext, R.layout.view_music_download_item, null, false);
			holder.musicLayout = (FrameLayout) convertView.findViewById(R.id.music_item_layout);
			holder.musicBgImage = (ImageView) convertView.findViewById(R.id.meditor_mv_bg_img);
			holder.musicStImage = (ImageView) convertView.findViewById(R.id.meditor_mv_state_img);
			holder.musicStAnim = (ImageView) convertView.findViewById(R.id.meditor_mv_animation_img);
			holder.musicJdImage = (CircleProgressView) convertView.findViewById(R.id.meditor_mv_jd_view);
			holder.musicStBg = (ImageView) convertView.findViewById(R.id.meditor_mv_jd_bg_img);
			holder.musicNewImage = (ImageView) convertView.findViewById(R.id.meditor_mv_new_img);
			holder.musicNameTxt = (TextView) convertView.findViewById(R.id.meditor_mv_name_txt);
			holder.musicDownloadBtn = (Button) convertView.findViewById(R.id.meditor_mv_download_btn);
			holder.musicDownloadBg = (ProgressBar) convertView.findViewById(R.id.meditor_mv_download_bg);
			holder.musicUsedBtn = (Button) convertView.findViewById(R.id.meditor_mv_used_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MusicItemForm musicItem = musicList.get(position);
		mImageLoader.displayImage(musicItem.getIconUrl(), holder.musicBgImage, options);
		holder.musicNameTxt.setText(musicItem.getName());
		// Reset on every bind so the progress view starts with a transparent background.
		holder.musicJdImage.setBackgroundResource(R.color.qupai_color_transparent);
		// A download started from this row updates it only while the row shows that item.
		holder.musicDownloadBg.setTag(musicItem.getId());
		// Badge shown only when isNew is above zero; otherwise GONE, so a recycled row drops an
		// old badge.
		if (musicItem.getIsNew() > 0) {
			holder.musicNewImage.setVisibility(View.VISIBLE);
		} else {
			holder.musicNewImage.setVisibility(View.GONE);
		}
		holder.musicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap on the row that is playing the same URL pauses it and brings back
				// the state icon instead of restarting playback.
				if (mMusicPlayer.isPlaying() && mMusicPlayer.isPlayerSameRes(position, musicItem.getMusicUrl())) {
					holder.musicStImage.setVisibility(View.VISIBLE);
					holder.musicJdImage.setVisibility(View.GONE);
					holder.musicStBg.setVisibility(View.GONE);
					mMusicPlayer.pause();
				} else {
					// Without a network only a toast is shown and the player is left unchanged.
					if (CommonDefine.hasNetwork(mContext)) {
						holder.musicStImage.setVisibility(View.GONE);
						holder.musicJdImage.setVisibility(View.VISIBLE);
						holder.musicStBg.setVisibility(View.VISIBLE);
						Uri musicUri = Uri.parse(musicItem.getMusicUrl());
						// The row's views go to the player so it can switch them between loading
						// and playing.
						mMusicPlayer.setVideoURIWithImage(musicUri, holder.musicStImage, holder.musicJdImage, holder.musicStBg, holder.musicStAnim);
						// Records position, line and URL; isPlayerSameRes checks these on the next
						// tap.
						mMusicPlayer.setPlayerPosition(position, mLinePosition, musicItem.getMusicUrl());
					} else {
						String content = mContext.getResources().getString(R.string.qupai_network_no_available);
						ToastUtil.showToast(mContext, content);
					}
				}

			}
		});

		holder.musicDownloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Nothing happens when the default music path is null.
				if (FileUtil.getDEFAULT_MUSIC_PATH(mContext) != null) {
					// The id is added before the task runs, so a rebind during the download shows
					// the progress bar.
					downloadPoiList.add(musicItem.getId());
					long categoryId = mResForm.getCategoryId();
					String categoryName = mResForm.getCategoryName();
					DownloadMusicTask mResourceDown = new DownloadMusicTask(holder.musicDownloadBg, holder.musicDownloadBtn, holder.musicUsedBtn, musicItem, FileUtil.getDEFAULT_MUSIC_PATH(mContext),
							1, categoryId, categoryName, mContext);
					// downList and downloadPoiList are shared with the task by reference.
					mResourceDown.setDownList(downList);
					mResourceDown.setDownPoiList(downloadPoiList);
					mResourceDown.setResourceDownListener(new ResourceDownListener() {

						@Override
						public void downLoadSuccess(long id) {
							// nearDownList is the caller's list after setNearDownList, so the
							// caller sees each finished id.
							nearDownList.add(id);
							SharedPreferences mSharePreferences = mContext.getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
							// The preference defaults to true, so the first success ever shows the
							// longer tip and clears the flag; every later success shows the short
							// tip.
							boolean isFirstTip = mSharePreferences.getBoolean("first_download_completed_edit_tip_music", true);
							if (isFirstTip) {
								mSharePreferences.edit().putBoolean("first_download_completed_edit_tip_music", false).commit();
								ToastUtil.showToast(mContext, R.string.qupai_manager_first_download_completed_edit_tip, Gravity.CENTER, 0);
							} else {
								ToastUtil.showToast(mContext, R.string.qupai_manager_download_completed_edit_tip, Gravity.CENTER, 0);
							}
						}
					});
					mResourceDown.execute();
				}

			}
		});

		// Looks up the local database record by the item's id and, only if one exists, returns an
		// EditorAction.useMusic URI as the activity's OK result and finishes it.
		holder.musicUsedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview is stopped before the activity finishes.
				releaseMusicPlayer();
				DBHelper<VideoEditResources> dbHelper = new DBHelper<VideoEditResources>(mContext);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("ID", musicList.get(position).getId());
				VideoEditResources resTemp = dbHelper.queryForWhere(VideoEditResources.class, params);
				if (resTemp != null) {
					Intent mIntent = new Intent();
					mIntent.setData(EditorAction.useMusic(resTemp.getId()));
					((Activity) mContext).setResult(Activity.RESULT_OK, mIntent);
					((Activity) mContext).finish();
				}
			}
		});

		// Priority is downloaded, then downloading, then not downloaded. For example, an id both
		// in idList and in downloadPoiList shows the use button.
		long resourceId = musicItem.getId();
		boolean isDownloading = isDownloadInList(position);
		if (isJustDownLoad(resourceId)) {
			holder.musicUsedBtn.setVisibility(View.VISIBLE);
			holder.musicDownloadBtn.setVisibility(View.GONE);
			holder.musicDownloadBg.setVisibility(View.GONE);
		} else {
			if (isDownloading) {
				holder.musicDownloadBg.setVisibility(View.VISIBLE);
				holder.musicUsedBtn.setVisibility(View.GONE);
				holder.musicDownloadBtn.setVisibility(View.GONE);
			} else {
				// Re-enabled on every bind so a recycled row never keeps a disabled download
				// button.
				holder.musicDownloadBtn.setEnabled(true);
				holder.musicDownloadBtn.setVisibility(View.VISIBLE);
				holder.musicUsedBtn.setVisibility(View.GONE);
				holder.musicDownloadBg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's views, found once per inflated row and reused through the view tag.
	 */
	class ViewHolder {
		public FrameLayout musicLayout;
		public ImageView musicBgImage;
		public ImageView musicStImage;
		public ImageView musicStAnim;
		public CircleProgressView musicJdImage;
		public ImageView musicNewImage;
		public TextView musicNameTxt;
		public ImageView musicStBg;
		public Button musicDownloadBtn;
		public Button musicUsedBtn;
		public ProgressBar musicDownloadBg;
	}
}
