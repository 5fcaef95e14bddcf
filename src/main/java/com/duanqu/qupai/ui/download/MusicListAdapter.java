/*
 * Shows music categories as vertical rows. Each row holds a horizontal list whose adapter is a
 * MusicCategoryMeditor, and those meditors are kept in meditorList by index. All rows share one
 * MusicPlayer, the download and id collections, and one MusicLoadNextMeditor for paging. When a
 * row's horizontal list nears its end and the category has more items than are loaded, the next
 * page is requested and appended to that row's meditor. Scrolling either list stops playback once
 * the playing item leaves view.
 */
package com.duanqu.qupai.ui.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.MusicItemForm;
import com.duanqu.qupai.bean.MusicListForm;
import com.duanqu.qupai.bean.MusicResourceForm;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.MusicPlayer;
import com.duanqu.qupai.widget.android.widget.AbsHListView;
import com.duanqu.qupai.widget.android.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicListAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Shared by every row's meditor. getCurLine gives the row that owns playback and
	 * getCurPosition the playing item inside that row, as both are read by stopPlayer and
	 * onScroll.
	 */
	public MusicPlayer musicPlayer;

	private List<MusicListForm> dataList;
	private Map<Long, Boolean> downList;
	/**
	 * One list instance is handed to every meditor this adapter creates, so all rows see the same
	 * contents.
	 */
	private List<Long> downloadPoiList;
	private List<VideoEditResources> idList;

	private MusicLoadNextMeditor nextMeditor;

	/**
	 * True while a page request is in flight. It is one flag for the whole adapter, so reaching
	 * the end of any row is ignored until the loader reports back.
	 */
	private boolean isLoaded = false;
	/**
	 * Category id and page of the most recent request. The paging code uses them to decide whether
	 * to step the page or resume from loadedPages.
	 */
	private int currentTypeId;
	private int currentPage;
	/**
	 * Maps a category id to the last page that arrived successfully. A failed page is never
	 * recorded here.
	 */
	private Map<Long, Integer> loadedPages;
	private TokenClient mTokenClient;

	private List<Long> nearDownList;

	private List<MusicCategoryMeditor> meditorList;

	@SuppressLint("UseSparseArrays")
	public MusicListAdapter(Context context, TokenClient mTokenClient) {
		this.mContext = context;
		this.mTokenClient = mTokenClient;
		this.musicPlayer = new MusicPlayer(mContext);

		dataList = new ArrayList<MusicListForm>();
		downList = new HashMap<Long, Boolean>();
		downloadPoiList = new ArrayList<Long>();
		idList = new ArrayList<VideoEditResources>();
		nearDownList = new ArrayList<Long>();

		meditorList = new ArrayList<MusicCategoryMeditor>();
		loadedPages = new HashMap<Long, Integer>();
	}

	public void setData(List<MusicListForm> dataList) {
		this.dataList = dataList;
	}

	/**
	 * The setters only swap references. Existing meditors receive the new downList, idList and
	 * nearDownList when their row is bound again in getView.
	 */
	public void setDownList(Map<Long, Boolean> list) {
		downList = list;
	}

	public void setIdList(List<VideoEditResources> list) {
		idList = list;
	}

	public void setNearDownList(List<Long> list) {
		nearDownList = list;
	}

	/**
	 * Pauses only when something is playing, but stopPlayback runs in every case.
	 */
	public void releaseMusicPlayer() {
		if (musicPlayer.isPlaying()) {
			musicPlayer.pause();
		}
		musicPlayer.stopPlayback();
	}

	/**
	 * Takes the visible range of the vertical list and compares it with the row that owns
	 * playback.
	 */
	public void stopPlayer(int firstVisibleItem, int visibleItemCount) {
		int line = -1;
		if (musicPlayer != null) {
			line = musicPlayer.getCurLine();
		}

		// Stops playback when the playing row leaves the visible range. With first 3 and count 4,
		// rows 3 to 6 keep playing.
		if ((firstVisibleItem > line || firstVisibleItem + visibleItemCount <= line)) {
			if (musicPlayer.isPlaying()) {
				musicPlayer.pause();
				musicPlayer.stopPlayback();
			}
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated and looked up only for a fresh row. Recycled rows reuse the
		// ViewHolder stored in the tag.
		if (null == convertView) {
			ViewHolder holder = new ViewHolder();
			convertView = FontUtil.applyFontByInflate(mContext,
					R.layout.music_item_layout, null, false);
			holder.musicCategory = (TextView) convertView
					.findViewById(R.id.music_category);
			holder.musicNumber = (TextView) convertView
					.findViewById(R.id.music_number);
			holder.musicListView = (HListView) convertView
					.findViewById(R.id.music_list_listview);

			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.musicCategory.setText(dataList.get(position).getName());
		holder.musicNumber
				.setText(String.valueOf(dataList.get(position).getTotal()));

		// Bundles this row's category into the form the horizontal adapter consumes. It is built
		// anew on each bind.
		MusicResourceForm MusicForm = new MusicResourceForm();
		MusicForm.setCategoryId(dataList.get(position).getId());
		MusicForm.setCategoryName(dataList.get(position).getName());
		MusicForm.setMusicList(dataList.get(position).getMusicList());

		// A meditor is reused when meditorList already holds one at this index, which keeps its
		// appended pages. Otherwise a new one is created and added to the end of the list.
		if(meditorList.size()>position && meditorList.get(position) != null){
			MusicCategoryMeditor meditor = meditorList.get(position);
			meditor.setData(MusicForm);
			meditor.setDownList(downList);
			meditor.setIdList(idList);
			meditor.setNearDownList(nearDownList);
			holder.musicListView.setAdapter(meditor);
		}else{
			// Every meditor receives the same player and downloadPoiList, plus its own row
			// position.
			MusicCategoryMeditor meditor = new MusicCategoryMeditor(mContext,
					musicPlayer, position, downloadPoiList);
			meditor.setData(MusicForm);
			meditor.setDownList(downList);
			meditor.setIdList(idList);
			meditor.setNearDownList(nearDownList);
			holder.musicListView.setAdapter(meditor);
			meditorList.add(meditor);
		}

		// Each bind replaces the previous listener, so a recycled list view reacts only for the
		// row it now shows. position is captured for the callbacks below.
		holder.musicListView.setOnScrollListener(new AbsHListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsHListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsHListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				int curPosition = musicPlayer.getCurPosition();

				int line = musicPlayer.getCurLine();

				// Only the row that owns playback checks its horizontal range. With first 2 and
				// count 3, items 2 to 4 are visible, so a playing item 5 is stopped.
				if (position == line) {
					if ((firstVisibleItem > curPosition || firstVisibleItem
							+ visibleItemCount <= curPosition)) {
						if (musicPlayer.isPlaying()) {
							musicPlayer.pause();
							musicPlayer.stopPlayback();
						}
					}
				}
				

				// Paging fires only while this row holds fewer items than the category total and
				// the last visible item is at or past one before the end. With 20 loaded and 5 visible from
				// 14, 14 + 5 == 19 starts a request.
				if (totalItemCount < dataList.get(position).getTotal()) {
					if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
						if (!isLoaded) {
							if (nextMeditor == null) {
								nextMeditor = new MusicLoadNextMeditor();
								nextMeditor.OnCreate(mContext, mTokenClient);
							}
							// The listener is reset before each request, so the callbacks write
							// into the row that triggered the latest request.
							nextMeditor.setLoaderListener(new MusicLoadNextMeditor.LoaderMusicListener() {

								@Override
								public void loaderSuccess(List<MusicItemForm> musicList) {
									MusicCategoryMeditor meditor = meditorList.get(position);
									meditor.setMoreData(musicList);
									meditor.notifyDataSetChanged();
									// The page is recorded only after success, so returning to
									// this category later resumes after it.
									loadedPages.put((long) dataList.get(position).getId(), currentPage);
									isLoaded = false;
								}

								@Override
								public void loaderError(int errorType) {
									// Rolls back the page step, so the next attempt for the same
									// category asks for this page again.
									currentPage--;
									isLoaded = false;
								}
							});
							Log.e("loadeMusic", "firstVisibleItem = " + firstVisibleItem + " visibleItemCount = " + visibleItemCount + " totalItemCount = " + totalItemCount);
							// The first request for a category asks for page 2, and later requests
							// for the same category step up from there. Moving to another row's
							// category resumes after its last loaded page, or starts at 2.
							if (currentTypeId == dataList.get(position).getId()) {
								currentPage++;
							} else {
								Integer loadedPage = loadedPages.get((long) dataList.get(position).getId());
								currentPage = loadedPage == null ? 2 : loadedPage + 1;
							}
							nextMeditor.init(currentPage,
									dataList.get(position).getId());
							// Set right after init starts the request. Both callbacks clear it.
							isLoaded = true;
							currentTypeId = dataList.get(position).getId();
						}
					}
				}
			}
		});
		

		return convertView;
	}

	/**
	 * Caches the row's views in the convertView tag to avoid repeated lookups.
	 */
	class ViewHolder {
		public TextView musicCategory;
		public TextView musicNumber;
		public HListView musicListView;
	}

}
