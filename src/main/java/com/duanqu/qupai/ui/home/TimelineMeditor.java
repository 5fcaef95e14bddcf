package com.duanqu.qupai.ui.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duanqu.qupai.DraftsActivity;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.HomeForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.HomeLoader;
import com.duanqu.qupai.dao.http.loader.LoaderFactory;
import com.duanqu.qupai.dao.upload.UploadService;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.AndroidDeviceManager;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshBase.Mode;
import com.duanqu.qupai.widget.PullToRefreshBase.OnRefreshListener2;
import com.duanqu.qupai.widget.PullToRefreshListView;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.duanqu.qupai.widget.TipsTutorial;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TimelineMeditor implements LoadListenner {

	private HttpLoader loader;
	private int mShowIndex = 1;
	/**
	 * 接收tab对用户可见的通知
	 */
	private boolean isVisibleToUser;

	private TokenClient tokenClient;
	
	private List<Object> mItemList = new ArrayList<Object>();
	private PullToRefreshListView mPullToRefreshListView;
	private PullToRefreshScrollView mNoDataView = null;
	private FrameLayout mWaitingBar;
	private Context context;
	private View root;
	private LikeModel mLikeModel;
	private VideoAdapter adapter;	
	private AutoPlayController autoPlayController= new AutoPlayController();
	private SinaBindEntry sinaBind;
	private UploadService uploadService;
	private ExpandShareMenu shareMenu;
	private View alreadyAddAll;
	private TipsTutorial _TipsTutorial = new TipsTutorial();
	private boolean hasData = false;
	private boolean isResTipShow = false;
	private String resTipText;
	private long resVersion;
	private boolean onStop;
	private boolean isUnlock;
	MyDialogFragment dialog;
	View header;
	private boolean isShowGuide;
	
	private View mGuideLayout;
	private LinearLayout mVideoLayout ;
	private LinearLayout mRecordLayout;
	private LinearLayout mGuideText;
	private Button mImportBtn;
	private FrameLayout mImportLayout;
	private ImageView mGuideImg;
	private int mScreenWidth ;
	private int mScreenHeight;
	private Activity mActivity;
	
	private Object mFirstData;
	
	public void onCreateView(View v, TokenClient tokenClient, LikeModel likeModel, SinaBindEntry sinaBind,Handler mHandler) {
		root = v;
		context = v.getContext();
		initGuideView();
		mLikeModel = likeModel;
		this.sinaBind = sinaBind;
		shareMenu = new ExpandShareMenu(v.getContext(),(ViewGroup) v);
		uploadService = ((QupaiActivity)v.getContext()).getUploadService();
		uploadService.setUploaderListener(getUploadListener());
		QupaiApplication.setWifiUpload(context, wifiChangeListener);
		this.tokenClient = tokenClient;
		mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.channelSingleListView);
		// Pulling stays disabled until data or the guide switches the mode to BOTH. The refresh
		// callbacks below assume the loader exists.
		mPullToRefreshListView.setMode(Mode.DISABLED);
		mPullToRefreshListView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				UmengTrackingAgent.getInstance(context).sendEvent("nav_home_refresh");
				loader.loadData(DataLoader.LoadType.UP);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loader.loadData(DataLoader.LoadType.NEXT);
			}
		});
		
		mWaitingBar = (FrameLayout)v.findViewById(R.id.waitingBar);
		mNoDataView = (PullToRefreshScrollView)FontUtil.applyFontByInflate(v.getContext(), R.layout.no_data_refresh_layout, null, false);
		OnRefreshListener2<ScrollView> listener = new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// A pull on the no-data view retries a full reload.
				onError();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		};
		mNoDataView.setOnRefreshListener(listener);
		mNoDataView.setMode(Mode.DISABLED);
		mNoDataView.setVisibility(View.GONE);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER_HORIZONTAL);
		((FrameLayout)v).addView(mNoDataView,layoutParams);

		alreadyAddAll = FontUtil.applyFontByInflate(v.getContext(),R.layout.list_footer, null, false);
		ListView listView = mPullToRefreshListView.getRefreshableView();
	    adapter = new VideoAdapter(commentAdapterHelper,autoPlayController,((QupaiActivity)v.getContext()).getUploadService(),tokenClient,mLikeModel,sinaBind,mHandler);
	    listView.setAdapter(adapter);
		// The binding goes through the application context. Every unbind of contactsConn must use
		// that same context.
		context.getApplicationContext().bindService(new Intent(v.getContext(), SyncContacts.class), contactsConn, Context.BIND_AUTO_CREATE);
	}

	
	private void getWindowMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}
	public void setActivity(Activity a){
		mActivity = a;
	}

	private void initGuideView(){
		mGuideLayout = root.findViewById(R.id.homepage_on_video_guide_layout);
		mVideoLayout = (LinearLayout) mGuideLayout.findViewById(R.id.guide_video_layout);
		mRecordLayout = (LinearLayout)mGuideLayout.findViewById(R.id.guide_record_layout);
		mGuideImg = (ImageView)mGuideLayout.findViewById(R.id.guide_introduce_image);
		mImportLayout = (FrameLayout)mGuideLayout.findViewById(R.id.btn_guide_video_layout);
		mImportBtn = (Button)mGuideLayout.findViewById(R.id.btn_guide_video);
		mGuideText = (LinearLayout)mGuideLayout.findViewById(R.id.tv_guide_video_link_layout);//点击观看引导视频
		mImportLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DraftsActivity.launch(mActivity);
			}
		});
		mImportBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DraftsActivity.launch(mActivity);
			}
		});
		mGuideText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				platGuideVideo();
			}
		});
		mGuideImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				platGuideVideo();
			}
		});
	}
	private void platGuideVideo(){//播放引导视频
		getWindowMetrics();
		String betaPath = FileUtil.getDEFAULT_GUIDE_PATH(context) + java.io.File.separator + "guide/";
		File guideDir = new File(betaPath);
		File[] fl = guideDir.listFiles();
		// The exists check must stay first. The short-circuit keeps fl, which is null for a
		// missing directory, from being read. Fewer than two entries also triggers a fresh copy of
		// the guide assets.
		if(!guideDir.exists() || fl.length < 2){
			 //引导视频未拷贝时先拷贝
			FileUtil.copyDirectiory(context, "guide", betaPath);
		}
		Uri uri;
		// Both pixel dimensions must reach 720 x 1280 to get the full-size clip. Any smaller
		// display gets the 480 file.
		if(mScreenWidth >= 720 && mScreenHeight >= 1280){
			uri = Uri.parse("file://"+betaPath+"home_guide.mp4");
		}else{
			uri = Uri.parse("file://"+betaPath+"home_guide_480.mp4");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = "video/mp4";
		intent.setDataAndType(uri, type);
		context.startActivity(intent);
	}
	public TipsTutorial getTutorial(){
		return this._TipsTutorial;
	}
	public void setGuideView() {
		// Leaving the guide shows the list again and enables pulling in both directions.
		if(mGuideLayout.getVisibility() == View.VISIBLE){
			mGuideLayout.setVisibility(View.GONE);
			if(mPullToRefreshListView.getVisibility() == View.GONE){
				mPullToRefreshListView.setVisibility(View.VISIBLE);
			}
			mPullToRefreshListView.setMode(Mode.BOTH);
			mPullToRefreshListView.onRefreshComplete();
		}
	}
	
	public void setResTipView(long resVersion, String resTipText) {
		this.resVersion = resVersion;
		this.resTipText = resTipText;
		isResTipShow = true;
		showResTipView();
	}
	
	private void showResTipView() {
		// The tip needs both a tip request and loaded data, in either order. Both flags are reset,
		// so each setResTipView call shows the tip at most once, and the shown version is stored.
		if(hasData && isResTipShow) {
			isResTipShow = false;
			hasData = false;
			_TipsTutorial.onAttachedToWindow(context,resTipText);
			AppGlobalSetting sp = new AppGlobalSetting(context);
			sp.saveGlobalConfigItem(AppConfig.PREF_RES_TIPS_VERSION_KEY, resVersion);
		}
	}
	private void showError(int rsid) {
		mNoDataView.onRefreshComplete();
		mNoDataView.setMode(Mode.PULL_FROM_START);
		mNoDataView.setVisibility(View.VISIBLE);
		((TextView)mNoDataView.findViewById(R.id.no_data_tv)).setText(rsid);
	}

	private void showWaiting() {
		mWaitingBar.setVisibility(View.VISIBLE);
		mNoDataView.setVisibility(View.GONE);
		mWaitingBar.bringToFront();
	}
	
	public void cancelWaiting() {
		mWaitingBar.setVisibility(View.GONE);
		mNoDataView.onRefreshComplete();
		mNoDataView.setVisibility(View.GONE);
		mNoDataView.setMode(Mode.DISABLED);
		mPullToRefreshListView.getRefreshableView().bringToFront();
	}
	
	public UploadService.UploadServiceListener getUploadListener() {
		return uploadListener;
	}
	private final AndroidDeviceManager.WifiNetChangeUpload wifiChangeListener = new AndroidDeviceManager.WifiNetChangeUpload() {
		
		@Override
		public void onWifiNetChangedUpload() {
			// A switch to wifi resumes the queued uploads.
			uploadService.uploadToBeList();
		}
	};
	
	private final UploadService.UploadServiceListener uploadListener =new UploadService.UploadServiceListener() {
		
		@Override
		public void onUploadStart(SubstanceForm substance) {
			cancelWaiting();
			int size = mItemList.size();
			Log.d("UPLOAD","onUploadStart_列表大小："+size);
			if(size == 0) {
				mItemList.add(0,substance);
				adapter.notifyDataSetChanged();
			} else {
				int position = getUploadPosition(substance);
				if(position >= 0) {
					mItemList.remove(position);
					mItemList.add(position,substance);
					adapter.notifyDataSetChanged();
				} else {
					// Element 0 is cast to SubstanceForm, so this relies on the list holding only
					// SubstanceForm items. A blurred item at the head must stay first, so a new
					// upload goes in just below it.
					SubstanceForm form = (SubstanceForm) mItemList.get(0);
					if(form.isVague()) {
						mItemList.add(1,substance);
					} else {
						mItemList.add(0,substance);
					}
					adapter.notifyDataSetChanged();
					setSelectImmediate(0,false);
				}
			}
		}

		@Override
		public void onUploadFailed(SubstanceForm substance) {
			int size = mItemList.size();
			Log.d("UPLOAD","onUploadFailed_列表大小："+size);
			int upload = substance.getUpload();
			if(size == 0) {
				// An upload value of 4 drops the item from the list. Any other failure keeps or
				// re-adds it at its old index.
				if(upload != 4) {
					mItemList.add(0,substance);
					adapter.notifyDataSetChanged();
				}
			} else {
				int position = getUploadPosition(substance);
				if(position >= 0) {
					mItemList.remove(position);
					if(upload != 4) {
						mItemList.add(position,substance);
					}
					adapter.notifyDataSetChanged();
					setSelectImmediate(position,false);
				}
			}
		}

		@Override
		public void onUploadCompleted(SubstanceForm substance) {
			int size = mItemList.size();
			Log.d("UPLOAD","onUploadCompleted_列表大小："+size);
		  if(size != 0){
				int position = getUploadPosition(substance);
				if(position >= 0) {
					// The completed form replaces the placeholder at the same index and takes over
					// its upload key.
					SubstanceForm form = (SubstanceForm) mItemList.remove(position);
					substance.setUploadKey(form.getUploadKey());
					mItemList.add(position,substance);
					adapter.notifyDataSetChanged();
					// When the head row is the blurred item, the finished upload is scrolled to 19
					// dp above the top edge instead of aligned to it.
					SubstanceForm f = (SubstanceForm) mItemList.get(0);
					if(f.isVague()) {
						setSelectImmediate(position, -DensityUtil.dip2px(19));
					} else {
						setSelectImmediate(position,false);
					}
					setReleaseGuide(substance);
					shareMenu.setData(substance);
					shareMenu.expand();
					autoPlayController.setHalfScreenListener(new AutoPlayController.OnHalfScreenFling() {
						@Override
						public void onHalfScreenFling() {
							if(shareMenu.isExpand()) {
								UmengTrackingAgent.getInstance(context).sendEvent("share_close_auto");
								shareMenu.finish();
								autoPlayController.setHalfScreenListener(null);
							}
						}
					});
				}
				autoPlayController.clearFisrtPlayFlag();
				((QupaiActivity)context).mLikeModel.setReleased(true);
			}
		}
		
		// Matching uses SubstanceForm.equals against each item. Returns -1 when no item matches.
		private int getUploadPosition(SubstanceForm form) {
			int length = mItemList.size();
			int position = -1;
			for(int i = 0; i < length; i++) {
				Object obj = mItemList.get(i);
				if(form.equals(obj)) {
					position = i;
					break;
				}
			}
			
			return position;
		}
	};
	/**
	 * The WeChat guide dialog follows tab visibility as well as the start and stop state.
	 */
	public void onUserVisibleHint(boolean isVisibleToUser) {
		autoPlayController.setIsVisibleToUser(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		isShowGuide = isVisibleToUser;
		if(isVisibleToUser){
			resumePlay();
			Log.w("AUTOPLAY","当hometab可见时回复正在播放的视频.");
		}else{
			Log.w("AUTOPLAY","当hometab不可见时停止正在播放的视频.");
			stopPlay();
		}
	}
	
	private final CommonAdapterHelper commentAdapterHelper = new CommonAdapterHelper() {

		@Override
		public void notifyChange() {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void deleteItem(Object item) {
			
		}

		@Override
		public int deleteItem(int position){
			if(mItemList != null && mItemList.size() > position && adapter != null){
				SubstanceForm form = (SubstanceForm) mItemList.remove(position);
				// This passes the item count before removal (size after removal plus one) and
				// position plus one. Deleting index 2 of 5 items gives (5, 3).
				autoPlayController.resetPlayPositionWhenDelete(mItemList.size()+1, position+1);
				uploadService.removeUploadForm(form);
				uploadService.cancel();
				adapter.notifyDataSetChanged();
				if(shareMenu.isExpand()) {
					shareMenu.finish();
				}
			}
			// Always returns 0, whether or not anything was removed. An index at or past the end
			// is ignored.
			return 0;
		}

		@Override
		public Object getItemList() {
			return mItemList;
		}
	};
	
	public void handlerBackFromDetailPage(Intent intent){
		int position = intent.getIntExtra("EXTRA_POSITION", -1);
		if(position >= 0){
			boolean isDelete = intent.getBooleanExtra("IS_DELETE", false);
			List<Object> list = mItemList;
			if(list != null && list.size() != 0){
				if(position < list.size()){
					SubstanceForm form = (SubstanceForm) intent.getSerializableExtra("EXTRA_SOURCE");
					// Deletion goes through the helper, which also removes the form from the
					// upload service and cancels uploading.
					if(isDelete)
						commentAdapterHelper.deleteItem(position);
					else{
						list.remove(position);
						list.add(position,form);
					}
					commentAdapterHelper.notifyChange();
				}
			}
		}
	}
	
	
	public void onResume() {
		if(autoPlayController != null) {
			autoPlayController.onReume();
		}
		if(isVisibleToUser){
			Log.w("AUTOPLAY","当onResume时回复正在播放的视频.");
			resumePlay();
		}
	}

	public void onPause() {
		if(autoPlayController != null) {
			autoPlayController.onPause();
		}
		Log.w("AUTOPLAY","当onPause时停止正在播放的视频.");
		stopPlay();
	}
	
	public void onStart() {
		isShowGuide = true;
		//从off状态返回页面
		if(onStop) {
			onStop = false;
			context.getApplicationContext().bindService(new Intent(context, SyncContacts.class), updateUnlockConn, Context.BIND_AUTO_CREATE);
		}
	}

	public void onStop() {
		isShowGuide = false;
		onStop = true;
		_TipsTutorial.onDetachedFromWindow(context);
		if(loader != null){
			loader.cancel();
		}
	}

	/**
	 * Detaches the upload and wifi callbacks so they stop touching this object's views after
	 * destroy.
	 */
	public void onDestroy() {
		uploadService.setUploaderListener(null);
		QupaiApplication.setWifiUpload(context,null);
	}

	/**
	 * 停止播放
	 * 1.当viewpager选择其他tab时
	 * 2.当APP退到后台时
	 */
	public void stopPlay() {
		if(autoPlayController != null)
			autoPlayController.stopAllPlay();
	}

	public void resumePlay() {
		if(autoPlayController != null){
			autoPlayController.resumePlay();
		} 
	}

	public void flushNewData() {
		// Does nothing until the first load has created the loader.
		if(tokenClient.getTokenManager() == null || loader == null) {
			return ;
		}
		if(mGuideLayout.getVisibility() == View.VISIBLE){
			mGuideLayout.setVisibility(View.GONE);
		}
		setSelectImmediate(0, true);
		loader.loadData(DataLoader.LoadType.UP);
	}

	/**
	 * If the token manager is not ready, initialization and loading wait for its callback. The
	 * auto-play controller is set up only once, with the current user's uid.
	 */
	private void firstLoadData(BaseActivity activity) {
		if (tokenClient.getTokenManager() == null) {
			activity.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
				public void onTokenManagerAvailable() {
					if(!autoPlayController.isInit()){
						autoPlayController.setInit(context.getApplicationContext(), tokenClient.getTokenManager().getUserForm().getUid(), mShowIndex, (ListView) mPullToRefreshListView.getRefreshableView(),autoPlayHelper);
					}
					loadData();
				}
			});
		} else {
			if(!autoPlayController.isInit()){
				autoPlayController.setInit(context.getApplicationContext(), tokenClient.getTokenManager().getUserForm().getUid(), mShowIndex, (ListView) mPullToRefreshListView.getRefreshableView(),autoPlayHelper);
			}
			loadData();
		}
	}

	final private AutoPlayController.AutoPlayListViewHelper autoPlayHelper = new AutoPlayController.AutoPlayListViewHelper(){

		@Override
		public void resumeGetImage() {
			ImageLoader.getInstance().resume();
		}

		@Override
		public void pauseGetImage() {
			ImageLoader.getInstance().pause();
		}

		@Override
		public void autoPlay(int position) {
			if(position >= 0){
				SubstanceForm form = (SubstanceForm) adapter.getItem(position);
				if(form != null && autoPlayController != null){
					autoPlayController.moveToScreen(position);
					Log.d("AUTOPLAY","----------movetoscreen parent------------"+position);
				}
			}
		}

	};

	/**
	 * The loader and the waiting bar are created only on the first call. isUnlock is read at call
	 * time and is the only load parameter.
	 */
	public void loadData() {
		if(loader == null){
			loader = creatLoader();
			showWaiting();
		}
		List<Object> params = new ArrayList<Object>();
		params.add(isUnlock);
		loader.init(this,null,params);
		loader.loadData(DataLoader.LoadType.RELOAD);
	}

	
	@Override
	public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
		if(data != null){
			int size = ((HomeForm)data).getList().size();
			List<ContentSubmit> releasedcontentformlist = uploadService.getReleasedcontentformlist();
			// Locally released uploads count as content, so they keep the list visible even when
			// the server page is empty.
			int releaseSize = releasedcontentformlist.size();
			AppGlobalSetting sp = new AppGlobalSetting(context);
			boolean hasVideo = sp.getBooleanGlobalItem("Qupai_has_video_exist_in_storage_pref", false);
			// With no server items and no pending released uploads, the guide replaces the list.
			// The stored preference chooses between the import panel and the record panel.
			if(size == 0 && releaseSize == 0){
				cancelWaiting();
				mFirstData = data;
				mGuideLayout.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
				if(hasVideo){
					sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref",true);
					mVideoLayout.setVisibility(View.VISIBLE);
				}else{
					sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
					mRecordLayout.setVisibility(View.VISIBLE);
				}
			}else{
				if(mPullToRefreshListView.getVisibility() == View.GONE){
					mPullToRefreshListView.setVisibility(View.VISIBLE);
				}
				hasData = true;
				showResTipView();
				// Having content clears the flag that means the user has a stored video but none
				// listed.
				sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
				handleData(data,operation);
			}
		}
	}

	@Override
	public void onLoadError(int errorCode, Object data, DataLoader.LoadType operation) {
		handleError(errorCode,data,operation);
	}

	protected void handleError(int errorCode, Object data, DataLoader.LoadType operation) {
		cancelWaiting();
		if (operation == DataLoader.LoadType.RELOAD) {
			if(dialog != null) {
				dialog.dismiss();
			}
			// Error 40012 shows the "no data" text; any other code asks the user to retry. The
			// no-data view then allows pull-to-retry.
			showError(errorCode == 40012?R.string.no_data:R.string.fetch_failed_retry);
		} else if(operation == DataLoader.LoadType.UP || operation == DataLoader.LoadType.NEXT) {
			mPullToRefreshListView.onRefreshComplete();
			// Error 40054 on a page request adds the "all loaded" footer and disables pull-up. A
			// later successful UP load removes the footer and re-enables both directions.
			if(errorCode == 40054) {
				mPullToRefreshListView.getRefreshableView().addFooterView(alreadyAddAll);
				mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}
	}

	protected void handleData(Object data, DataLoader.LoadType operation) {
		cancelWaiting();
		if (operation == DataLoader.LoadType.RELOAD) {
			mPullToRefreshListView.setMode(Mode.BOTH);
			HomeForm homeForm = (HomeForm) data;
			firstEnterHomeData(homeForm);
		} else if (operation == DataLoader.LoadType.NEXT) {
			mPullToRefreshListView.onRefreshComplete();
			HomeForm homeForm = (HomeForm) data;
			nextHomeData(homeForm);
		} else if (operation == DataLoader.LoadType.UP) {
			mPullToRefreshListView.setMode(Mode.BOTH);
			mPullToRefreshListView.onRefreshComplete();
			mPullToRefreshListView.getRefreshableView().removeFooterView(alreadyAddAll);
			HomeForm homeForm = (HomeForm) data;
			upHomeData(homeForm);
		}
	}
	private void nextHomeData(HomeForm homeForm) {
		mItemList.addAll(homeForm.getList());
		adapter.notifyDataSetChanged();
	}
	private void upHomeData(HomeForm form) {
		SubstanceForm noTitle = null;
		stopPlay();
		boolean unlock = form.isUnlock();
		if(unlock) {
			if(header != null) {
				mPullToRefreshListView.getRefreshableView().removeHeaderView(header);			
			}
		} else {
			if(header != null) {
				mPullToRefreshListView.getRefreshableView().removeHeaderView(header);			
			}
			int hideCount = form.getHideCount();
			// The blurred head item is used only when items are hidden and the page has at least
			// one entry. It is removed from the page so it is not listed twice. Otherwise the
			// phonebook header is shown.
			if(hideCount > 0 && form.getList().size() > 0) {
				noTitle = (SubstanceForm) form.getList().remove(0);
				noTitle.setVague(true);
				adapter.setHideCount(hideCount);
				adapter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("CONTACT"," 弹出对话框 ");
						dialog = MyDialogFragment.newInstance(-1, -1, true, false);
						dialog.show(((QupaiActivity)v.getContext()).getSupportFragmentManager(), "CONTACT_DIALOG");
						context.getApplicationContext().bindService(new Intent(v.getContext(), SyncContacts.class), contactsConn, Context.BIND_AUTO_CREATE);
					}
				});
			} else {
				header = View.inflate(context, R.layout.row_noupload_phonebook_nofriends,null);
				TextView text = (TextView) header.findViewById(R.id.no_data_button);
				text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("CONTACT"," 弹出对话框 ");
						v.setEnabled(false);
						dialog = MyDialogFragment.newInstance(-1, -1, true, false);
						dialog.show(((QupaiActivity)v.getContext()).getSupportFragmentManager(), "CONTACT_DIALOG");
						context.getApplicationContext().bindService(new Intent(v.getContext(), SyncContacts.class), contactsConn, Context.BIND_AUTO_CREATE);
					}
				});
				mPullToRefreshListView.getRefreshableView().addHeaderView(header);
			}
		}
		// The list is rebuilt in a fixed order: blurred head item, then locally released uploads,
		// then server items. The upload callbacks depend on the blurred item being at index 0.
		mItemList.clear();
		if(noTitle != null) {
			mItemList.add(noTitle);
		}
		addUploadContent();
		mItemList.addAll(form.getList());
		// After a refresh, auto-play starts from the new first row.
		autoPlayController.clearFisrtPlayFlag();
		
		if(mItemList.size() == 0) {
			showError(R.string.no_content);
		}
		adapter.notifyDataSetChanged();
		((QupaiActivity)context).getNotice().setHomePageNum(0);
	}
	
	private void firstEnterHomeData(HomeForm form) {
		if(dialog != null) {
			dialog.dismiss();
		}
		if(header != null) {
			mPullToRefreshListView.getRefreshableView().removeHeaderView(header);			
		}
		boolean unlock = form.isUnlock();
		SubstanceForm noTitle = null;
		if(!unlock){
			int hideCount = form.getHideCount();
			if(hideCount > 0 && form.getList().size() > 0) {
				noTitle = (SubstanceForm) form.getList().remove(0);
				noTitle.setVague(true);
				adapter.setHideCount(hideCount);
				adapter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("CONTACT"," 弹出对话框 ");
						v.setEnabled(false);
						dialog = MyDialogFragment.newInstance(-1, -1, true, false);
						dialog.show(((QupaiActivity)v.getContext()).getSupportFragmentManager(), "CONTACT_DIALOG");
						context.getApplicationContext().bindService(new Intent(v.getContext(), SyncContacts.class), contactsConn, Context.BIND_AUTO_CREATE);
					}
				});
				if(header != null) {
					mPullToRefreshListView.getRefreshableView().removeHeaderView(header);				
				}
			} else {
				header = FontUtil.applyFontByInflate(context, R.layout.row_noupload_phonebook_nofriends, null, false);
				TextView text = (TextView) header.findViewById(R.id.no_data_button);
				text.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("CONTACT"," 弹出对话框 ");
						v.setEnabled(false);
						dialog = MyDialogFragment.newInstance(-1, -1, true, false);
						dialog.show(((QupaiActivity)v.getContext()).getSupportFragmentManager(), "CONTACT_DIALOG");
						context.getApplicationContext().bindService(new Intent(v.getContext(), SyncContacts.class), contactsConn, Context.BIND_AUTO_CREATE);
					}
				});
				mPullToRefreshListView.getRefreshableView().addHeaderView(header);
			}
		} else {
			if(header != null) {
				mPullToRefreshListView.getRefreshableView().removeHeaderView(header);				
			}
		}
		mItemList.clear();
		if(noTitle != null) {
			mItemList.add(noTitle);
		}
		addUploadContent();
		mItemList.addAll(form.getList());
		// Unlike upHomeData, an empty result here skips the adapter notification and shows the
		// error view.
		if(mItemList.size() == 0) {
			showError(R.string.no_content);
		} else {
			adapter.notifyDataSetChanged();
		}
		QupaiApplication.getMessageLooperSender(context).getMessageNotice((Activity)context).setHomePageNum(0);
	}

	private void addUploadContent(){

		List<ContentSubmit> releasedcontentformlist = uploadService.getReleasedcontentformlist();
		if(releasedcontentformlist.size()>0)
			for (ContentSubmit cs:releasedcontentformlist) {
				SubstanceForm sf=cs.asSubstance();
				mItemList.add(sf);
			}
	}
	
	public void showImageAfterAnimation() {
		ListView listView = mPullToRefreshListView.getRefreshableView();
		int count = listView.getChildCount();
		for(int i = 0; i < count; i++) {
			View v = listView.getChildAt(i);
			Object obj = v.getTag();
			// Only the first visible row whose tag is a TimelineMessageLayout is updated.
			if(obj != null && obj instanceof TimelineMessageLayout) {
				((TimelineMessageLayout)obj).showImageAfterAnimation();
				break;
			}
		}
	}
	
	protected void onError(){
		loader.loadData(DataLoader.LoadType.RELOAD);
	}
	
	protected HttpLoader creatLoader() {
		return LoaderFactory.createHttpLoader(HomeLoader.class,tokenClient);
	}
	
	private final ServiceConnection updateUnlockConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SyncContacts.ContactBinder binder = (SyncContacts.ContactBinder) service;
			int state = binder.getContactUploadState();
			Log.d("CONTACT","更新isUnlock  : "+state);
			if(state == 2 || state == 4 || state == 8 || state == 1)
				isUnlock = true;
			else if(state == 5) {
				isUnlock = false;
			}
			// This reloads only when no load has started or the last one was cancelled. onStop
			// cancels it, so coming back from the background reloads with the fresh unlock state.
			if(loader == null  || loader.isCancel()) {
				firstLoadData((BaseActivity) context);
			}
			// This connection is used for one state read, then unbound at once with the same
			// application context it was bound with.
			context.getApplicationContext().unbindService(updateUnlockConn);
		}
	};
	
	public void setSelectImmediate(int position) {
		setSelectImmediate(position, 0, true);
	}

	public void setSelectImmediate(int position, boolean smooth) {
		setSelectImmediate(position, 0, smooth);
	}

	public void setSelectImmediate(int position, int top) {
		setSelectImmediate(position, top, false);
	}
	
	public void setSelectImmediate(int pos, final int top, boolean smooth) {
		if (pos >= 0) {
			final ListView listview = mPullToRefreshListView.getRefreshableView();
			// Header views occupy the first list slots, so callers pass data indexes and the
			// header count is added here. With one contact header, data index 0 becomes list
			// position 1.
			final int position = pos + listview.getHeaderViewsCount();
			if (smooth) {
				int firs = listview.getFirstVisiblePosition();
				Log.d("SCROLL", "----listener----first---------" + firs);
				// A smooth scroll can stop short of the target. This one-shot scroll listener
				// waits for the list to go idle and, if it is not on the target row, snaps there
				// 500 ms later, then removes itself. When the list is already at the target or at
				// the top, any leftover listener is cleared instead.
				if(firs != position && firs != 0) {
					autoPlayController.setOnScrollListener(new OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if(scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
								int first = listview.getFirstVisiblePosition();
								Log.d("SCROLL", "--------first---------" + first);
								if(first != position) {
									listview.post(new Runnable() {
										@Override
										public void run() {
											listview.postDelayed(new Runnable() {
												@Override
												public void run() {
													listview.setSelectionFromTop(position, top);
												}
											}, 500L);
											autoPlayController.setOnScrollListener(null);
										}
									});
								}
							}
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

						}
					});
				} else {
					autoPlayController.setOnScrollListener(null);
				}
				// When the first visible row is 0, a smooth request does nothing. Only non-smooth
				// calls move a list that is already at the top.
				if(firs != 0) {
					listview.post(new Runnable() {
						@Override
						public void run() {
							listview.smoothScrollToPositionFromTop(position, top, 500);
						}
					});
				}
			} else {
				listview.setSelectionFromTop(position, top);
			}
		}
	}
	
	private final ServiceConnection contactsConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			SyncContacts.ContactBinder binder = (SyncContacts.ContactBinder) service;
			int state = binder.getContactUploadState();
			Log.d("CONTACT","通讯录服务绑定成功  : "+state);
			// States that end in a load also unbind. States that register the upload listener stay
			// bound until onContactsUploadCompleted, which loads and unbinds. State 3 only listens
			// and starts no upload.
			if(state == 2) {
				isUnlock = true;
				firstLoadData((BaseActivity) context);
				context.getApplicationContext().unbindService(contactsConn);
			} else if(state == 5) {
				binder.setContactsUploadListener(contactsUploadListener);
				binder.uploadPhoneBook();
				isUnlock = false;
			} else if(state == 3) {
				binder.setContactsUploadListener(contactsUploadListener);
			} else if(state == 4) {
				isUnlock = true;
				firstLoadData((BaseActivity) context);
				context.getApplicationContext().unbindService(contactsConn);
			} else if(state == 8) {
				isUnlock = true;
				firstLoadData((BaseActivity) context);
				context.getApplicationContext().unbindService(contactsConn);
			} else if(state == 9) {
				isUnlock = true;
				firstLoadData((BaseActivity) context);
				context.getApplicationContext().unbindService(contactsConn);
			} else {
				binder.setContactsUploadListener(contactsUploadListener);
				binder.uploadPhoneBook();
			}
		}
	};
	
	private final SyncContacts.OnContactsUpLoadCompleted contactsUploadListener = new SyncContacts.OnContactsUpLoadCompleted() {
		
		@Override
		public void onContactsUploadCompleted(int stateCode) {
			Log.d("CONTACT","通讯录上传结束  : "+stateCode);
			if(stateCode == 2) {
				isUnlock = true;
			} else if(stateCode == 5) {
				if(dialog != null) {
					dialog.dismiss();
					ToastUtil.showToast(context, R.string.failed_fetch_contacts);
				}
				isUnlock = false;
			} else if(stateCode == 4) {
				isUnlock = true;
			} else if(stateCode == 1) {
				ToastUtil.showToast(context, "上传通讯录到服务器失败");
				isUnlock = true;
			} else if(stateCode == 8) {
				isUnlock = true;
			} else if(stateCode == 9) {
				isUnlock = true;
			} else if(stateCode != 7) {//状态7时isUnlock保持不变
				isUnlock = false;
			}
			firstLoadData((BaseActivity) context);
			context.getApplicationContext().unbindService(contactsConn);
		}
	};
	
	private void setReleaseGuide(SubstanceForm form) {
		AppGlobalSetting sp = new AppGlobalSetting(mActivity);
		sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref",false);
		// The first-release flag is cleared after every completed upload, so the WeChat dialog can
		// show only on the first one. It shows only if WeChat is installed and the tab is visible.
		boolean isFirstRelease = sp.getBooleanGlobalItem("Qupai_release_first_success", true);
		if(isFirstRelease && WeChatEntity.isWxInstall(mActivity) && isShowGuide) {
			String videoUrl = form.getShareUrl();
			String thumbUrl = form.getThumbnailsUrl();
			String description = form.getDescription();
			TimelineWxShareDialog dialog = TimelineWxShareDialog.newInstance(videoUrl,thumbUrl,description);
			dialog.show(mActivity.getFragmentManager(), null);
		}
		sp.saveGlobalConfigItem("Qupai_release_first_success",false);
	}
	
	public View getCoverView(final Context context) {
		final View coverView = FontUtil.applyFontByInflate(context, R.layout.row_timeline_banner, null,false);
		int width = DensityUtil.getActualScreenWidth();
		// The banner height is 7/32 of the width. A 1080 px width gives 236 px.
		int height = (int) (width * 0.21875f);
		coverView.setLayoutParams(new LayoutParams(width,height));
		final HolderCover holder = new HolderCover(coverView,context);
		holder.banner.reloadBanner();
		coverView.setTag(holder);
		holder.bannerPicClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean destroy = holder.banner.removeCurrent();
				// removeCurrent's result is read but nothing follows from it here.
				if(destroy && coverView != null) {}
			}
		});
		
		return coverView;
	}
	public class HolderCover {
		ViewPager bannerPic;
		ImageView bannerPicClose;
		HomeBanner banner;
		public HolderCover(View view,Context context){
			bannerPic = (ViewPager) view.findViewById(R.id.bannerPic);
			bannerPic.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
			bannerPicClose = (ImageView) view.findViewById(R.id.bannerPicClose);
			banner = new HomeBanner(bannerPic,context);
			view.setTag(this);
		}
	}
}
