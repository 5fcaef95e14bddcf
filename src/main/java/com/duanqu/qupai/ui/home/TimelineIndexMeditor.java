/*
 * Drives the home video feed: it wires a pull-to-refresh list with load-more paging, a guide
 * layout for an empty feed, a no-data view and a waiting bar, and keeps the adapter's rows in
 * mItemList. Requests go out through loadData to a lazily built HomeNewLoader that reports back to
 * onLoadEnd or onLoadError, which dispatch by LoadType (RELOAD, UP, NEXT) to firstEnterHomeData,
 * upHomeData or nextHomeData; these rebuild or extend mItemList and update cursor, nearCursor and
 * mHasMore. Upload service callbacks insert or replace the uploading item in that same list, and
 * per-user preferences gate the resource tip and extra page loads. Most methods read context and
 * views assigned in onCreateView, so it must run first, and mActivity must be set through
 * setActivity before the first load builds the banner.
 */
package com.duanqu.qupai.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.bean.BannerForm;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.HomeNewForm;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.IndexFunnyForm;
import com.duanqu.qupai.dao.bean.IndexNearForm;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.DeleteContent;
import com.duanqu.qupai.dao.http.loader.HomeNewLoader;
import com.duanqu.qupai.dao.http.loader.OnlyFriendLoader;
import com.duanqu.qupai.dao.upload.UploadService;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.share.ShareModel;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.dialog.BottomOp;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.dialog.TimelineBottomOpDialog;
import com.duanqu.qupai.ui.friend.NewFriendsActivity;
import com.duanqu.qupai.ui.friend.funny.FunnyContentActivity;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.utils.ListViewOnScrollListenerHelper;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.duanqu.qupai.widget.TipsTutorial;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registers itself as the LoadListenner of its feed loader, so every home-feed page it requests
 * comes back through onLoadEnd or onLoadError on this object.
 */
public class TimelineIndexMeditor implements LoadListenner {

    /**
     * Compared with the stored register flag from isNewUser and with isUserLock; IS_NEW_USER or
     * IS_USER_LOCK lets upHomeData show the contacts header, and isNewUser falls back to
     * IS_USER_UNLOCK (2) when nothing is stored.
     */
    private static final int IS_NEW_USER=0;
    private static final int IS_USER_LOCK = 1;
    private static final int IS_USER_UNLOCK = 2;

    /**
     * Taken from the root view in onCreateView and later cast to BaseActivity, QupaiActivity and
     * FragmentActivity, so the view must live in an activity that is all three.
     */
    private Context context;

    /**
     * Set only by setActivity; addHeadBanner inflates the banner from it and the record, guide
     * video and share dialogs use it, so it must be set before the first load.
     */
    private Activity mActivity;

    private ArrayList<Object> mScriberFormList = new ArrayList<Object>();
    private ListView mListView;
    private int mShowIndex = 1;
    /**
     * Rows behind the adapter, handed out through commentAdapterHelper.getItemList; most code
     * casts entries to IndexForm, and indexes here are data positions, so ListView positions must
     * have the header count subtracted first.
     */
    private List<Object> mItemList = new ArrayList<Object>();
    private VideoIndexAdapter adapter;

    /**
     * Owns auto-play of the visible video; it is initialised with the user id in firstLoadData
     * only after the token manager exists.
     */
    private ListViewAutoPlayScrollHelper autoPlayScrollHelper;
    /**
     * Single OnScrollListener installed on the list that fans events out to auto-play,
     * image-loader pausing, the load-more listener added at first load, and the one-shot
     * half-screen fling listener added after an upload.
     */
    ListViewOnScrollListenerHelper scrollListenerHelper;

    private TokenClient tokenClient;
    /**
     * Null until the first loadData; refresh handlers and flushNewData do nothing while it is
     * null, and error code 10101 resets it so the next loadData builds a new one and shows the
     * waiting bar again.
     */
    private HttpLoader loader;
    /**
     * Loading overlay shown by showWaiting and hidden by cancelWaiting.
     */
    private FrameLayout mWaitingBar;
    /**
     * Error and empty view inflated in onCreateView and added over the root frame; its pull-down
     * reloads the feed through onError.
     */
    private PullToRefreshScrollView mNoDataView = null;

    /**
     * Container inside the guide layout where the banner head is inserted at index 0.
     */
    private LinearLayout mVideoLayout;

    private boolean isVisibleToUser;

    /**
     * mPtrFrameLayout wraps the feed list and mGuideFrameLayout wraps the guide layout;
     * setGuideViewVisible shows exactly one of the two.
     */
    private PtrFrameLayout mPtrFrameLayout,mGuideFrameLayout;

    private TipsTutorial _TipsTutorial = new TipsTutorial();

    private LoadMoreListViewContainer loadMoreListViewContainer;

    /**
     * hasData and isResTipShow must both be true for showResTipView to act; onLoadEnd sets the
     * first when a page has items and setResTipView sets the second, so either may come first.
     */
    private boolean hasData = false;
    private boolean isResTipShow = false;
    private String resTipImage, resTipText;
    /**
     * Whether another page can be fetched; fed to loadMoreFinish after each refresh and used to
     * hide the action button at the end of the list.
     */
    private boolean mHasMore = true;
    /**
     * True between onStart and onStop and while the tab is visible; the first-release share dialog
     * only appears while it is set.
     */
    private boolean isShowGuide;
    private View root;

    private LikeModel mLikeModel;
    private ExpandShareMenu shareMenu;
    /**
     * True while the topic share dialog is on screen; it blocks both a second dialog and replacing
     * topicShareText.
     */
    private boolean isShareDialogShow;
    //登录uid
    private long uid;

    /**
     * Contacts tip header inflated when the feed is locked; it is removed before any replacement
     * is added so only one copy sits in the list.
     */
    View header;

    private long cid=0;
    /**
     * Paging positions sent with each request; 0 asks from the start, and a page returning -1 for
     * both means the feed is exhausted.
     */
    private long cursor = 0;
    private long nearCursor = 0;
    /**
     * Location sent with every request; stays 999 until firstLoadData(float, float) or
     * setLocationData supplies values.
     */
    private float longitude = 999;
    private float latitude = 999;

    private View mGuideLayout;
    private Button mImportBtn;

    private FrameLayout mImportLayout;

    private LinearLayout guide_head;

    private SinaBindEntry sinaBind;

    private boolean isUnlock;

    /**
     * Consumed by onStart so the first start triggers exactly one first load.
     */
    private boolean isFirstLoadData = true;

    /**
     * Built each time the empty-feed guide is shown and stopped in onStop.
     */
    private TimelineNearByView nearByView;
    /**
     * Share text handed over by the upload service; when present after an upload completes,
     * setReleaseGuide shows the topic share dialog instead of the first-release dialog.
     */
    private String topicShareText;

    /**
     * Callback object given to BottomOp so the operation sheet can delete rows and resume
     * playback.
     */
    private BottomEntity bottomentity = new BottomEntity();

    private View moreView;
    private HomeLookMoreHeadView mMoreHeadView;

    private HomeFunnyHeadView mFunnyHeadView;

    private View funnyHeadView;

    private LinearLayout mGuideText;

//---------------------------------粉丝--------------------------------
    private boolean isHasFollows;
//----------------------------------------------------------------------

//--------------------------------banner------------------------------------
    private View bannerHead;
//----------------------------------------------------------------------

    NetworkChangeReceiver networkReceiver;

    /**
     * Public entry that stores the location before the first load, since loadData copies longitude
     * and latitude into every request.
     */
    public void firstLoadData(float longitude,float latitude){
        this.longitude=longitude;
        this.latitude=latitude;
        Log.d(getClass().getSimpleName(), "====== first load data ======");
        firstLoadData((BaseActivity) context);
    }

    /**
     * Only stores the values; they reach the server with the next loadData call.
     */
    public void setLocationData(float lng,float lat){
        this.longitude=lng;
        this.latitude=lat;
    }

