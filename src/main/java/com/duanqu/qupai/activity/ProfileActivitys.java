/*
 * Shows one user's profile as a list with a cover header and three tabs: own videos, liked videos
 * and published videos. Each tab keeps its own adapter, item list, loader and empty view in a
 * TabPageItem, and mRequestType together with mTabPageItem picks the tab that list callbacks act
 * on. The loaders start as a chain rather than together: the first video result starts the like
 * loader, and the first like result starts the publish loader. Each loader reports through
 * onLoadEnd, where the SaveParams tag it was given routes the data to that tab's handler. Header
 * data comes from a separate "/user/center" request, which is repeated after refreshes and edits.
 * Child activities that return result code 40 make this activity pass 40 on to its own caller and
 * finish.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.Interface.NotifyIncreasePlayTime;
import com.duanqu.qupai.R;
import com.duanqu.qupai.VideoRecordActivity;
import com.duanqu.qupai.adapter.AutoPlayController;
import com.duanqu.qupai.adapter.ProfileTimelineAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.UserDetailForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.UserCenterAllLoader;
import com.duanqu.qupai.request.UserCenterForwardLoader;
import com.duanqu.qupai.request.UserCenterLikeLoader;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.ProfileCover;
import com.duanqu.qupai.widget.ScrollOverListView;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProfileActivitys extends BaseActivity implements ScrollOverListView.OnPullDownListener, AutoPlayController.AutoPlayListViewHelper, NotifyIncreasePlayTime, CommonAdapterHelper, DataLoader.LoadListenner, ProfileCover.ProfileCoverHelp {
    private static final String TAG = ProfileActivitys.class.getSimpleName();

    /**
     * Request code whose result reloads the header data, but only when a result Intent comes back.
     */
    public static final int REQUSET_TYPE_EDIT_INFO = 0;

    /**
     * Read from the launch bundle in onCreate and used as the only user id for all three loaders
     * and the header request. It is also compared with the logged-in uid to decide whether the
     * empty video view can be clicked.
     */
    private Long mUid;
    private int mScreenWidth = 0;
    /**
     * Current tab: 1 for videos, 2 for likes, 3 for published, matching SaveParams.type.
     * resetAdapter maps it to mTabPageItem.
     */
    private int mRequestType = 1;
    private FrameLayout mWaitingBar;
    private ScrollOverListView mScrollOverListView;
    private Context mContext;
    private AutoPlayController autoPlayController;
    private static final int PROFILE_EDIT_FOR_VIDEO = 900;
    private int mShowIndex = 0;


    private TabPageItem mVideoTabPageItem = new TabPageItem(); //视频栏目的Item
    private TabPageItem mLikeTabPageItem = new TabPageItem();  //赞过栏目的
    private TabPageItem mPublishTabPageItem = new TabPageItem();   //发布栏目

    /**
     * Tab whose adapter is attached to the list. onMore, onRefresh, deleteItem, getItemList and
     * notifyChange all act on it, so it is switched only through resetAdapter.
     */
    private TabPageItem mTabPageItem = mVideoTabPageItem;

    private FrameLayout mParentLayout = null;

    private View mNoDataView = null;

    private ActionBar mActionBar;

    /**
     * Handed to each loader's init and returned as the page argument of onLoadEnd, where type
     * chooses which tab's list receives the data.
     */
    static class SaveParams {   //对tabitem进行标识管理
        public boolean refresh = false;
        public int type = 1;   //1:代表原创视频标志    2：代表赞过标志    3：代表发布标志
        public SaveParams() {
        }

        public SaveParams(int type, boolean refresh) {
            this.type = type;
            this.refresh = refresh;
        }
    }

    private ProfileCover mProfileCoverHeader;
    /**
     * Stays true until the publish loader has been started, either by handLikeData or by
     * onTabClicked, so that it is started once.
     */
    private boolean flag = true;
    /**
     * Stays true until the first video result starts the like loader.
     */
    private boolean likeflag = true;
    /**
     * Set by onRefresh and onTabClicked. The next handled load result reloads the header with
     * isfirstLoad false and then clears this flag.
     */
    private boolean refresh = false;
    /**
     * Lets onTabClick skip the empty-content footer the first time it finds an empty tab.
     */
    private boolean first = true;

    /**
     * Starts the profile for result with request code 200. onActivityResult here handles 200, so a
     * nested profile that returns 40 closes this one as well.
     */
    public static void show(Activity context, Long uid, String nikeName) {
        Intent intent = new Intent();
        intent.setClass(context, ProfileActivitys.class);
        Bundle bundle = new Bundle();
        bundle.putLong("UID", uid);
        bundle.putString("NickName", nikeName);
        intent.putExtra("bundle", bundle);
        context.startActivityForResult(intent,200);
    }

    /**
     * Same extras as the Activity overload, but no result comes back. onCreate reads only "UID"
     * from the bundle.
     */
    public static void show( Context context, Long uid, String nikeName) {
        Intent intent = new Intent();
        intent.setClass(context, ProfileActivitys.class);
        Bundle bundle = new Bundle();
        bundle.putLong("UID", uid);
        bundle.putString("NickName", nikeName);
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_profiles);

        initActionBar();

        // Requires the "bundle" extra written by show(). Bundle.getLong returns 0 when "UID" is
        // absent.
        mUid = getIntent().getBundleExtra("bundle").getLong("UID");

        mRequestType = 1;

        DisplayMetrics metrics = getResources().getDisplayMetrics();//获取屏幕宽度
        mScreenWidth = metrics.widthPixels;
        mWaitingBar = (FrameLayout) findViewById(R.id.waitingBar);
        mScrollOverListView=(ScrollOverListView) findViewById(R.id.channelSingleListView);
        mContext = this;
        // The cover is built before the list exists in memory as a header, so getCoverView sees
        // mRequestType 1.
        mProfileCoverHeader = getCoverView();

        // The controller must exist before initAdapters, because all three adapters receive this
        // same instance.
        autoPlayController = new AutoPlayController();
        autoPlayController.setIsVisibleToUser(true);
        // The header is added before initData calls setAdapter. Older ListView versions reject
        // addHeaderView once an adapter is set.
        mScrollOverListView.addHeaderView(mProfileCoverHeader);

        mScrollOverListView.setVisibility(View.VISIBLE);
        mScrollOverListView.setOnPullDownListener(this);
        mScrollOverListView.setScrollingCacheEnabled(false);
        mScrollOverListView.setDrawingCacheEnabled(false);

        mParentLayout = (FrameLayout) findViewById(R.id.root_Layout);

        mNoDataView = NoDataViewUtil.getNoDataView(this, null, R.string.no_data);
        mNoDataView.setVisibility(View.GONE);
        mParentLayout.addView(mNoDataView);

        // The controller is configured with the list before any adapter is attached or any data is
        // loaded.
        autoPlayController.setInit(this, mShowIndex, 1, mScrollOverListView, this);
        initData(); //初始化基础数据
    }

    /**
     *
     * 初始化actionBar
     */
    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
    }

    /**
     * The adapters must exist before resetAdapter attaches the video adapter, since mRequestType
     * is 1. The waiting bar shown here is hidden only in handPublishData or onLoadError. On
     * success it therefore stays until the third loader in the chain reports.
     */
    private void initData() {    //初始化基础数据
        initAdapters();
        fristLoadData();
        resetAdapter();
        ShowWaiting();
        loadUserInfo(true);
    }
    @Override
    protected void onPause() {
        // Playback is stopped before the activity leaves the foreground, and onResume restarts it.
        stopPlay();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumePlay();
        super.onResume();
    }

    public void CancelWaiting() {
        if(mWaitingBar != null) {
            mWaitingBar.setVisibility(View.GONE);
        }
    }

    public void ShowWaiting() {
        if(mWaitingBar != null) {
            mWaitingBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reattaching the adapter makes the list show the chosen tab's rows. Any value other than 1 to
     * 3 leaves mTabPageItem and the list unchanged.
     */
    public void resetAdapter() {  //加载点击后的数据适配器
        switch (mRequestType) {
            case 1:
                mTabPageItem = mVideoTabPageItem;
                mScrollOverListView.setAdapter(mTabPageItem.adapter);
                mTabPageItem.adapter.notifyDataSetChanged();
                break;
            case 2:
                mTabPageItem = mLikeTabPageItem;
                mScrollOverListView.setAdapter(mTabPageItem.adapter);
                mTabPageItem.adapter.notifyDataSetChanged();
                break;
            case 3:
                mTabPageItem = mPublishTabPageItem;
                mScrollOverListView.setAdapter(mTabPageItem.adapter);
                mTabPageItem.adapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
    }

    /**
     * Three separate adapters share one autoplay controller, so switching tabs never rebuilds an
     * adapter.
     */
    private void initAdapters() {  //初始化默认数据适配器
        mVideoTabPageItem.adapter = new ProfileTimelineAdapter(mContext, this, autoPlayController, this,12);
        mLikeTabPageItem.adapter  = new ProfileTimelineAdapter(mContext, this, autoPlayController, this,12);
        mPublishTabPageItem.adapter  = new ProfileTimelineAdapter(mContext, this, autoPlayController, this,12);
    }

    private void fristLoadData() {  //加载默认数据
        initVideo(); //初始化视频数据加载
    }

    /**
     * The loader receives mUid in a one-element list and the SaveParams(1, true) tag. reload
     * starts the first fetch, whose result reaches handMyVedioData through onLoadEnd.
     */
    private void initVideo() {
        mVideoTabPageItem.dataLoader = new UserCenterAllLoader(QupaiApplication.getTokenManager(this));
        ArrayList<Object> userIds = new ArrayList<Object>();
        userIds.add(mUid);
        mVideoTabPageItem.dataLoader.init(this, userIds, new SaveParams(1, true));
        mVideoTabPageItem.dataLoader.reload();

    }
    /**
     * Called once, from the first video result. Its results reach handLikeData.
     */
    private void initLike() {
        mLikeTabPageItem.dataLoader = new UserCenterLikeLoader(QupaiApplication.getTokenManager(this));
        ArrayList<Object> userIds = new ArrayList<Object>();
        userIds.add(mUid);
        mLikeTabPageItem.dataLoader.init(this, userIds, new SaveParams(2, true));
        mLikeTabPageItem.dataLoader.reload();

    }
    /**
     * Called from the first like result or from onTabClicked, whichever comes first. Its results
     * reach handPublishData.
     */
    private void initPublish() {
        mPublishTabPageItem.dataLoader = new UserCenterForwardLoader(QupaiApplication.getTokenManager(this));
        ArrayList<Object> userIds = new ArrayList<Object>();
        userIds.add(mUid);

        mPublishTabPageItem.dataLoader.init(this, userIds, new SaveParams(3, true));
        mPublishTabPageItem.dataLoader.reload();
    }

    /**
     * All three tabs take the same path. Any other mRequestType ignores the request.
     */
    @Override
    public void autoPlay(int postion) {
        switch (mRequestType) {
            case 1:
                moveToScreen(postion);
                break;
            case 2:
                moveToScreen(postion);
                break;
            case 3:
                moveToScreen(postion);

                break;
            default:
                break;
        }


    }

    /**
     * Negative positions are ignored. Items are cast to ActionForm, so the adapter must hold
     * ActionForm rows.
     */
    private void moveToScreen(int postion) {   //移动至屏幕
        if (mTabPageItem.adapter != null) {
            if (postion < 0) {
                return;
            }
            ActionForm ac= (ActionForm) mTabPageItem.adapter.getItem(postion);
            if (ac != null && autoPlayController != null) {
                autoPlayController.moveToScreen(postion,ac);
                Log.d("AUTOPLAY", "----------movetoscreen parent------------"+postion);
            }

        }
    }

    /**
     * Pauses the shared ImageLoader singleton, which affects every image load in the app until
     * resumeGetImage is called.
     */
    @Override
    public void pauseGetImage() {
        ImageLoader.getInstance().pause();
    }

    @Override
    public void resumeGetImage() {
        ImageLoader.getInstance().resume();
    }

    /**
     * Asks only the current tab's loader for the next page. The result comes back in onLoadEnd
     * with operation 1.
     */
    @Override
    public void onMore() {

        mTabPageItem.dataLoader.getNext();
    }

    /**
     * Asks the current tab's loader for fresh data, with operation 2 in the handlers. Because
     * refresh is set, the header is reloaded once that result is handled.
     */
    @Override
    public void onRefresh() {

        mTabPageItem.dataLoader.getUp();
        refresh = true;
    }

    /**
     * Ignores out-of-range positions. The controller's counts are shifted by one to account for
     * the header row: with 5 items, deleting position 2 leaves 4 and passes (5, 3). An emptied
     * list re-selects the same tab, which refetches and can show the empty footer. The method
     * returns 0 in all cases.
     */
    @Override
    public int deleteItem(int position) {
        if ((mTabPageItem.itemList != null) && (mTabPageItem.itemList.size()> position) && mTabPageItem.adapter != null) {
            mTabPageItem.itemList.remove(position);
            autoPlayController.resetPlayPositionWhenDelete(mTabPageItem.itemList.size()+1,position+1);
            mTabPageItem.adapter.notifyDataSetChanged();
            if (mTabPageItem.itemList.size() == 0) {
                onTabClicked(mRequestType);
                resetFirstIndex();
            }
        }

        return 0;
    }

    /**
     * ListView.getCount includes headers and footers. When the rows left equal the item count, the
     * first item index is reset to 0. Example: 1 header, 1 footer, count 2 and size 0 give 2 - 1 -
     * 1 = 0, so the index is reset.
     */
    private void resetFirstIndex() {
        int headers = mScrollOverListView.getHeaderViewsCount();
        int foots = mScrollOverListView.getFooterViewsCount();
        int count = mScrollOverListView.getCount();
        int size = mTabPageItem.itemList.size();

        if (count - foots - headers == size) {
            mScrollOverListView.setFirstItemIndex(0);
        }

    }

    /**
     * Removes by equals rather than by index. When the list empties, the empty footer is shown.
     */
    @Override
    public void deleteItem(Object item) {
        if (mTabPageItem.itemList != null && mTabPageItem.itemList.contains(item)) {
            mTabPageItem.itemList.remove(item);
            if (mTabPageItem.itemList.size() == 0) {
                showNoContentFooter(mRequestType);
            }
        }
    }
    /**
     * The length check uses the current tab, while tabType chooses which empty view to show. The
     * footer is as tall as the screen is wide, giving a square area. The header is also reloaded.
     */
    private void showNoContentFooter(int tabType) {
        if (getCurrentSelectTabListLen(mRequestType) == 0) {
            View view= getNoContentFooter(tabType);
            if (view != null) {
                mScrollOverListView.setFooterMoreView(view,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mScreenWidth));
            }
            loadUserInfo(false);
        }
    }

    private void hideNoContentFooter(int tabType) {
            mScrollOverListView.removeFooterMoreView();
    }

    /**
     * The video empty view is built once and cached. On the viewer's own profile it opens the
     * recorder when clicked. The like and publish views are rebuilt on every call. Unknown types
     * return null, and the caller skips null.
     */
    private View getNoContentFooter(int tabType) {
        View view = null;
        switch (tabType) {
            case 1:
                if (mVideoTabPageItem.noContentView == null) {
                    if (mUid!=null&&mUid.longValue() == UserContext.getInstance().getUserForm().getUid()) {
                        mVideoTabPageItem.noContentView = NoDataViewUtil.getNoDataView(this, mShotMoreworksButtonListener,R.string.profile_no_data);
                        mVideoTabPageItem.noContentView.setBackgroundColor(getResources().getColor(R.color.white));
                    } else {
                        mVideoTabPageItem.noContentView = NoDataViewUtil.getNoDataView(this,  null,R.string.profile_no_data);
                        mVideoTabPageItem.noContentView.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
                view= mVideoTabPageItem.noContentView;

                break;
            case 2:
                    mLikeTabPageItem.noContentView = NoDataViewUtil.getNoDataView(this,  null,R.string.profile_no_like);
                    mLikeTabPageItem.noContentView.setBackgroundColor(getResources().getColor(R.color.white));
                view=mLikeTabPageItem.noContentView;
                break;
            case 3:

                    mPublishTabPageItem.noContentView = NoDataViewUtil.getNoDataView(this,  null,R.string.profile_no_pub);
                    mPublishTabPageItem.noContentView.setBackgroundColor(getResources().getColor(R.color.white));

                view=mPublishTabPageItem.noContentView;
                break;
            default:
                break;
        }
        return view;
    }

    View.OnClickListener leftclick=new View.OnClickListener() {   //返回按钮的初始化
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Opens the recorder with PROFILE_EDIT_FOR_VIDEO. A RESULT_OK from it makes onActivityResult
     * finish this activity with 40.
     */
    View.OnClickListener mShotMoreworksButtonListener = new View.OnClickListener() {   //跳转事件
        @Override
        public void onClick(View v) {
            int isNew = UserContext.getInstance().getIsNew();
            long uid = UserContext.getInstance().getUserForm().getUid();
            VideoRecordActivity.launch(ProfileActivitys.this,PROFILE_EDIT_FOR_VIDEO,isNew,uid,null);
        }
    };
    /**
     * The view is stored as its own tag.
     */
    public ProfileCover getCoverView() {
        ProfileCover profileCover = new ProfileCover(this,mRequestType);
        profileCover.setTag(profileCover);
        return profileCover;
    }



    /**
     * Every result first goes to the cover's mChangeUserCover, unless the activity is finishing,
     * and only then is it dispatched by request code. A result code of 40 is passed to this
     * activity's caller before finishing, so a stack of these screens closes one after another.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mProfileCoverHeader != null && !this.isFinishing()) {
            mProfileCoverHeader.mChangeUserCover.onActivityResult(requestCode, resultCode, data);
        }
        switch (requestCode) {
            case REQUSET_TYPE_EDIT_INFO:
                if (data != null) {
                    loadUserInfo(true);
                }
                break;
            case 15:
                if (resultCode == 40) {
                    setResult(40, data);
                    finish();
                } else if (resultCode  == 20) {
                    Log.d(TAG,"----------------------充视频详情页返回 -----------------------------");
                    if (data != null) {
                        // The position indexes the current tab's item list. A missing extra gives
                        // -1, and the result is then ignored.
                        int position = data.getIntExtra("EXTRA_POSITION", -1);
                        if (position < 0) {
                            return;
                        }
                        boolean delete = data.getBooleanExtra("IS_DELETE", false);
                        ActionForm ac = (ActionForm) data.getSerializableExtra("EXTRA_SOURCE");

                        if (delete) {
                            // A delete goes through deleteItem(int), so autoplay positions and the
                            // empty-tab handling are updated.
                            deleteItem(position);
                        } else {
                            // The returned ActionForm replaces the entry at the same index. The
                            // index must be below the list size, or remove throws
                            // IndexOutOfBoundsException.
                            mTabPageItem.itemList.remove(position);
                            mTabPageItem.itemList.add(position, ac);
                        }
                        mTabPageItem.adapter.notifyDataSetChanged(); //更新状态列表
                    }
                }
                break;
            case 120:
                if (resultCode == 40) {
                    setResult(40, data);
                    finish();
                }
                break;
            case 200:
                if ( resultCode == 40) {
                    setResult(40, data);
                    finish();
                }
                break;
            case 330:
                loadUserInfo(true);
                break;
            case PROFILE_EDIT_FOR_VIDEO:
                if(resultCode == RESULT_OK){
                    setResult(40, data);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void flushNewData() {

    }

    /**
     * Returns the current tab's live list, not a copy.
     */
    @Override
    public Object getItemList() {
        return mTabPageItem.itemList;
    }

    @Override
    public ListView getListView() {
        return mScrollOverListView;
    }

    /**
     * Runs at the end of every load handler, whichever tab the data was for, and acts on the
     * current tab. When the current tab is empty, onTabClick re-selects it, which removes the
     * footer and may show the empty view.
     */
    @Override
    public void notifyChange() {
        if (mTabPageItem.adapter != null) {
            mTabPageItem.adapter.notifyDataSetChanged();
        }

         if (mTabPageItem.itemList.size() <= 0) {
            onTabClick(mRequestType);
        }
    }


    /**
     * Operation 1 appends a page and operation 2 replaces the list after a pull-down. Operation 0
     * also replaces the list, without touching loadMoreData. This is the only handler that hides
     * the waiting bar.
     */
    private void handPublishData(ArrayList<ActionForm> datalist, int requestType, Object page, int operation) {
        CancelWaiting();
        if ((datalist != null) && (datalist.size() > 0 )){
            hideNoContentFooter(mRequestType);
            if (operation == 1) {   //更多数据
                mScrollOverListView.notifyLoadMoreComplete();
                mPublishTabPageItem.itemList.addAll(datalist);
            } else if (operation == 2) { //下拉刷新
                mScrollOverListView.refreshCompleteForPro();
                // Resetting to LOAD_MORE_DATA stops onTabClick from showing the "no more" notice
                // after a refresh.
                mPublishTabPageItem.loadMoreData = TabPageItem.LOAD_MORE_DATA;
                mPublishTabPageItem.itemList.clear();
                mPublishTabPageItem.itemList.addAll(datalist);
                autoPlayController.clearFisrtPlayFlag();
            } else if (operation == 0) {
                mPublishTabPageItem.itemList.clear();
                mPublishTabPageItem.itemList.addAll(datalist);
                mScrollOverListView.refreshCompleteForPro();
            }
        }else{
            if (operation == 1) {   //更多数据
                mScrollOverListView.notifyNoMoreData("已加载全部");
                // Records NO_MORE_DATA, value 1, which onTabClick checks when this tab is selected
                // again.
                mPublishTabPageItem.loadMoreData = TabPageItem.NO_MORE_DATA;
            }else if (operation == 2) {
                mPublishTabPageItem.itemList.clear();
                mScrollOverListView.refreshCompleteForPro();
                showNoContentFooter(mRequestType);
            } else if(operation == 0) {
                mScrollOverListView.refreshCompleteForPro();
                showNoContentFooter(mRequestType);
            }
        }
        notifyChange();
        if (refresh) {
            loadUserInfo(false);
            refresh = false;
        }
    }

    /**
     * The first like result starts the publish loader, once, through flag. A publish tab selected
     * before that, or after a like load that ended in onLoadError, starts it in onTabClicked.
     */
    private void handLikeData(ArrayList<ActionForm> datalist, int requestType, Object page, int operation) {
        if (flag) {
            initPublish();
            flag = false;
        }
        // Handles data the same way as handPublishData, but writes to the like tab's list.
        if ((datalist != null) && (datalist.size() > 0 )){
            hideNoContentFooter(mRequestType);
            if (operation == 1) {   //更多数据
                mScrollOverListView.notifyLoadMoreComplete();
                mLikeTabPageItem.itemList.addAll(datalist);
            } else if (operation == 2) { //下拉刷新
                mScrollOverListView.refreshCompleteForPro();
                mLikeTabPageItem.loadMoreData = TabPageItem.LOAD_MORE_DATA;
                mLikeTabPageItem.itemList.clear();
                mLikeTabPageItem.itemList.addAll(datalist);
                autoPlayController.clearFisrtPlayFlag();
            } else if (operation == 0) {
                mLikeTabPageItem.itemList.clear();
                mLikeTabPageItem.itemList.addAll(datalist);
                mScrollOverListView.refreshCompleteForPro();
            }
        }else{
            if (operation == 1) {   //更多数据
                mScrollOverListView.notifyNoMoreData("已加载全部");
                mLikeTabPageItem.loadMoreData = TabPageItem.NO_MORE_DATA;
            }else if (operation == 2) {
                showNoContentFooter(mRequestType);
                mLikeTabPageItem.itemList.clear();
                mScrollOverListView.refreshCompleteForPro();
            } else if(operation == 0) {
                mScrollOverListView.refreshCompleteForPro();
                showNoContentFooter(mRequestType);
            }
        }
        notifyChange();
        if (refresh) {
            loadUserInfo(false);
            refresh = false;
        }
    }

    /**
     * The like loader starts on the first video result, even an empty one, so the three tabs load
     * one after another rather than in parallel.
     */
    private void handMyVedioData(ArrayList<ActionForm> datalist, int requestType, Object page, int operation) {
        if (likeflag) {
            initLike();
            likeflag = false;
        }

        if ((datalist != null) && (datalist.size() > 0 )){
            hideNoContentFooter(mRequestType);
            if (operation == 1) {   //更多数据
                mScrollOverListView.notifyLoadMoreComplete();
                mVideoTabPageItem.itemList.addAll(datalist);
            } else if (operation == 2) { //下拉刷新
                mScrollOverListView.refreshCompleteForPro();
                mVideoTabPageItem.loadMoreData = TabPageItem.LOAD_MORE_DATA;
                mVideoTabPageItem.itemList.clear();
                mVideoTabPageItem.itemList.addAll(datalist);
                autoPlayController.clearFisrtPlayFlag();
            } else if (operation == 0) {
                mVideoTabPageItem.itemList.clear();
                mVideoTabPageItem.itemList.addAll(datalist);
                mScrollOverListView.refreshCompleteForPro();
            }
        }else{
            if (operation == 1) {   //更多数据
                mScrollOverListView.notifyNoMoreData("已加载全部");
                mVideoTabPageItem.loadMoreData = TabPageItem.NO_MORE_DATA;
            }else if (operation == 2) {
                showNoContentFooter(mRequestType);
                mVideoTabPageItem.itemList.clear();
                mScrollOverListView.refreshCompleteForPro();
            } else if(operation == 0) {
                mScrollOverListView.refreshCompleteForPro();
                showNoContentFooter(mRequestType);
            }
        }
        notifyChange();

        if (refresh) {
            loadUserInfo(false);
            refresh = false;
        }
    }

    /**
     * Playback stops first, because rows may shift under the player. data must be an ArrayList of
     * ActionForm and page the SaveParams given to init. Any type outside 1 to 3 is dropped.
     */
    @Override
    public void onLoadEnd(Object data, Object page, int operation) {
        stopPlay();
        ArrayList<ActionForm> datalist = (ArrayList<ActionForm>) data;
        mScrollOverListView.setShowFooter();
        SaveParams state = (SaveParams) page;
        switch (state.type) {
            case 1:
                handMyVedioData(datalist,mRequestType,page,operation);
                break;
            case 2:
                handLikeData(datalist,mRequestType,page,operation);
                break;
            case 3:
                handPublishData(datalist,mRequestType,page,operation);
                break;
        }

    }

    /**
     * Neither chain flag changes here. A failed first video load therefore never starts the like
     * loader.
     */
    @Override
    public void onLoadError(Object errorText, int orientation, int operation) {
        CancelWaiting();
        isNoData();
    }

    @Override
    public void onLoadStart(int operation) {

    }

    /**
     * Shows the empty footer only when the current tab has no items.
     */
    private void isNoData() {
        if (mTabPageItem.itemList.size() == 0) {
            showNoContentFooter(mRequestType);
        }
    }

    /**
     * 加载该人头部资料
     */
    public void loadUserInfo(final boolean isfirstLoad) {
        String apiName = "/user/center";
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", "" + mUid);
        MicroChannelHttpClient.getWithAuth(apiName, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                super.onFailure(statusCode, error, content);
            }
            @Deprecated
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (content == null) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.server_error));
                } else {
                    JSONObject jsonObject = JSONObject.parseObject(content);
                    if (jsonObject.getInteger("code").intValue() == 200) {
                        String result = jsonObject.getString("data");
                        UserDetailForm userDetail=null;
                        if (result != null) {
                            try {
                                userDetail = JSON.parseObject(result, UserDetailForm.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(mContext, getResources().getString(R.string.server_error));
                                return;
                            }
                            Log.e("userDetail",""+userDetail.toString());
                            mProfileCoverHeader.setData(userDetail, ProfileActivitys.this, mRequestType, isfirstLoad);
                            Log.e("screenWidth",""+MySystemParams.getInstance().screenWidth);

                            String name = userDetail.getNickName().toString().trim();
                            mActionBar.setTitle(name);
                        } else {
                            ToastUtil.showToast(mContext, getResources().getString(R.string.server_error));
                        }
                    } else {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.server_error));
                    }
                }

            }
        });
    }

    /**
     * Returns 0 for any type outside 1 to 3.
     */
    private int getCurrentSelectTabListLen(int tabType) {
        int count = 0;
        switch (tabType) {
            case 1:
                count = mVideoTabPageItem.itemList.size();
                break;

            case 2:
                count = mLikeTabPageItem.itemList.size();

                break;
            case 3:
                count = mPublishTabPageItem.itemList.size();
                break;
        }
        return count;
    }

    /**
     * After switching, the tab's data is always fetched again. A publish tab selected before its
     * loader exists starts it here, and clearing flag keeps handLikeData from starting a second
     * one. refresh makes the result also reload the header.
     */
    @Override
    public void onTabClicked(int tabType) {  //tab选择后到首位
        onTabClick(tabType);
        if (mTabPageItem == mPublishTabPageItem && mTabPageItem.dataLoader == null) {
            initPublish();
            flag = false;
        } else {
            mTabPageItem.dataLoader.getUp();
        }
        refresh = true;
    }

    /**
     * Keeps the header at the same pixel offset across tab switches. The top of the first visible
     * child is read before the adapter changes and reapplied to row 0. Example: a header scrolled
     * 120 px up gives a top of -120, so after the switch the header stays at -120.
     */
    public void onTabClick(int tabType) {

        int offset = 0;
        View child = mScrollOverListView.getChildAt(0);
        if (child != null) {
            offset = child.getTop();
        }
        mRequestType = tabType;

        resetAdapter();
        if (mTabPageItem.adapter != null) {
            // Autoplay starts again from the first row of the newly shown tab.
            autoPlayController.setPalyPositionWhenInit(0);
            autoPlayController.clearFisrtPlayFlag();
        }

        mScrollOverListView.removeFooterMoreView();

        if (getCurrentSelectTabListLen(mRequestType) <= 0) {
            if (first) {
                first = false;
            } else {
                showNoContentFooter(mRequestType);
            }
        }

        mScrollOverListView.setSelectionFromTop(0,offset);
        // 1 is NO_MORE_DATA, so a tab already loaded to its end shows the "no more" notice again.
        if (mTabPageItem.loadMoreData == 1) {
            mScrollOverListView.notifyNoMoreData("消息已拉取完毕");
        }
    }


    /**
     * One per tab. The load handlers fill itemList, and noContentView caches the empty view.
     * loadMoreData starts at LOAD_MORE_DATA and becomes NO_MORE_DATA once a "more" request returns
     * nothing.
     */
    static class TabPageItem {//保存tab和item的状态对象
        public static final int NO_MORE_DATA = 1;
        public static final int LOAD_MORE_DATA = 2;
        public ProfileTimelineAdapter adapter = null;
        public ArrayList<Object> itemList = new ArrayList<Object>();
        public DataLoader dataLoader = null;
        public int loadMoreData = LOAD_MORE_DATA;
        public View noContentView = null;
    }

    @Override
    public void resumePlay() {
        if (autoPlayController != null) {
            autoPlayController.resumePlay();
        }
    }

    @Override
    public void stopPlay() {
        if (autoPlayController != null) {
            autoPlayController.stopAllPlay();
        }
    }

    /**
     * Increments the item's show count in place and redraws, for example from 7 to 8. Null items
     * are skipped.
     */
    @Override
    public void notifyPlayTimesChange(int position) {
        ActionForm af = (ActionForm) mTabPageItem.adapter.getItem(position);
        if (af != null) {
            int showtimes = af.getContent().getShowTimes();
            af.getContent().setShowTimes(++showtimes);
            mTabPageItem.adapter.notifyDataSetChanged();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret=false;
        // The action bar's up button only finishes this activity.
        if(item.getItemId()== android.R.id.home){
            finish();
            ret = true;
        }else{
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
