/*
 * Hosts a three-tab manager screen (pasters, iMV, music) in a ViewPager whose tabs are fed by
 * fragments built once in init. The iMV and music lists are read from the database at startup,
 * handed to their fragments as arguments and trimmed in place as items are deleted. The action-bar
 * button toggles a shared edit state that shows select-all and delete controls, or starts paster
 * sorting on tab 0. Delete takes the current fragment's selection and runs a background task that
 * removes files and then updates or deletes provider rows. On back or home, any deletion is
 * reported to the caller through the activity result.
 */
package com.duanqu.qupai.ui.preference.manager;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.assetstore.AssetStoreComponent;
import com.duanqu.qupai.dao.bean.VideoEditResources;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.provider.ProviderUris;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PagerSlidingTabStripInvite;
import com.duanqu.qupai.widget.ParserSortTutorial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceAndMusicManagerActivity extends BaseActivity {

	private static final String TAG = "FaceAndMusicManagerActivity";

	/**
	 * Static, so it is shared by every instance; it is reset in onDestroy, on page scroll and when
	 * edit mode is left.
	 */
	public static boolean EDIT_STATE = false;

	public static final String GUIDE_OVERLAY_SORT="com.duanqu.qupai.overlay_first_sort";

	public static final String GUIDE_OVERLAY_SORT_ITEM ="com.duanqu.qupai.overlay_first_sort_item";

	/**
	 * Tab index: 0 pasters, 1 iMV, 2 music, matching the order of CONTENT and fragments; it is
	 * updated in onPageSelected.
	 */
	public int CurrentFrag = 0;

	/**
	 * Tab titles; the array length (3) is also the adapter's page count.
	 */
	private static final String[] CONTENT = new String[]{"动图", "iMV", "音乐"};

	private static final int [] COLOR_ID = new int[]{R.color.manager_tab_text_normal, R.color.text_highlight};

	private PagerSlidingTabStripInvite indicator;

	private ViewPager pager;
	private TextView selectBtn;
	private LinearLayout editLayout;
	private TextView saveBtn;
	ProviderUris _Uris;
	/**
	 * Set by the delete task once a non-empty selection was processed; back and home only set
	 * RESULT_OK when it is true.
	 */
	private boolean isDelRes;
	public boolean selectFlag;
	private TextView delBtn;
	private PasterManagerFragment faceFrag;
	private Fragment musicFrag;
	private Fragment iMVFrag;

	private List<Fragment> fragments = new ArrayList<Fragment>(2);
	DBHelper<VideoEditResources> dbhelper;
	/**
	 * The most recent selection passed to delete; it is returned as "delResIdList".
	 */
	private ArrayList<VideoEditResources> delList;
	/**
	 * The tutorial overlay is detached in onStop, so a guide never outlives the visible screen.
	 */
	private ParserSortTutorial _TipsTutorial = new ParserSortTutorial();;
	/**
	 * Both lists are shared with their fragments through the Serializable arguments and shrink
	 * with removeAll after a delete.
	 */
	List<VideoEditResources> imvList = new ArrayList<VideoEditResources>();
	List<VideoEditResources> musicList = new ArrayList<VideoEditResources>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AssetStoreComponent.get(this).inject(this);

		FontUtil.applyFontByContentView(this,R.layout.activity_face_music_manager);
		dbhelper = new DBHelper<VideoEditResources>(getApplicationContext());

		CurrentFrag = getIntent().getIntExtra("showCurrentFragment",0);

		initActionBar();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Shows the sort hint at most once per user id: only after token binding completes and only on
	 * tab 0. The flag is saved before the overlay is shown, so a later call finds it set and does
	 * nothing.
	 */
	private void showSortGuide(){
		TokenClient client = getTokenClient();
		if(client.isBindCompleted()) {
			if(CurrentFrag==0){
				boolean guideSort = false;
				AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext(), client.getUid());
				guideSort = sp.getBooleanConfigItem(this.GUIDE_OVERLAY_SORT, false);
				if (!guideSort) {
					guideSort = true;
					sp.saveConfigItem(this.GUIDE_OVERLAY_SORT, guideSort);
					_TipsTutorial.onAttachedToWindow(this, getString(R.string.click_for_paster_sort), R.layout.activity_main_filter_filterbar2, true,true);
				}
			}
		}
	}

	/**
	 * Same once-per-user rule as showSortGuide, with its own key; it runs when paster sorting
	 * starts.
	 */
	public void showSortItemGuide(){
		TokenClient client = getTokenClient();
		if(client.isBindCompleted()) {
			if(CurrentFrag==0){
				boolean guideSort = false;
				AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext(), client.getUid());
				guideSort = sp.getBooleanConfigItem(this.GUIDE_OVERLAY_SORT_ITEM, false);
				if (!guideSort) {
					guideSort = true;
					sp.saveConfigItem(this.GUIDE_OVERLAY_SORT_ITEM, guideSort);
					_TipsTutorial.onAttachedToWindow(this, getString(R.string.long_click_for_drag), R.layout.paster_item_guide1, false,true);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		_TipsTutorial.onDetachedFromWindow(this);
	}

	private void init() {

		editLayout = (LinearLayout)this.findViewById(R.id.manage_edit_lay);
		//全选
		selectBtn = (TextView)this.findViewById(R.id.select_btn);
		selectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between all selected and none for the current tab, and only when its
				// list has items; tab 0 has no select action.
				if(CurrentFrag == 2 && musicList.size() >0){
					if(!selectFlag){
						selectFlag = true;
						selectBtn.setText(R.string.select_all);
						((FaceAndMusicManagerFragment)musicFrag).isAllSelect(2, true);
					}else{
						selectFlag = false;
						selectBtn.setText(R.string.select);
						((FaceAndMusicManagerFragment)musicFrag).isAllSelect(2, false);
					}
				}else if(CurrentFrag == 1 && imvList.size() >0){
					if(!selectFlag){
						selectFlag = true;
						selectBtn.setText(R.string.select_all);
						((FaceAndMusicManagerFragment)iMVFrag).isAllSelect(1, true);
					}else{
						selectFlag = false;
						selectBtn.setText(R.string.select);
						((FaceAndMusicManagerFragment)iMVFrag).isAllSelect(1, false);
					}
				}else if(CurrentFrag == 0){


				}
			}
		});
		//删除
		delBtn = (TextView)this.findViewById(R.id.del_btn);
		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A null selection returns before any task is made. Removing the items from the
				// in-memory list first lets onPostExecute hand the shortened list back to the
				// fragment.
				if(CurrentFrag == 2){
					delList = ((FaceAndMusicManagerFragment)musicFrag).selectList(2);
					if (delList == null) {
						return;
					}
					musicList.removeAll(delList);
				}else if(CurrentFrag == 1){
					delList = ((FaceAndMusicManagerFragment)iMVFrag).selectList(1);
					if (delList == null) {
						return;
					}
					imvList.removeAll(delList);
				}

				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){

					// Selection and tab captured when this task is created.
					private final ArrayList<VideoEditResources> delList = FaceAndMusicManagerActivity.this.delList;
					private final int CurrentFrag = FaceAndMusicManagerActivity.this.CurrentFrag;

					@Override
					protected Boolean doInBackground(Void... params) {
						// delList is this task's copy of the selection taken on the UI thread, so a
						// later delete does not replace it.
						boolean delSuccess =  FileUtil.deleteSelectFiles(delList, FaceAndMusicManagerActivity.this);

						List<VideoEditResources> recommends = new ArrayList<VideoEditResources>();
						List<String> idList = new ArrayList<String>();
						List<String> iMVList = new ArrayList<String>();
						// Items with recommend 0 keep their row but are reset by update; other
						// items are deleted. On tab 1 the roles of the id lists change: for A
						// (recommend 0, id 5) and B (recommend 1, id 9), A gets recommend 4, "5"
						// goes to idList for the MUSIC delete and "9" goes to iMVList for the MV
						// delete.
						for (VideoEditResources srf : delList) {
							if(CurrentFrag == 1){
								if (srf.getRecommend() == 0) {
									srf.setDownloadTime(0);
									srf.setIsLocal(0);
									//为了清掉数据，不再显示
									srf.setRecommend(4);
									recommends.add(srf);
									idList.add(srf.getId()+"");
								} else {
									iMVList.add(srf.getId()+"");
								}
							}else if(CurrentFrag == 0){
								if (srf.getRecommend() == 0) {
									srf.setDownloadTime(0);
									srf.setIsLocal(0);
									recommends.add(srf);
								} else {
									idList.add(srf.getId()+"");
								}
							}else {
								if (srf.getRecommend() == 0) {
									srf.setDownloadTime(0);
									srf.setIsLocal(0);
									//为了清掉数据，不再显示
									srf.setRecommend(4);
									recommends.add(srf);
								} else {
									idList.add(srf.getId()+"");
								}
							}
						}

						if (delList.size() > 0) {
							isDelRes = true;
						}

						// 删除sqlite里的数据
						Uri uri = null;
						// Provider URI for the current tab; the updates and the deletes that
						// follow use it.
						if(CurrentFrag == 0){
							uri = _Uris.DIY;
						}else if(CurrentFrag == 1){
							uri = _Uris.MV;
						}else{
							uri = _Uris.MUSIC;
						}

						// Counts updates that touched at least one row; success below requires
						// every recommended item to hit a row.
						int successConut = 0;
						for (VideoEditResources srf : recommends) {
							ContentValues values = new ContentValues();
							List<String> selectionArgs = new ArrayList<String>();
							values.put("downloadTime", srf.getDownloadTime());
							values.put("isLocal", srf.getIsLocal());
							values.put("recommend", srf.getRecommend());

							// Selection arguments go in the order type, then id.
							selectionArgs.add(srf.getType() + "");

							selectionArgs.add(srf.getId() + "");

							int updateRes = getContentResolver().update(uri,
									values, "notify",
									selectionArgs.toArray(new String[2]));
							Log.d("UPDATE", "update : " + updateRes + " name : "
									+ srf.getName() + " recommend : "
									+ srf.getRecommend() + " type : "
									+ srf.getType() + " id : " + srf.getId());

							if (updateRes > 0) {
								successConut++;
							}
						}

						// On tab 1, when both deletes run, delRes keeps only the count from the MV
						// delete.
						int delRes = 0;
						if (CurrentFrag == 1) {
							// 当不在推荐列表的MV有对应不在推荐列表的MUSIC，则这个MUSIC需要删除//
							if (idList.size() > 0) {
								uri = _Uris.MUSIC;
								delRes = getContentResolver().delete(
										uri,
										"imv_music",
										idList.toArray(new String[idList.size()])

								);
							}
							if (iMVList.size() > 0) {
								uri = _Uris.MV;
								delRes = getContentResolver()
										.delete(uri,
												null,
												iMVList.toArray(new String[iMVList
														.size()])

										);
							}
						} else {
							if (idList.size() > 0) {
								delRes = getContentResolver()
										.delete(uri,
												null,
												idList.toArray(new String[idList
														.size()])

										);
							}
						}

						boolean isSuccess = false;
						// delRes starts at 0, so a tab with nothing to delete still passes when
						// all updates succeeded.
						if (delRes >= 0 && successConut == recommends.size()) {
							isSuccess = true;
						}
						// 当删除了MV或者Music，通知所有列表刷新数据//
						if (isDelRes) {
							if (CurrentFrag == 1) {
								if (idList.size() > 0 || iMVList.size() > 0) {
									getContentResolver().notifyChange(
											_Uris.MUSIC, null);
								}
								getContentResolver().notifyChange(_Uris.MV, null);
							} else if (CurrentFrag == 2) {
								getContentResolver().notifyChange(_Uris.MUSIC,
										null);
							}
						}
						// The task succeeds only when file deletion and the database work both
						// succeed.
						return delSuccess && isSuccess;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// On success the fragment gets the trimmed list, and an empty list leaves
						// edit mode. Select state is reset whatever the result.
						if(result){
							if (CurrentFrag == 2) {
								((FaceAndMusicManagerFragment) musicFrag).delMusicItem(musicList,2);
								if(musicList.size() ==0){
									setSaveButtonState();
								}
							} else if (CurrentFrag == 1) {
								((FaceAndMusicManagerFragment) iMVFrag).delMusicItem(imvList,1);
								if(imvList.size() ==0){
									setSaveButtonState();
								}
							}
							ToastUtil.showToast(FaceAndMusicManagerActivity.this, getResources().getText(R.string.delete_success).toString());
						}
						selectFlag = false;
						selectBtn.setText(R.string.select);
						super.onPostExecute(result);
					}

				};


				task.execute();
			}
		});


		// Music is resourceType 1 with isLocal 1, queried three times with recommend 0, 1, then 3.
		// Putting "recommend" again replaces the previous value, and each batch is appended in
		// order by downloadTime.
		Map<String,Object> where = new HashMap<String, Object>();
		where.put("resourceType", 1);
		where.put("recommend", 0);
		where.put("isLocal", 1);
		musicList.addAll(dbhelper.query(VideoEditResources.class,null,where,null,null,"downloadTime",null,null,false));

		where.put("recommend", 1);
		musicList.addAll(dbhelper.query(VideoEditResources.class,null,where,null,null,"downloadTime",null,null,false));

		where.put("recommend", 3);
		musicList.addAll(dbhelper.query(VideoEditResources.class,null,where,null,null,"downloadTime",null,null,false));

		where.clear();
		where.put("resourceType", 8);

		where.put("recommend", 0);
		where.put("isLocal", 1);
		where.put("recommend", 1);

		where.clear();
		where.put("resourceType", 7);

		where.put("recommend", 0);
		where.put("isLocal", 1);
		// iMV rows are resourceType 7 with isLocal 1, gathered in the same three recommend batches
		// as music.
		imvList.addAll(dbhelper.query(VideoEditResources.class,null,where,null,null,"downloadTime",null,null,false));

		where.put("recommend", 1);
		imvList.addAll(dbhelper.query(VideoEditResources.class,null,where,null,null,"downloadTime",null,null,false));

		where.put("recommend", 3);
		imvList.addAll(dbhelper.query(VideoEditResources.class,null,where,null,null,"downloadTime",null,null,false));
		
		faceFrag = PasterManagerFragment .newInstance();
		iMVFrag = new FaceAndMusicManagerFragment();
		Bundle iMVBundle = new Bundle();
		iMVBundle.putInt("requestType", 1);
		iMVBundle.putSerializable("faceAndMusicList", (Serializable) imvList);
		iMVFrag.setArguments(iMVBundle);

		musicFrag = new FaceAndMusicManagerFragment();
		Bundle musicBundle = new Bundle();
		musicBundle.putInt("requestType", 2);
		musicBundle.putSerializable("faceAndMusicList", (Serializable) musicList);
		musicFrag.setArguments(musicBundle);

		// Insertion order must match CONTENT and the CurrentFrag indices, because the adapter
		// returns fragments by position.
		fragments.add(faceFrag);
		fragments.add(iMVFrag);
		fragments.add(musicFrag);

		pager = (ViewPager)findViewById(R.id.face_and_music_pager);
		// A limit of 3 with three pages keeps every page's fragment created, so the stored
		// fragment references can be called from any tab.
		pager.setOffscreenPageLimit(3);

		PagerAdapter  adapter = new FaceAndMusicAdapter(getSupportFragmentManager());

		pager.setAdapter(adapter);

		indicator =(PagerSlidingTabStripInvite)findViewById(R.id.face_and_music_indicator);
		indicator.setShouldExpand(true);
		indicator.setAllCaps(false);
		indicator.setTextSize(DataUtils.sp2px(FaceAndMusicManagerActivity.this, 16));
		indicator.setTextColor(getResources().getColor(R.color.manager_tab_indicator_text));
		indicator.setViewPager(pager);
		// Called after setViewPager, so the indicator follows the page chosen from the intent
		// extra.
		pager.setCurrentItem(CurrentFrag);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Any change in scroll state while editing leaves edit mode for the tab in
				// CurrentFrag at that moment, which is the tab being left, because onPageSelected
				// has not yet run.
				if(EDIT_STATE){
					saveBtn.setText(R.string.edit);
					EDIT_STATE = false;
					selectFlag = false;
					selectBtn.setText(R.string.select);
					editLayout.setVisibility(View.GONE);
					if(CurrentFrag == 2 && musicList.size() >0){
						((FaceAndMusicManagerFragment)musicFrag).switchToStopSelect(2);
					}else if(CurrentFrag == 1 && imvList.size() >0){
						((FaceAndMusicManagerFragment)iMVFrag).switchToStopSelect(1);
					}else if(CurrentFrag == 0){
						faceFrag.endPasterCategorySort();

						saveBtn.setText(getResources().getString(R.string.order));
					}
				}else{
					// Outside edit mode, the button label is matched to the tab, and tab 0 may
					// show its one-time sort hint.
					if(CurrentFrag == 0){

						saveBtn.setText(getResources().getString(R.string.order));
						showSortGuide();
					}else{

						saveBtn.setText(getResources().getString(R.string.edit));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				CurrentFrag = position;
			}});
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		EDIT_STATE = false;
	}

	@Override
	public void onBackPressed() {
		// The result is set before finish so the caller receives the deleted list; without a
		// deletion no result is set.
		if (isDelRes) {
			Intent in = new Intent();
			in.putExtra("delResIdList", delList);
			setResult(RESULT_OK, in);
		}

		finish();
		super.onBackPressed();
	}

	private void initActionBar() {

			ActionBar mActionBar = getActionBar();

			// 开启返回键
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayUseLogoEnabled(true);

			mActionBar.setTitle(R.string.download);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		// saveBtn only exists after the menu is inflated, and the listeners that change its text
		// rely on it being set here.
		getMenuInflater().inflate(R.menu.store_home_menu, menu);
		MenuItem actionpost = menu.findItem(R.id.action_post);
		LinearLayout actionPost = (LinearLayout) actionpost.getActionView();
		saveBtn = (TextView)actionPost.findViewById(R.id.save_btn);

		if(CurrentFrag==0){
			// Tab 0 labels the button for ordering; the other tabs label it for editing.
			saveBtn.setText(R.string.order);
		}else if(CurrentFrag==2){
			saveBtn.setText(R.string.edit);
		}else{
			saveBtn.setText(R.string.edit);
		}
		saveBtn.setOnClickListener(saveBtnListener);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isBackSuccess;
		if(item.getItemId()==android.R.id.home) {
			// Home follows the same result rule as back, then finishes directly and consumes the
			// item.
			if (isDelRes) {
				Intent in = new Intent();
				in.putExtra("delResIdList", delList);
				setResult(RESULT_OK, in);
			}

			finish();
			isBackSuccess = true;
		}else{
			isBackSuccess = super.onOptionsItemSelected(item);
		}
		return isBackSuccess;
	}

	/**
	 * 顶部右侧的EDIT按钮监听器
	 */
	private View.OnClickListener saveBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first click enters edit mode. Tabs 1 and 2 with items show the delete bar, tab 0
			// starts paster sorting with its hint, and a tab with an empty list shows the bar with
			// delete disabled.
			if(!EDIT_STATE){
				saveBtn.setText(R.string.btn_cancel);
				EDIT_STATE = true ;
				if(CurrentFrag == 2 && musicList.size() >0){
					editLayout.setVisibility(View.VISIBLE);
					delBtn.setEnabled(true);
				}else if(CurrentFrag == 1 && imvList.size() >0){
					editLayout.setVisibility(View.VISIBLE);
					delBtn.setEnabled(true);
				}else if(CurrentFrag == 0){
					UmengTrackingAgent.getInstance(getApplicationContext()).sendEvent("gif_manageorder_button");
					saveBtn.setText(R.string.done);
					faceFrag.startPasterCategorySort();
					showSortItemGuide();
				}else{
					editLayout.setVisibility(View.VISIBLE);
					delBtn.setEnabled(false);
				}
			}else{
				// The second click leaves edit mode and tells the current fragment to stop
				// selecting or sorting.
				setSaveButtonState();
				if(CurrentFrag == 2 && musicList.size() >0){
					((FaceAndMusicManagerFragment)musicFrag).switchToStopSelect(2);
				}else if(CurrentFrag == 1 && imvList.size() >0){
					((FaceAndMusicManagerFragment)iMVFrag).switchToStopSelect(1);
				}else if(CurrentFrag == 0){
					faceFrag.endPasterCategorySort();
					saveBtn.setText(R.string.order);
				}
			}
		}
	};
	/**
	 * Puts the shared edit and select state and their controls back to the non-edit state in one
	 * place, so the delete flow and the action-bar toggle agree.
	 */
	private void setSaveButtonState(){
		saveBtn.setText(R.string.edit);
		EDIT_STATE = false;
		selectFlag = false;
		selectBtn.setText(R.string.select);
		editLayout.setVisibility(View.GONE);
	}

	@Override
	public void bindComplete() {
		// Runs when token binding finishes, so the sort hint can appear even if the user has not
		// swiped yet.
		showSortGuide();
	}

	/**
	 * Serves the prebuilt fragments instead of creating new ones, so the activity's fields and the
	 * pages are the same objects.
	 */
	class FaceAndMusicAdapter extends FragmentPagerAdapter {

		public FaceAndMusicAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return fragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

	}

}