    /**
     * Wires every view and listener; root must be assigned before initGuideView, which looks up
     * the guide views through it.
     */
    public void onCreateView(final View v, TokenClient tokenClient,
                             LikeModel lm,SinaBindEntry entry,Handler mHandler){
        root = v;
        context = v.getContext();
        this.tokenClient = tokenClient;
        initGuideView();

        mLikeModel= lm;
        shareMenu =new ExpandShareMenu(v.getContext(),(ViewGroup)v);
        // Registers with the singleton upload service; onDestroy sets the listener back to null so
        // callbacks stop reaching these views.
        UploadService.getInstance().setUploaderListener(getUploadListener());

        mListView = (ListView) v.findViewById(R.id.galler_view);

        // The auto-play helper is shared by the adapter and the scroll listener, so both act on
        // the same playing item.
        autoPlayScrollHelper = new ListViewAutoPlayScrollHelper(mListView);
        adapter = new VideoIndexAdapter(
                commentAdapterHelper
                , autoPlayScrollHelper
                , tokenClient
                ,mLikeModel,entry,mHandler);

        scrollListenerHelper=new ListViewOnScrollListenerHelper();
        scrollListenerHelper.addOnScrollListener(new AutoPlayScrollListener(autoPlayScrollHelper));
        // Pauses image loading while the list moves and resumes it once scrolling is idle, so
        // scrolling is not slowed by decoding.
        scrollListenerHelper.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if(scrollState==SCROLL_STATE_IDLE){
                    ImageLoader.getInstance().resume();
                }else{
                    ImageLoader.getInstance().pause();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // ListView holds only one scroll listener, so the helper is installed and every other
        // listener is added to it.
        mListView.setOnScrollListener(scrollListenerHelper);


        mPtrFrameLayout = (PtrFrameLayout) v.findViewById(R.id.miyou_ptr_frame);
        // Keeps the refresh indicator up for at least 500 ms even when the response is faster.
        mPtrFrameLayout.setLoadingMinTime(500);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                Log.d("checkCanDoRefresh", "checkCanDoRefresh");

                // Uses mListView rather than the content argument, so pulling only starts when the
                // list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A null loader means the first load has not run yet, typically because the token
                // manager is still pending, so the pull is ignored.
                if (loader == null)
                    return;
                Log.d("onRefreshBegin", "mPtrFrameLayout");
                UmengTrackingAgent.getInstance(context).sendEvent("nav_home_refresh");
                // Resets both cursors so the UP request fetches the newest page from the start.
                cid = 0;
                cursor = 0;
                nearCursor = 0;
                loadData(DataLoader.LoadType.UP, cursor, nearCursor);
            }
        });
        loadMoreListViewContainer = (LoadMoreListViewContainer) v.findViewById(R.id.load_more_list_view_container);

        // 用默认的加载更多
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Requests the page after the current cursors; the load-more container calls this
                // when the list nears its end.
                loadNext();
            }
        });

        // After the refresh animation ends, load-more is re-armed with the current mHasMore and
        // the adapter redraws.
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler(){
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                loadMoreListViewContainer.loadMoreFinish(false, mHasMore, -1);
                adapter.notifyDataSetChanged();
            }
        });


        // Fades the floating action button while scrolling; when scrolling stops it is hidden only
        // at the end of the list with no more pages, otherwise shown.
        loadMoreListViewContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean mIsEnd = false;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==SCROLL_STATE_IDLE){
                    ((BaseActivity)context).resumeActionButton();
                    if(!mHasMore&&mIsEnd){
                        ((BaseActivity)context).hideActionButton();
                    }else{
                        ((BaseActivity)context).showActionButton();
                    }
                }else{
                    ((BaseActivity)context).fadeActionButton();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts as the end when the last visible row is within one of the total; for
                // example 15 first plus 4 visible gives 19, which is at least 20 minus 1.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    mIsEnd = true;
                    // scrolling to bottom
                } else {
                    mIsEnd = false;
                }
            }
        });

		/* 等待界面 */
        mWaitingBar= (FrameLayout) v.findViewById(R.id.id_miyou_waiting_bar);

        // The no-data view is added as a full-size child of the root, so the root view passed in
        // must be a FrameLayout.
        mNoDataView = (PullToRefreshScrollView) FontUtil.applyFontByInflate(v.getContext(), R.layout.draft_no_data, null, false);
        PullToRefreshBase.OnRefreshListener2<ScrollView> listener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Pulling down on the no-data view reloads with RELOAD from cursor 0 through
                // onError.
                onError();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        };
        mNoDataView.setOnRefreshListener(listener);
        // Pull is disabled until showError switches it to pull-from-start.
        mNoDataView.setMode(PullToRefreshBase.Mode.DISABLED);
        mNoDataView.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        ((FrameLayout)v).addView(mNoDataView, lp);

        mListView.setDrawingCacheEnabled(false);
        // Only SubscriberForm rows react: the nearby-friends count is cleared, a per-user flag is
        // saved as false, the row is dropped and the nearby page opens.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> mAdater, View item, final int position, long id) {
                if (mAdater.getAdapter().getItem(position) instanceof SubscriberForm) {

                    UmengTrackingAgent.getInstance(context).sendEvent("home_nearby2");
                    QupaiApplication.getMessageLooperSender(context).getMessageNotice((Activity)context).setNearFriends(0);
                    AppGlobalSetting mAppGlobalSetting= new AppGlobalSetting(context);
                    mAppGlobalSetting.saveConfigItem("nearHomeItemonlyone",false,uid);
                    // Click positions include list headers, so they are subtracted; with two
                    // headers, a click at position 3 removes mItemList index 1.
                    mItemList.remove(position - mListView.getHeaderViewsCount());
                    adapter.notifyDataSetChanged();
                    NearFriendsActivity.show((BaseActivity)context);
                }
            }
        });


        mListView.setAdapter(adapter);

        // Funny and look-more headers, the unread listeners and the contacts service binding exist
        // only in the common edition; code that touches mFunnyHeadView or moreView checks for null
        // because of this.
        if(EditionUtils.EditionIsCommon(context)){

            mFunnyHeadView = new HomeFunnyHeadView(context);

            funnyHeadView = mFunnyHeadView.getFriendsHeadView();

            funnyHeadView.setOnClickListener(onClick);
            mMoreHeadView = new HomeLookMoreHeadView(context);

            moreView = mMoreHeadView.getHomeMoreHeadView();

                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UmengTrackingAgent.getInstance(TimelineIndexMeditor.this.context).sendEvent("home_contacthint_click");
                        // The look-more header removes itself on click before the new-friends page
                        // opens, so it does not reappear until upHomeData adds it again.
                        mListView.removeHeaderView(moreView);
                        NewFriendsActivity.show(TimelineIndexMeditor.this.context);

                    }
                });


            NoticeForm noticeForm = QupaiApplication.getMessageLooperSender(context).getMessageNotice((BaseActivity) context);
            // The same listener is registered for both properties; onDestroy removes it under the
            // same two names.
            noticeForm.addPropertyChangeListener("funnynew", unreadListener);
            noticeForm.addPropertyChangeListener("funny_thumbnail", unreadListener);

            Intent mIntent = new Intent(context,SyncContacts.class);
            // Binding starts the contacts service; contactsConn reads its upload state and unbinds
            // in every case.
            context.bindService(mIntent,contactsConn,Context.BIND_AUTO_CREATE);

        }

        // The waiting bar stays up until data or an error arrives and cancelWaiting runs.
        showWaiting();

    }


    public void setActivity(Activity activity){
        this.mActivity = activity;
    }


    /**
     * Uses the cursors left by the last page, so it only makes sense after a first or UP load has
     * set them.
     */
    public void loadNext() {
        loadData(DataLoader.LoadType.NEXT, cursor, nearCursor);
    }

    /**
     * Sets up the guide layout shown when the feed is empty; its pull-to-refresh reloads the feed
     * and also restores and reloads the banner.
     */
    private void initGuideView(){

        mGuideFrameLayout = (PtrFrameLayout) root.findViewById(R.id.guide_frame);

        mGuideFrameLayout.setLoadingMinTime(500);
        mGuideFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                Log.d("checkCanDoRefresh", "checkCanDoRefresh");
                // Unlike the feed frame, pulling here is judged on the frame's own content view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,content,header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (loader == null)
                    return;
                Log.d("onRefreshBegin", "mGuideFrameLayout");
                UmengTrackingAgent.getInstance(context).sendEvent("nav_home_refresh");
                cid = 0;
                cursor = 0;
                nearCursor = 0;

                // When the banner reports it has been closed, a fresh banner head is built before
                // it is reinserted.
                if(holderCover.banner.isClosed){
                    addHeadBanner();
                }

                // Removing before adding puts the banner first and avoids adding a view that
                // already has a parent, which Android rejects with an exception.
                if(bannerHead != null){
                    mVideoLayout.removeView(bannerHead);
                    mVideoLayout.addView(bannerHead,0);
                    Log.d("mVideoLayout","addView+bannerHead");
                }

                loadData(DataLoader.LoadType.UP, cursor, nearCursor);
                // The banner content is reloaded after the feed request is started.
                if(holderCover != null){
                    holderCover.banner.reloadBanner(tokenClient);
                }
            }
        });

        mGuideLayout = root.findViewById(R.id.guide_home);

        mVideoLayout = (LinearLayout) mGuideLayout.findViewById(R.id.video_layout);

        guide_head = (LinearLayout) mGuideLayout.findViewById(R.id.guide_head);

        mImportLayout = (FrameLayout)mGuideLayout.findViewById(R.id.import_layout);

        mImportBtn = (Button)mGuideLayout.findViewById(R.id.import_brn);

        mGuideText = (LinearLayout) mGuideLayout.findViewById(R.id.guide_text);

        // The import area and button both start recording, while the guide text plays the guide
        // video.
        mImportLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRecordActivity();
            }
        });

        mImportBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRecordActivity();
            }
        });

        mGuideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playGuideVideo();
            }
        });

    }

    /**
     * Starts recording with the publish screen queued as the next step; the result is delivered to
     * mActivity's onActivityResult under this request code.
     */
    private void startRecordActivity(){
        final Intent publish = new Intent(mActivity,QupaiReleaseActivity.class);

        VideoSessionRequests.videoRequest()
                .setNextIntent(publish).startForResult(mActivity, 0x00ff08);
    }

    /**
     * Builds the intent against mActivity but starts it from context.
     */
    private void playGuideVideo(){
        Intent intent = new Intent();
        intent.setClass(mActivity,QupaiVideoActivity.class);
        context.startActivity(intent);
    }

    public boolean getIsHasFollows() {
        return isHasFollows;
    }

    public TipsTutorial getTutorial(){
        return _TipsTutorial;
    }

    /**
     * Hides the guide and shows the feed frame, the same as setGuideViewVisible(View.GONE).
     */
    public void setGuideView(){
        setGuideViewVisible(View.GONE);
    }

    /**
     * Arms the resource tip; if no page with items has arrived yet, showResTipView does nothing
     * now and onLoadEnd retries it when one does.
     */
    public void setResTipView(String image,String tipText) {
        this.resTipImage = image;
        this.resTipText = tipText;

        this.isResTipShow =  true;
        showResTipView();
    }

    /**
     * Both flags are cleared on display, so each arming shows the tip at most once; the shared
     * counter then rises to 3, and at 3 or more it is stored as 1.
     */
    private void showResTipView(){
        if(hasData && isResTipShow){
            if(todayIsShowThree()){
                isResTipShow = false;
                hasData = false;
                _TipsTutorial.onAttachedToWindow(context,resTipText,resTipImage,
                        R.layout.tip_timeline_resource_update,true,false);
                AppGlobalSetting sp = new AppGlobalSetting(context);
                // Worked case: with the counter at 2 the tip shows and 3 is stored, after which
                // todayIsShowThree refuses the rest of that day; on a new day it allows the tip
                // and 3 is reset to 1.
                int showTime = sp.getIntGlobalItem("com.duanqu.qupai.restip.prefRes_show_times",0);
                if(showTime<3){
                    ++showTime;
                    sp.saveGlobalConfigItem("com.duanqu.qupai.restip.prefRes_show_times",showTime);
                }else{
                    sp.saveGlobalConfigItem("com.duanqu.qupai.restip.prefRes_show_times",1);
                }

            }
        }
    }
    /**
     * Allows the tip while today's count is below 3; on a different stored date it records today's
     * date and allows the tip without touching the count, which showResTipView resets.
     */
    private boolean todayIsShowThree(){
        boolean isShow = false;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added before comparing with the stored month.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        AppGlobalSetting sp = new AppGlobalSetting(context);
        int preYear = sp.getIntGlobalItem("com.duanqu.qupai.restip.prefRes_year", 0);
        int preMonth = sp.getIntGlobalItem("com.duanqu.qupai.restip.prefRes_month", 0);
        int preDay = sp.getIntGlobalItem("com.duanqu.qupai.restip.prefRes_day", 0);
        int showTime = sp.getIntGlobalItem("com.duanqu.qupai.restip.prefRes_show_times",0);

        if (preYear == year && preMonth == month && preDay == day) {
            if (showTime < 3) {
                isShow = true;
            }
        } else {
            if (preYear != year || preMonth != month || preDay != day) {
                isShow = true;
                sp.saveGlobalConfigItem("com.duanqu.qupai.restip.prefRes_year", year);
                sp.saveGlobalConfigItem("com.duanqu.qupai.restip.prefRes_month", month);
                sp.saveGlobalConfigItem("com.duanqu.qupai.restip.prefRes_day", day);
            }
        }
        return isShow;
    }

    /**
     * Replaces the feed with the no-data view, shows the given message and enables pull-to-reload
     * on it.
     */
    private void showError(int rsid) {
        mPtrFrameLayout.setVisibility(View.GONE);
        mNoDataView.onRefreshComplete();
        mNoDataView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mNoDataView.setVisibility(View.VISIBLE);
        ((TextView)mNoDataView.findViewById(R.id.tv_comments_tips)).setText(rsid);

    }
    /**
     * Brings the waiting bar in front of its siblings in the shared frame so it covers the list.
     */
    private void showWaiting() {
        mWaitingBar.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        mWaitingBar.bringToFront();
    }

    /**
     * Undoes showWaiting and showError: the feed frame and list return to the front and pull on
     * the no-data view is disabled again.
     */
    public void cancelWaiting() {
        mPtrFrameLayout.setVisibility(View.VISIBLE);
        mWaitingBar.setVisibility(View.GONE);
        mNoDataView.onRefreshComplete();
        mNoDataView.setVisibility(View.GONE);
        mNoDataView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.bringToFront();

    }
    /**
     * Upload callbacks keep the feed in step with the singleton upload service by inserting or
     * replacing the row of the content being uploaded.
     */
    private final UploadService.UploadServiceListener uploadListener = new UploadService.UploadServiceListener() {

        @Override
        public void getShareText(String onece){
            // Ignored while the topic dialog is open so the text it shows is not replaced.
            if(!isShareDialogShow){
                topicShareText = onece;
            }

        }
        // Hides the waiting bar first so an upload row is visible even before the feed has loaded;
        // on an empty list the row becomes the only item.
        @Override
        public void onUploadStart(IndexForm indexForm) {
            cancelWaiting();

            int size = mItemList.size();
            Log.d("UPLOAD", "onUploadStart_列表大小：" + size);
            if (size == 0) {
                mItemList.clear();
                mItemList.add(0, indexForm);
                adapter.notifyDataSetChanged();
                mListView.bringToFront();
                setSelectImmediate(0,false);
            }
            else{
                // A row already present for this content is replaced in place; otherwise the new
                // row goes to the top and the list scrolls there.
                int position  = getUploadPosition(((SubstanceForm) indexForm.getData()));

                if (position >= 0) {
                    mItemList.remove(position);
                    mItemList.add(position, indexForm);

                    adapter.notifyDataSetChanged();
                } else {
                    mItemList.add(0, indexForm);
                    adapter.notifyDataSetChanged();
                    setSelectImmediate(0,false);
                }
            }
        }

        // A SubstanceForm whose upload value is 4 is dropped rather than shown as a failed row;
        // with no matching row and a non-empty list, nothing changes except bringing the list to
        // front.
        @Override
        public void onUploadFailed(IndexForm indexForm) {
                int size = mItemList.size();
                Log.d("UPLOAD", "onUploadFailed_列表大小：" + size);
                int upload = ((SubstanceForm) indexForm.getData()).getUpload();
                if (size == 0) {
                    if(upload!=4) {
                        mItemList.add(0, indexForm);
                        adapter.notifyDataSetChanged();
                    }
                }else {

                    int position = getUploadPosition(((SubstanceForm) indexForm.getData()));

                    if (position >= 0) {
                        mItemList.remove(position);
                        if(upload!=4) {
                            mItemList.add(position, indexForm);
                        }
                        adapter.notifyDataSetChanged();
                        setSelectImmediate(position, false);
                    }
                    mListView.bringToFront();
                }
        }

        // Only acts when the list has rows and one matches the finished content; the matching row
        // is replaced by the server-side form and the list moves to the top.
        @Override
        public void onUploadCompleted(IndexForm indexForm) {
                int size = mItemList.size();
                Log.d("UPLOAD", "onUploadCompleted_列表大小：" + size);
                if(size!=0){
                    final int position =getUploadPosition(((SubstanceForm) indexForm.getData()));
                    Log.d("UPLOAD", "getUploadPosition 列表大小" +
                            "onUploadCompleted：" + position);
                    if(position>=0){
                        mItemList.remove(position);
                        mItemList.add(position, indexForm);
                        adapter.notifyDataSetChanged();
                        setSelectImmediate(position, false);
                        // Common edition only: the release guide or share dialog opens and the
                        // share menu expands for the new item.
                        if(EditionUtils.EditionIsCommon(context)){
                            setReleaseGuide(position,((SubstanceForm) indexForm.getData()));
                            shareMenu.setData( ((SubstanceForm) indexForm.getData()));
                            shareMenu.expand();
                        }
                        // The fling listener closes the share menu on the first half-screen fling.
                        // It unregisters itself on that fling.
                        HalfScreenScrollListener halfScreenScrollListener = new HalfScreenScrollListener
                                ();
                        halfScreenScrollListener.setHalfScreenListener(new HalfScreenScrollListener
                                .OnHalfScreenFling() {
                            @Override
                            public void onHalfScreenFling() {
                                if(shareMenu.isExpand()){
                                    UmengTrackingAgent.getInstance(context).sendEvent("share_close_auto");
                                    shareMenu.finish();
                                }
                                // The listener removes itself from the helper so the auto-close
                                // happens once per completed upload.
                                scrollListenerHelper.removeOnScrollListener(halfScreenScrollListener);
                            }
                        });
                        scrollListenerHelper.addOnScrollListener(halfScreenScrollListener);
                    }
                    ((QupaiActivity)context).mLikeModel.setReleased(true);
                }
        }

        // Linear scan by SubstanceForm.equals that returns the first matching data index or -1;
        // every row is cast to IndexForm, so the list must hold only IndexForm entries.
        private int getUploadPosition(SubstanceForm substance) {
            for(int loc=0;loc<mItemList.size();loc++){
                if( ((IndexForm)(mItemList.get(loc))).getData() instanceof SubstanceForm) {
                    SubstanceForm obj = (SubstanceForm) (((IndexForm) (mItemList.get(loc))).getData());

                    if(obj.equals(substance)) {
                        return loc;
                    }
                }
            }
            return -1;
        }
    };

    public UploadService.UploadServiceListener getUploadListener(){
        return uploadListener;
    }

    /**
     * Also mirrors visibility into isShowGuide, so the first-release dialog is skipped while the
     * tab is hidden.
     */
    public void onUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        this.isShowGuide = isVisibleToUser;
        if(isVisibleToUser){
            resumePlay();
            Log.w("AUTOPLAY", "当hometab可见时回复正在播放的视频.");
        } else {
            Log.w("AUTOPLAY", "当hometab不可见时停止正在播放的视频.");
            stopPlay();

        }

    }

    /**
     * Applies changes from the detail page: EXTRA_POSITION is a data index, and a missing,
     * negative or out-of-range index leaves the list untouched.
     */
    public void handlerBackFromDetailPage(Intent data) {
        int loc = data.getIntExtra("EXTRA_POSITION", -1);
        if (loc < 0)
            return;

        boolean delete = data.getBooleanExtra("IS_DELETE", false);
        List list = mItemList;
        if (null == list || list.size() == 0 || loc >= list.size())
            return;

        SubstanceForm sf = (SubstanceForm) data
                .getSerializableExtra("EXTRA_SOURCE");

        if (delete) {
            // Deleting goes through the adapter helper, which also cancels any upload of that
            // content and may show the guide when the list empties.
            commentAdapterHelper.deleteItem(loc);
        } else {
            // Otherwise the returned SubstanceForm replaces the data of the existing row at the
            // same index.
            IndexForm indexform = (IndexForm) list.get(loc);
            indexform.setData(sf);
            mItemList.remove(loc);
            mItemList.add(loc, indexform);
        }
        commentAdapterHelper.notifyChange();

    }


    /**
     * Registers the network receiver on every resume; onPause must follow, since unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    public void onResume(){
        if(isVisibleToUser){
            Log.w("AUTOPLAY", "当onResume时回复正在播放的视频.");
            resumePlay();
        }

        if(networkReceiver == null){
            networkReceiver = new NetworkChangeReceiver();
        }

        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver,intentFilter);

    }
    public void onPause(){
        Log.w("AUTOPLAY", "当onPause时停止正在播放的视频.");
        stopPlay();
        context.unregisterReceiver(networkReceiver);
    }

    private boolean onStop;
    /**
     * After a stop, a start only reloads when the loader was dropped; the very first start clears
     * isFirstLoadData and runs the first load once.
     */
    public void onStart(){
        isShowGuide = true;
        if(onStop){
            onStop=false;

            if(loader==null){
                firstLoadData((BaseActivity)context);
            }
        }else if(isFirstLoadData()) {
            if( loader ==null){
                setFirstLoadData(false);
                firstLoadData((BaseActivity)context);
            }

        }

    }

    /**
     * Cancels any request in flight; the loader stays set, so the next onStart does not reload
     * unless an error cleared it.
     */
    public void onStop(){
        isShowGuide = false;
        onStop=true;
        _TipsTutorial.onDetachedFromWindow(context);
        if(loader!=null){
            loader.cancel();
        }
        if(nearByView!=null){
            nearByView.onStop();
        }
    }

    /**
     * Clears the upload listener on the singleton service and detaches the unread listeners added
     * in onCreateView.
     */
    public void onDestroy(){
        UploadService.getInstance().setUploaderListener(null);

        NoticeForm noticeForm = QupaiApplication.getMessageLooperSender(context).getMessageNotice((BaseActivity)context);
        noticeForm.removePropertyChangeListener("funnynew",unreadListener);
        noticeForm.removePropertyChangeListener("funny_thumbnail",unreadListener);
    }

    /**
     * Reads both the avatar and the thumbnail from the notice form on either property change; a
     * null value leaves that part of the head view unchanged.
     */
    private PropertyChangeListener unreadListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            String s = ((NoticeForm)evt.getSource()).getFunnyAvatar();
            String thumbnailsUrl = ((NoticeForm)evt.getSource()).getThumbnailsUrl();
            if( s!= null){
                    mFunnyHeadView.showFunnyNewUser(s,View.VISIBLE);

            }

            if(thumbnailsUrl != null){
                    mFunnyHeadView.showFunnyThumbnail(thumbnailsUrl,View.VISIBLE);
            }
        }

    };
    /**
     * Both playback helpers are null-safe because they can run before onCreateView has built the
     * auto-play helper.
     */
    public void stopPlay() {
        if (autoPlayScrollHelper != null) {
            autoPlayScrollHelper.stopLastPlay();
        }
    }
    public void resumePlay() {
        if (autoPlayScrollHelper != null) {
            autoPlayScrollHelper.resumePlay();
        }
    }

    /**
     * Public refresh to the top; it does nothing until both the token manager and the loader
     * exist, then hides the guide, jumps to row 0, starts the refresh animation and loads UP from
     * cursor 0.
     */
    public void flushNewData() {

        if (tokenClient.getTokenManager() == null ||
                loader == null) //为空，则需等待
        {
            return;
        }
        if(mGuideFrameLayout.getVisibility()== View.VISIBLE){
            setGuideViewVisible(View.GONE);
        }
        setSelectImmediate(0,true);

        mListView.setSelection(0);
        mPtrFrameLayout.autoRefresh(false);

        cursor = 0;
        nearCursor = 0;
        loadData(DataLoader.LoadType.UP, cursor, nearCursor);

    }

    /**
     * Runs the first RELOAD; when the token manager is not ready the same steps are deferred to a
     * callback from the activity.
     */
    private void firstLoadData(BaseActivity activity) {
        if (tokenClient.getTokenManager() == null) { //为空，则需等待
            activity.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    // uid must be read before the auto-play helper is initialised, and the banner
                    // is added before the request so it is in place when results arrive.
                    uid = tokenClient.getUid();
                    autoPlayScrollHelper.init(context,uid);
                    scrollListenerHelper.addOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());

                    addHeadBanner();

                    if(bannerHead != null){
                        mVideoLayout.removeView(bannerHead);
                        mVideoLayout.addView(bannerHead,0);
                        Log.d("mVideoLayout","addView+bannerHead");
                    }

                    cursor = 0;
                    nearCursor = 0;
                    loadData(DataLoader.LoadType.RELOAD, cursor, nearCursor);
                }
            });
        } else {
            uid = tokenClient.getUid();
            autoPlayScrollHelper.init(context,uid);
            scrollListenerHelper.addOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());

            addHeadBanner();

            if(bannerHead != null){
                mVideoLayout.removeView(bannerHead);
                mVideoLayout.addView(bannerHead,0);
                Log.d("mVideoLayout","addView+bannerHead");
            }

            cursor = 0;
            nearCursor = 0;
            loadData(DataLoader.LoadType.RELOAD, cursor, nearCursor);
        }
    }

    //创建加载数据需要的loader
    protected HttpLoader creatLoader() {
        // Subclasses can override this to supply another HttpLoader; loadData calls it only while
        // no loader exists.
        return new HomeNewLoader(tokenClient);
    }

    /**
     * The parameters shadow the fields of the same name, and callers pass the fields; the loader
     * is re-initialised with this listener on every call.
     */
    public void loadData(DataLoader.LoadType type, long cursor,long nearCursor) {
        if (loader == null) {
            loader = creatLoader();
            showWaiting();
        }
        // Request arguments are passed in this order: unlock flag, cursor, near cursor, longitude,
        // latitude.
        List<Object> args = new ArrayList<Object>();
        args.add(isUnlock);
        args.add(cursor);
        args.add(nearCursor);
        args.add(longitude);
        args.add(latitude);
        loader.init(this, null, args);
        loader.loadData(type);
    }
    //数据加载完成
    @Override
    public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

        // A null form or list is ignored; an empty page with no pending uploads is handled here,
        // and anything else goes to handleData.
        HomeNewForm hf = (HomeNewForm)data;
        if(hf!=null && hf.getList()!=null){
            isHasFollows = hf.isHasFollows();
            int size = hf.getList().size();
            List<ContentSubmit> releasedContentFormList = UploadService.getInstance().getReleasedcontentformlist();
            int releaseSize = releasedContentFormList.size();
            AppGlobalSetting sp = new AppGlobalSetting(context);
            boolean hasVideo = sp.getBooleanGlobalItem("Qupai_has_video_exist_in_storage_pref",false);
            if(size==0 && releaseSize==0){

                cursor = hf.getCursor();
                nearCursor = hf.getNearCursor();

                // Common edition, an open cursor and a non-UP load mean the empty page is skipped
                // by fetching the next one; for example a RELOAD returning no items with cursor 12
                // asks again from 12.
                if(EditionUtils.EditionIsCommon(context)&&(nearCursor!=-1||cursor!=-1)
                        && operation != DataLoader.LoadType.UP){
                    loadNext();
                }else if(mItemList.size()>0){
                    if(nearCursor==-1&&cursor==-1){
                        handleData(hf,operation);
                    }else{
                        loadNext();
                    }
                }else{
                    // The feed is truly empty: the guide replaces the feed in the common edition,
                    // otherwise the empty-feed message is shown.
                    mGuideFrameLayout.refreshComplete();
                    cancelWaiting();
                    if(EditionUtils.EditionIsCommon(context)){
                        setGuideViewVisible(View.VISIBLE);
                        // The funny head is placed first in the guide header only when the user
                        // follows someone, and is removed otherwise.
                        if( funnyHeadView != null && getIsHasFollows()){
                            guide_head.removeView(funnyHeadView);
                            guide_head.addView(funnyHeadView,0);
                        }else{
                            guide_head.removeView(funnyHeadView);
                        }
                        // Copies the stored-video flag into the user-list flag.
                        if(hasVideo){
                            sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref",true);
                        }else{
                            sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
                        }
                        nearByView  = new TimelineNearByView(context,tokenClient,mGuideLayout);
                    }else{
                        showError(R.string.play_home_empty_tips);
                    }
                }
            }else{
                // A page with items or pending uploads hides the guide and sets hasData, which may
                // let a waiting resource tip appear.
                setGuideViewVisible(View.GONE);
                hasData =  true;
                showResTipView();
                sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
                handleData(hf,operation);

            }
        }
    }
    /**
     * Any value other than VISIBLE shows the feed frame and hides the guide frame.
     */
    private void setGuideViewVisible(int vicibility){
        if(vicibility==View.VISIBLE){
            mPtrFrameLayout.setVisibility(View.GONE);
            mGuideFrameLayout.setVisibility(View.VISIBLE);
        }else{
            mPtrFrameLayout.setVisibility(View.VISIBLE);
            mGuideFrameLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onLoadError(int errorCode, Object message, DataLoader.LoadType operation) {
        handleError(errorCode, message, operation);
    }
    /**
     * Hides the waiting bar first; error code 10101 drops the loader so the next request builds a
     * fresh one.
     */
    protected void handleError(int errorCode, Object message, DataLoader.LoadType operation) {

        cancelWaiting();
        if(errorCode==10101){
            loader =null;
        }
        // On a failed first load the error view appears only when no uploads are pending, and an
        // unlocked empty form is applied so the contacts header goes away and pending uploads
        // still show.
        if (operation == DataLoader.LoadType.RELOAD) {

            if(dialog!=null){
                dialog.dismiss();
            }
            List<ContentSubmit> releasedContentFormList = UploadService.getInstance().getReleasedcontentformlist();
            int releaseSize = releasedContentFormList.size();
            if(releaseSize==0){

                // Code 40012 shows the empty-feed message instead of the generic load error.
                showError(errorCode== 40012?
                        R.string.play_home_empty_tips:R.string.play_load_error);
            }

            HomeNewForm data= new HomeNewForm();
            data.setUnlock(true);
            data.setList(new ArrayList<>());
            firstEnterHomeData(data);


        } else if (operation == DataLoader.LoadType.UP || operation == DataLoader.LoadType.NEXT) {
            // For code 40054 mHasMore becomes the opposite of the per-user first-load flag, and
            // code 40056 shows the invalid-token toast.
            if(errorCode== 40054){
                if(!GetFirstLoadLimitUID()){
                    mHasMore=true;
                }else {
                    mHasMore=false;
                }

            }else if(errorCode== 40056){
                ToastUtil.showToast(context,R.string.login_invalid_token);
            }
            // Both refresh frames finish their animation whichever one started the request.
            mGuideFrameLayout.refreshComplete();
            mPtrFrameLayout.refreshComplete();
            adapter.notifyDataSetChanged();

        }
    }
    /**
     * Routes a page by the operation that requested it; an operation other than RELOAD, NEXT or UP
     * only hides the waiting bar.
     */
    protected void handleData(Object data, DataLoader.LoadType operation) {

        cancelWaiting();

        if (operation == DataLoader.LoadType.RELOAD) {

            firstEnterHomeData((HomeNewForm)data);
        } else  if (operation == DataLoader.LoadType.NEXT) {

            HomeNewForm hf = (HomeNewForm)data;

            nextHomeData(hf);

        }else if(operation== DataLoader.LoadType.UP) {

            upHomeData((HomeNewForm) data);

        }
    }
    /**
     * Appends a page when binding is complete, otherwise the page is dropped; both cursors at -1
     * end paging.
     */
    private void nextHomeData(HomeNewForm data) {

        if(tokenClient.isBindCompleted()) {
            mItemList.addAll(data.getList());

            cursor = data.getCursor();
            nearCursor = data.getNearCursor();

            if(cursor==-1&&nearCursor==-1){
                mHasMore=false;
            }else{
                mHasMore=true;
            }

            // Records this user id under its own key, which upHomeData and firstEnterHomeData
            // compare with uid to decide whether an exhausted feed may still offer one more page.
            if(GetFirstLoadLimit()!=uid){
                SetFirstLoadLimit(uid);
            }

            mPtrFrameLayout.refreshComplete();
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Returns the stored register state, or 2 (IS_USER_UNLOCK) when nothing is stored.
     */
    private int isNewUser(){
        AppGlobalSetting sp = new AppGlobalSetting(context);
        int i= sp.getIntGlobalItem("com.duanqu.qupai.register.is_new_user",2);
        return i;
    }

    private boolean showContantTips(){
        AppGlobalSetting sp = new AppGlobalSetting(context);
        boolean showContant = sp.getBooleanConfigItem("com.duanqu.qupai.register.contant.tips",true);
        return showContant;
    }

    // 新数据的第一项与当前列表的第一项是否为同一内容
    private boolean isUpData(HomeNewForm data){
        // Types 0 and 4 compare content ids, type 1 compares banner ids, types 2 and 3 compare the
        // first inner content id; differing types or any other type give false.
        boolean isUp=false;
        if(data.getList().size()>0 && mItemList.size()>0){
            if(data.getList().get(0).getType() == ((IndexForm) mItemList.get(0)).getType()){
                switch (data.getList().get(0).getType()){
                    case 0:
                    case 4:
                        SubstanceForm substanceForm = (SubstanceForm) data.getList().get(0).getData();
                        SubstanceForm thisSub = (SubstanceForm) ((IndexForm) mItemList.get(0)).getData();
                        if( substanceForm.getCid() == thisSub.getCid()){
                            isUp = true;
                        }
                        break;
                    case 1:
                        BannerForm bannerForm =(BannerForm) data.getList().get(0).getData();
                        BannerForm thisBanner =(BannerForm) ((IndexForm) mItemList.get(0)).getData();
                        if(bannerForm.getId() == thisBanner.getId()){
                            isUp = true;
                        }
                        break;
                    case 2:
                        IndexNearForm indexNearForm = (IndexNearForm) data.getList().get(0).getData();
                        IndexNearForm thisNear = (IndexNearForm) ((IndexForm) mItemList.get(0)).getData();
                        if( indexNearForm.getList().get(0).getCid() ==
                                thisNear.getList().get(0).getCid()){
                            isUp = true;
                        }
                        break;
                    case 3:
                        IndexFunnyForm indexFunnyForm = (IndexFunnyForm) data.getList().get(0).getData();
                        IndexFunnyForm thisFunny = (IndexFunnyForm) ((IndexForm) mItemList.get(0)).getData();
                        if( indexFunnyForm.getList().get(0).getCid() ==
                                thisFunny.getList().get(0).getCid()){
                            isUp = true;
                        }
                        break;

                }
            }
        }
        return isUp;
    }
    /**
     * Rebuilds the list from a fresh top page; playback stops first because every row is replaced.
     */
    private void upHomeData(HomeNewForm data) {

        stopPlay();
        if(tokenClient.isBindCompleted()) {

            boolean unLock = data.isUnlock();
            // The contacts header is added for a new or locked user only when the first row is
            // unchanged, and isUserLock then reverts to unlocked so a lock reported by the service
            // triggers the header once.
            if (moreView != null && (isNewUser() == IS_NEW_USER || isNewUser() == IS_USER_LOCK || isUserLock == IS_USER_LOCK) && isUpData(data)) {
                isUserLock = IS_USER_UNLOCK;
                UmengTrackingAgent.getInstance(context).sendEvent("home_contacthint_show");
                    // Removing before adding keeps a single copy and moves it after the other
                    // headers.
                    mListView.removeHeaderView(moreView);
                    mListView.addHeaderView(moreView);

            }

            if(funnyHeadView != null){
                if(getIsHasFollows()){
                mListView.removeHeaderView(funnyHeadView);
                mListView.addHeaderView(funnyHeadView);
                }else{
                    mListView.removeHeaderView(funnyHeadView);
                }
            }

            // An unlocked feed drops the contacts header; a locked one with hidden items opens the
            // contacts dialog from adapter clicks, and otherwise a new header with a tappable text
            // is added.
            if(unLock){
                if(header != null){
                    mListView.removeHeaderView(header);
                }
            }else{
                if (header != null) {
                mListView.removeHeaderView(header);
                }
                int hideCount = data.getHideCount();
                if(hideCount>0 && data.getList().size()>0){
                    adapter.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d("CONTACT", " 弹出对话框 ");
                            dialog = MyDialogFragment.newInstance(-1, -1, true, false);
                            dialog.show(((QupaiActivity)v.getContext()).getSupportFragmentManager(), "CONTACT_DIALOG");

                        }
                    });
                }else{
                    header = View.inflate(context,R.layout.play_list_header, null);
                    TextView text = (TextView) header.findViewById(R.id.say_text_view);
                    text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d("CONTACT", " 弹出对话框 ");
                            v.setEnabled(false);

                            dialog = MyDialogFragment.newInstance(-1, -1, true, false);
                            dialog.show(((QupaiActivity)v.getContext()).getSupportFragmentManager(), "CONTACT_DIALOG");

                        }
                    });
                    mListView.addHeaderView(header);
                }
            }
            // Pending uploads are listed before the page rows, so local uploads stay at the top
            // after a refresh.
            mItemList.clear();
            addUploadContent();
            mScriberFormList.clear();
            mItemList.addAll(data.getList());

            if(mItemList.size()==0){
                showError(R.string.load_no_data);
            }

            cursor = data.getCursor();
            nearCursor = data.getNearCursor();
            // Worked case: both cursors are -1 but the stored limit is still -1 while uid is 1234,
            // so mHasMore stays true and one more NEXT is allowed, after which nextHomeData stores
            // 1234 and later refreshes stop paging.
            if (cursor == -1 && nearCursor == -1) {
                if (GetFirstLoadLimit() != uid) {
                    mHasMore = true;
                } else {
                    mHasMore = false;

                }
            } else {
                mHasMore = true;
            }
            mPtrFrameLayout.refreshComplete();
            adapter.notifyDataSetChanged();

            ((QupaiActivity)context).getNotice().setHomePageNum(0);

            // The first-load flag defaults to true; only when it has been cleared is it set back
            // and a next page fetched straight away.
            if(!GetFirstLoadLimitUID()){
                Log.d("up","GetFirstLoadLimit()"+GetFirstLoadLimit()+"uid"+uid+"GetFirstLoadLimitUID:"+GetFirstLoadLimitUID());
                SetFirstLoadLimitUID(true);
                loadNext();
            }
        }
    }

    /**
     * Same rebuild as upHomeData for RELOAD: it closes the contacts dialog, skips the look-more
     * header and the chained next page, and shows the error view only when nothing is left to
     * list.
     */
    private void firstEnterHomeData(HomeNewForm data) {
        if(dialog!=null){
            dialog.dismiss();
        }
        if(tokenClient.isBindCompleted()) {
            if (header != null) {
                mListView.removeHeaderView(header);
            }

            if(funnyHeadView != null){
                if(getIsHasFollows()){
                    mListView.removeHeaderView(funnyHeadView);
                    mListView.addHeaderView(funnyHeadView);
                }else{
                    mListView.removeHeaderView(funnyHeadView);
                }

            }

            // Lock handling matches upHomeData, but this header is inflated through FontUtil and
            // its text disables itself when tapped.
            boolean unLock = data.isUnlock();

            if (!unLock) {
                int hideCount = data.getHideCount();
                if(hideCount>0 && data.getList().size()>0){
                    adapter.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d("CONTACT", " 弹出对话框 ");
                            v.setEnabled(false);
                            dialog = MyDialogFragment.newInstance(-1, -1, true, false);
                            dialog.show(((QupaiActivity)v.getContext()).getSupportFragmentManager(), "CONTACT_DIALOG");

                        }
                    });
                    if (header != null) {
                        mListView.removeHeaderView(header);
                    }
                }else{
                    header = FontUtil.applyFontByInflate(context,R.layout.play_list_header,null,false);
                    TextView text = (TextView) header.findViewById(R.id.say_text_view);
                    text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Log.d("CONTACT", " 弹出对话框 ");
                            v.setEnabled(false);
                            dialog = MyDialogFragment.newInstance(-1, -1, true, false);
                            dialog.show(((QupaiActivity)v.getContext()).getSupportFragmentManager(), "CONTACT_DIALOG");

                        }
                    });
                    mListView.addHeaderView(header);
                }

            }else {
                if (header != null) {
                    mListView.removeHeaderView(header);
                }
            }

            mItemList.clear();
            addUploadContent();
            mScriberFormList.clear();
            mItemList.addAll(data.getList());

            cursor = data.getCursor();
            nearCursor = data.getNearCursor();
            if(cursor==-1&&nearCursor==-1){
                // Same end-of-feed rule as in upHomeData, except that hasData forces more to stay
                // on. When either cursor is still open, more pages are offered.
                if (GetFirstLoadLimit() != uid) {
                    mHasMore = true;
                } else {
                    mHasMore = false;
                    if(hasData) {
                        mHasMore = true;
                    }

                }
            } else {
                mHasMore = true;
            }

            mPtrFrameLayout.refreshComplete();
            // An empty list shows the no-data message instead of redrawing the adapter.
            if(mItemList.size()==0){
                showError(R.string.load_no_data);
            }else{
                adapter.notifyDataSetChanged();
            }

            // Resets the home page unread count on the message notice.
            QupaiApplication.getMessageLooperSender(context).getMessageNotice((Activity)context).setHomePageNum(0);


        }
    }
    private void addUploadContent() {
        // Needs a token manager with a user form; without a user no upload rows are added.
        UserForm user = tokenClient.getTokenManager().getUserForm();
        if (user == null)
            return;
        List<ContentSubmit> releasedcontentformlist = UploadService.getInstance().getReleasedcontentformlist();
        if (releasedcontentformlist.size()>0){
            for(ContentSubmit cs : releasedcontentformlist) {
                // Each released submission becomes a type 0 row built from the current user's
                // profile.
                SubstanceForm sf = cs.asSubstance(user);
                IndexForm e = new IndexForm();
                e.setData(sf);
                e.setType(0);
                mItemList.add(e);
            }
        }

    }

    /**
     *  让列表中第一个 TimelineMessageLayout 在动画结束后显示图片
     */
    public void showImageAfterAnimation(){
        // Scans only the child views currently attached to the list and stops at the first whose
        // tag is a TimelineMessageLayout.
        ListView listView = mListView;
        int count = listView.getChildCount();
        for (int i =0 ; i< count ; i++){
            View v = listView.getChildAt(i);
            Object o = v.getTag();
            if(o!=null && o instanceof TimelineMessageLayout){
                ((TimelineMessageLayout) o).showImageAfterAnimation();
                break;
            }
        }
        mListView.bringToFront();

    }
    /**
     * Reloads from cursor 0 with RELOAD, the same request as the first load.
     */
    protected void onError() {
        cursor = 0;
        nearCursor = 0;
        loadData(DataLoader.LoadType.RELOAD, cursor,nearCursor );
    }

    /**
     * Smooth-scrolls to the top, then 100 ms later jumps there if the list has not reached row 0;
     * with true it also resets the cursors and starts the refresh animation.
     */
    public void setSelectSigleTop(boolean bool){
        mListView.smoothScrollToPosition(0);
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // with a looper, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListView.getFirstVisiblePosition() > 0) {
                    mListView.setSelection(0);
                }
            }
        }, 100);

        if(bool){
            cursor = 0;
            nearCursor = 0;
            mPtrFrameLayout.autoRefresh(false);
        }

    }
    /**
     * Each overload forwards to the three-argument version with defaults for top offset and
     * callback flag.
     */
    public void setSelectImmediate(final int position) {
        setSelectImmediate(position, 0, true);
    }

    public void setSelectImmediate(final int position, boolean hasCallBack) {
        setSelectImmediate(position, 0, hasCallBack);
    }

    public void setSelectImmediate(final int position, final int top) {
        setSelectImmediate(position, top, false);
    }


    /**
     * Adapter-facing helper over mItemList; it gives the adapter the list, lets rows be deleted
     * and redraws on demand.
     */
    private final CommonAdapterHelper commentAdapterHelper = new CommonAdapterHelper() {
        @Override
        public int deleteItem(final int position) {
            Log.d("deleteItem", "mItemList.size()" + mItemList.size() + "paramInt" + position+mItemList.toString());
            // Out-of-range positions are ignored; only SubstanceForm rows are removed, and
            // removing one also drops its upload form and cancels the upload service.
            if (mItemList != null && mItemList.size() > position && adapter != null) {
                if(((IndexForm) mItemList.get(position)).getData() instanceof SubstanceForm){
                    IndexForm sub = (IndexForm) mItemList.remove(position);
                    UploadService.getInstance().removeUploadForm(((SubstanceForm) sub.getData()));
                    UploadService.getInstance().cancel();
                }
                Log.d("deleteItem", "mItemList.size()" + mItemList.size() + "paramInt" + position+mItemList.toString());


                // When the last row goes and no more pages exist, the common edition shows the
                // guide and other editions keep the feed frame.
                if (mItemList.size() <= 0 && !mHasMore) {
                    mItemList.clear();
                    if(EditionUtils.EditionIsCommon(context)){
                        setGuideViewVisible(View.VISIBLE);
                    }else {
                        setGuideViewVisible(View.GONE);
                    }
                }
                adapter.notifyDataSetChanged();
                // Any open share menu is closed after a delete.
                if(shareMenu.isExpand()){
                    shareMenu.finish();
                }
            }
            return 0;
        }

        @Override
        public void deleteItem(Object o) {

        }


        @Override
        public Object getItemList() {
            return mItemList;
        }

        @Override
        public void notifyChange() {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Contacts dialog shown from the header or adapter clicks; a RELOAD dismisses it.
     */
    MyDialogFragment dialog;

    /**
     * Choice made in the first-limit dialog; onlyFriendListener stores its opposite once the
     * server accepts the setting.
     */
    private boolean isLookFriend = false;

    /**
     * Shared by the funny head and the banner head; it only acts when the funny head exists,
     * clearing both notice fields and badges before opening the funny content page.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mFunnyHeadView != null){

                QupaiApplication.getMessageLooperSender(mActivity).getMessageNotice(mActivity).setFunnyAvatar(null);
                QupaiApplication.getMessageLooperSender(mActivity).getMessageNotice(mActivity).setThumbnailsUrl(null);

                mFunnyHeadView.showFunnyNewUser(null,View.GONE);
                mFunnyHeadView.showFunnyThumbnail(null,View.GONE);
                FunnyContentActivity.show(mActivity);
            }
        }
    };

    /**
     * Tracks connectivity: when a connection comes up on a type different from the last recorded
     * one, or none was recorded, and it is Wi-Fi, queued uploads start; for example last mobile,
     * now Wi-Fi starts them.
     */
    class NetworkChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {

            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){

                NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A broadcast without network info is logged and skipped, so the stored network
                // type stays as it was.
                if(ni==null){
                    Log.e("NETWORK","onReceive NetworkInfo ni == null");
                    return;
                }
                if(ni.getState()==NetworkInfo.State.CONNECTED){
                    int lastNetworkType = QupaiApplication.getLastNetworkType(context);
                    if(lastNetworkType==-1 || lastNetworkType!=ni.getType()){
                        if(ni.getType()==ConnectivityManager.TYPE_WIFI){
                            UploadService.getInstance().uploadToBeList();
                        }
                    }
                    QupaiApplication.setCurrentNetworkType(context,ni.getType());
                }else{
                    // Any state other than CONNECTED records -1, so the next Wi-Fi connection
                    // counts as a change.
                    QupaiApplication.setCurrentNetworkType(context,-1);
                }
            }

        }
    }


    /**
     * Moves the list to its first row at offset 0; with more than ten rows and the list not
     * already at row 0, it first sets the selection to row 5.
     */
    public void setSelectImmediate(final int position,final int top,boolean hasCallBack) {

        if (mItemList.size() > 10){
            if (mListView.getFirstVisiblePosition() != 0) {
                mListView.setSelection(5);
            }
            mListView.setSelectionFromTop(0,0);
        }else{
            mListView.setSelectionFromTop(0,0);
        }
    }

    public boolean isFirstLoadData() {
        return isFirstLoadData;
    }

    public void setFirstLoadData(boolean isFirstLoadData) {
        this.isFirstLoadData = isFirstLoadData;
    }

    /**
     * After an upload completes: with topic text and no dialog open, the topic dialog opens and,
     * if the user chooses to share, the operation sheet follows for that row; otherwise the
     * first-release share dialog may appear.
     */
    private void setReleaseGuide(final int position, final SubstanceForm substance){

        if(topicShareText!=null&&!isShareDialogShow) {
            isShareDialogShow = true;
            String thumbUrl = substance.getThumbnailsUrl();

            final TimelineTopicShareDialog topicDialog = TimelineTopicShareDialog.newInstance(thumbUrl, topicShareText);
            topicDialog.setListener(new TopicShareDialogDismissListener() {
                @Override
                public void dialogDismiss(boolean isShare) {
                    isShareDialogShow = false;
                    if(isShare){
                        broComFrameOp(position,substance,topicShareText);
                    }
                }
            });
            // Uses the platform FragmentManager, while the other dialogs here use the support one.
            topicDialog.show(mActivity.getFragmentManager(),null);

        }else{
            final AppGlobalSetting sp = new AppGlobalSetting(mActivity);
            sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref",false);
            // The first-release flag defaults to true and is cleared afterwards whether or not the
            // dialog was shown, so this dialog is offered at most once.
            boolean isFirstRelease = sp.getBooleanGlobalItem("Qupai_release_first_success",true);

            // Shown only when the share app is reported installed by WeChatEntity and the tab is
            // visible and started.
            if( isFirstRelease && WeChatEntity.isWxInstall(mActivity) && isShowGuide){
                TimelineWxShareDialog dialog = TimelineWxShareDialog.newInstance();

                dialog.setShareListener(new TimelineWxShareDialog.ShareToWXDynamics() {
                    @Override
                    public void shareToWxDynamics() {
                        //微信分享

                        new ShareModel.Builder().setActivity(mActivity).setDescription(substance.getDescription())
                                .setShareUrl(substance.getShareUrl())
                                .setVideoUrl(substance.getVideoUrl())
                                .setSharePlatform(3)
                                .setType(substance.getType())
                                .setAvatarUrl(substance.getSubscriber().getAvatar())
                                .setNickName(substance.getSubscriber().getNickName())
                                .setThumbnailUrl(substance.getThumbnailsUrl())
                                .setTransaction("mv")
                                .setIsShareContentOwnSelf(true)
                                .build().share();
                    }
                });

                dialog.show(mActivity.getFragmentManager(),null);
            }
            sp.saveGlobalConfigItem("Qupai_release_first_success", false);
        }

    }
    /**
     * Reports how the topic share dialog closed; true means the user chose to share.
     */
    public interface TopicShareDialogDismissListener{
        void dialogDismiss(boolean isShare);
    }

    /**
     * Helper handed to BottomOp: it confirms and deletes a row and resumes playback when the sheet
     * closes.
     */
    public class BottomEntity implements BottomOp.BottomOpHelper {
        @Override
        public void deleteListViewItem(Context callerContext, final int position, final int upload, final long cid) {
            MyDialogFragment dialog = MyDialogFragment.newInstance(
                    -1, R.string.dialog_message_delete_video, "",
                    R.string.dialog_delete, -1, R.string.dialog_cancel, null, true);

            dialog.setPositiveClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // With a network, upload values 0 and 2 also send a server delete whose
                    // outcome only shows a toast; the row is removed locally right away in either
                    // case.
                    if (CommonDefine.hasNetwork(context)) {
                        if(upload==2 || upload==0){
                            DeleteContent del = new DeleteContent(tokenClient);
                            List<Object> args = new ArrayList<Object>();
                            args.add(String.valueOf(cid));
                            del.init(new LoadListenner() {
                                @Override
                                public void onLoadError(int i, Object o, DataLoader.LoadType loadType) {
                                    Log.d("qupai_delete", " 删除失败");
                                    ToastUtil.showToast(context, R.string.my_delete_failed);
                                }

                                @Override
                                public void onLoadEnd(Object o, int i, DataLoader.LoadType loadType) {
                                    Log.d("qupai_delete", " 删除成功");
                                    ToastUtil.showToast(context, R.string.my_delete_success);
                                }
                            }, null, args);
                            del.loadData(DataLoader.LoadType.RELOAD);
                        }
                        if(commentAdapterHelper!=null){
                            commentAdapterHelper.deleteItem(position);
                        }
                    }
                    else {
                        // Without a network, only upload values 3, -1 and 1 are removed locally;
                        // other values show a network error and keep the row.
                        if(upload==3
                                || upload==-1
                                || upload == 1){
                            if(commentAdapterHelper!=null){
                                commentAdapterHelper.deleteItem(position);
                            }
                        }else {
                            ToastUtil.showToast(context,R.string.my_delete_failed_network_error);
                        }
                    }

                }
            });

            // Cancelling resumes the playback that was paused for the dialog.
            dialog.setNegativeClick(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    resumePlay();

                }
            });
            // context must be a FragmentActivity for the support fragment manager.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "dialog");
        }

        @Override
        public void rePlay() {
            Log.d("AUTOPLAY", "保存对话框消失后回调，恢复视频播放");
            resumePlay();
        }
    }

    /**
     * Opens the operation sheet for the row at index; a negative index does nothing, and any
     * exception while building or showing it is printed and swallowed.
     */
    private void broComFrameOp(int index,final SubstanceForm substance,String topicTxt) {
        Log.d("Dialog", "broComFrameOp 1："  );
        if(index>-1) {
            try {
                final BottomOp bottomOp = new BottomOp(tokenClient,substance,
                        null,null, index, context,bottomentity,sinaBind,1);

                bottomOp.setShowTopicText(topicTxt);
                FragmentManager fragmentManager = ((FragmentActivity) context)
                        .getSupportFragmentManager();
                TimelineBottomOpDialog timelineBottomOpFragment = TimelineBottomOpDialog
                        .newInstance();
                timelineBottomOpFragment.setmDialogFragmentHelper(bottomOp);
                timelineBottomOpFragment.setmList(bottomOp.mList);
                // Playback resumes when the sheet is dismissed.
                timelineBottomOpFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        Log.d("AUTOPLAY", "moredialog消失后回调，恢复视频播放");
                        resumePlay();
                    }
                });
                Log.d("Dialog", "broComFrameOp 2："+System.currentTimeMillis());
                timelineBottomOpFragment.show(fragmentManager,
                        "ChannelMoreDialogFragment");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows a non-cancelable dialog about limiting the feed; both buttons clear the first-load
     * flag and send the setting, and Later also records the user id; the method returns false.
     */
    private boolean FirstLimitManager(){
        // Logs a stack trace so the caller of the dialog shows up in the log.
        Log.e("FirstLimitManager", "next", new Exception());
        MyDialogFragment dialog = MyDialogFragment.newInstance(-1,
                R.string.dialog_title_lookmay, "",
                R.string.limit_dialog_set_now, -1, R.string.limit_dialog_later, null, true);

        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                SetFirstLoadLimitUID(false);
                isLookFriend=true;
                uploadSetOnlyFriend(isLookFriend);

            }
        });

        dialog.setNegativeClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                isLookFriend=false;
                SetFirstLoadLimitUID(false);
                SetFirstLoadLimit(uid);
                uploadSetOnlyFriend(isLookFriend);
                dialogInterface.dismiss();
            }
        });
        dialog.show(((QupaiActivity) mActivity).getSupportFragmentManager(),"dialog");
        dialog.setCancelable(false);

        return false;
    }
    /**
     * Maps the choice to the request value: true sends 0 and false sends 1.
     */
    private void uploadSetOnlyFriend(boolean islookFriend){

        int onlyFriend=islookFriend?0:1;

        Log.d("tokenClient",""+tokenClient);

        List<Object> paramsList=new ArrayList<Object>();
        paramsList.add(onlyFriend);

        OnlyFriendLoader onlyFriendLoader = new OnlyFriendLoader(tokenClient);
        onlyFriendLoader.init(onlyFriendListener,null,paramsList);
        onlyFriendLoader.reload();

    }

    /**
     * On success stores the inverse of isLookFriend, records the user id and refreshes the feed
     * from the start; on failure only the user id is recorded.
     */
    private LoadListenner onlyFriendListener =new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            setLookFriendLimit(!isLookFriend);
            SetFirstLoadLimit(uid);
            cursor = 0;
            nearCursor = 0;
            loadData(DataLoader.LoadType.UP, cursor, nearCursor);
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            SetFirstLoadLimit(uid);
        }
    };

    /**
     * The key is suffixed with the id and stores the id itself, so GetFirstLoadLimit returns uid
     * once it is recorded for this user and -1 before that.
     */
    private void SetFirstLoadLimit(Long uid){
        AppGlobalSetting sp=new AppGlobalSetting(context);
        sp.saveConfigItem("com.duanqu.qupai.first_load_firends"+uid,uid.longValue());
    }
    private long GetFirstLoadLimit(){
        AppGlobalSetting sp=new AppGlobalSetting(context);
        long longUid = sp.getLongConfigItem("com.duanqu.qupai.first_load_firends"+uid,-1L);
        return longUid;
    }

    /**
     * Per-user first-load flag; GetFirstLoadLimitUID returns true until it has been stored.
     */
    private void SetFirstLoadLimitUID(boolean isLoaded){
        AppGlobalSetting sp=new AppGlobalSetting(context);
        sp.saveConfigItem("com.duanqu.qupai.first_load_firends_uid"+uid,isLoaded);
    }
    private boolean GetFirstLoadLimitUID(){
        AppGlobalSetting sp=new AppGlobalSetting(context);
        boolean isFirst = sp.getBooleanConfigItem("com.duanqu.qupai.first_load_firends_uid"+uid,true);
        return isFirst;
    }

    private void setLookFriendLimit(boolean bool){
        AppGlobalSetting mGlobalsetting = new AppGlobalSetting(context);
        // Saved under the current user id scope.
        mGlobalsetting.saveConfigItem("onlyFriendSetting",bool,uid);
    }
    //banner_home_head.xml
    public View getCoverView(Context context) {
        // Inflates a new banner head and replaces holderCover each time, starting a banner reload
        // at once.
        View view = LayoutInflater.from(context).inflate(
                R.layout.banner_home_head, null);
        holderCover = new HolderCover(view, context);
        holderCover.banner.reloadBanner(tokenClient);

        view.setTag(holderCover);
        return view;
    }

    HolderCover holderCover;
    /**
     * Holds the banner view and its image; the banner's remove callback takes the head out of the
     * guide layout.
     */
    public class HolderCover {

        HomeBannerHeadView banner;

        ImageView imgBanner;

        public HolderCover(View view, Context context) {

            imgBanner = (ImageView) view.findViewById(R.id.img_banner);
            banner = new HomeBannerHeadView(view, imgBanner, context);
            banner.setListener(new HomeBannerHeadView.RemoveBannerListener() {
                @Override
                public void removeBanner() {
                    if( bannerHead != null){
                        Log.d("mVideoLayout","removeView+bannerHead");
                        mVideoLayout.removeView(bannerHead);
                    }
                }
            });

            view.setTag(this);
        }
    }

    /**
     * Inflates from mActivity, so setActivity must have run; the banner shares the funny-head
     * click listener.
     */
    private void addHeadBanner(){
        bannerHead = getCoverView(mActivity);
        bannerHead.setOnClickListener(onClick);
    }

    /**
     * Starts unlocked; the contacts service result moves it to locked or unlocked, and upHomeData
     * sets it back to unlocked after showing the contacts header.
     */
    private int isUserLock = IS_USER_UNLOCK;

    /**
     * Reads the contacts upload state once and unbinds in every branch, so each bind gives one
     * reading.
     */
    public final ServiceConnection contactsConn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SyncContacts.ContactBinder b = (SyncContacts.ContactBinder)service;
            int contactUploadState = b.getContactUploadState();
            Log.d("CONTACT","通讯录服务绑定成功  : "+contactUploadState);

            switch (contactUploadState) {

            // States 2 and 4 mark the user unlocked and 5 marks them locked; any other state
            // leaves isUserLock as it was.
            case 2:
            case 4:
                isUserLock = IS_USER_UNLOCK;
                context.unbindService(contactsConn);
                break;

            case 5:
                isUserLock = IS_USER_LOCK;
                context.unbindService(contactsConn);
                break;
            case 3:
            case 9:
                context.unbindService(contactsConn);
                break;
            case 8:
                context.unbindService(contactsConn);
                break;
            default:
                context.unbindService(contactsConn);
            }
        }
    };


}
