/*
 * Shows a scrolling list of video action items for one feed kind, chosen by a request-type
 * argument that picks the DataLoader in innerInit, the header views in onCreateView and several
 * list behaviours. Loader callbacks (onLoadEnd, onLoadError), list callbacks (onRefresh, onMore)
 * and UploadService callbacks (onUploadStart, onUploadFailed, onUploadCompleted) all change the
 * shared mItemList and then notify the ActionAdapter, which reads that same list through
 * getItemList. The AutoPlayController is created once and is started, resumed and stopped by
 * lifecycle and visibility calls. Only the home type adds a banner header, an optional
 * refresh-prompt header, pending uploads and unread-count clearing. Views must exist before
 * innerInit runs, because loaders show the waiting overlay and their callbacks touch the adapter.
 */
package com.duanqu.qupai.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.Interface.DataFilter;
import com.duanqu.qupai.Interface.MessageExchange;
import com.duanqu.qupai.Interface.NotifyIncreasePlayTime;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.FriendsRecomendActivity;
import com.duanqu.qupai.ui.web.WebContainerActivity;
import com.duanqu.qupai.adapter.ActionAdapter;
import com.duanqu.qupai.adapter.AutoPlayController;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.bean.NotificationForm;
import com.duanqu.qupai.request.ChannelContentLoader;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.HomeBanner;
import com.duanqu.qupai.request.HomeLoader;
import com.duanqu.qupai.request.LatestLoader;
import com.duanqu.qupai.request.SearchContentLoader;
import com.duanqu.qupai.request.SubjectContentLoader;
import com.duanqu.qupai.request.TagContentLoader;
import com.duanqu.qupai.request.TopHotLoader;
import com.duanqu.qupai.request.UserCenterAllLoader;
import com.duanqu.qupai.request.UserCenterForwardLoader;
import com.duanqu.qupai.request.UserCenterLikeLoader;
import com.duanqu.qupai.services.AlarmService;
import com.duanqu.qupai.utils.AndroidDeviceManager;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UploadService;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.duanqu.qupai.widget.ScrollOverListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 */
public class TimelineFragment extends BaseFragment implements DataLoader.LoadListenner, ScrollOverListView.OnPullDownListener, AutoPlayController.AutoPlayListViewHelper, CommonAdapterHelper, DataFilter, NotifyIncreasePlayTime, UploadService.UploadServiceListener {
    private final String TAG = TimelineFragment.class.getSimpleName();

    /**
     * Returns a fragment with no arguments, so initRequestState does nothing and mRequestType
     * keeps its default of 1, the home type.
     */
    public static TimelineFragment newInstance() {
        return new TimelineFragment();
    }

    /**
     * For the home type onCreateView replaces this value with the host activity cast to
     * MessageExchange, so a value set here matters only for other types.
     */
    public void setMessageExchange(MessageExchange messageExchange) {
        this.messageExchange = messageExchange;
    }

    /**
     * Used only in home paths, to read the timeline unread count and to clear it once that data
     * has been loaded.
     */
    private MessageExchange messageExchange;

    /**
     * Holder of the banner header; it is set only for the home type, and onStart, onStop and the
     * empty-view refresh dereference it only under that type.
     */
    private HolderCover cover;

    /**
     * Loading overlay; ShowWaiting makes it block touches and CancelWaiting releases it.
     */
    private FrameLayout mWaitingBar;
    private FrameLayout mParentLayout = null;
    /**
     * Defaults to the home type; saved as "request_type" in onSaveInstanceState and read back in
     * onCreateView after a restore.
     */
    private int mRequestType = 1;


    // 自动播放管理类
    private AutoPlayController autoPlayController = new AutoPlayController();

    /**
     * Replaced by every init method; each one passes this fragment as listener, so all load
     * results return to onLoadEnd or onLoadError.
     */
    public DataLoader mLoader;

    protected ScrollOverListView mScrollOverListView;

    private ActionAdapter mAdapter;

    private int iPosition;
    /**
     * The request type selects the loader in innerInit, the headers in onCreateView, and where
     * handleData and onMore scroll or page.
     */
    public static final int REQUEST_TYPE_HOME = 1;
    public static final int REQUEST_TYPE_TAG = 2;
    public static final int REQUEST_TYPE_SEARCH = 3;
    public static final int REQUEST_TYPE_TOP = 4;
    public static final int REQUEST_TYPE_USERCENTER_ALL = 5;
    public static final int REQUEST_TYPE_SUBJECT = 6;
    public static final int REQUEST_TYPE_USERCENTER_LIKE = 7;
    public static final int REQUEST_TYPE_LATEST = 8;
    public static final int REQUEST_TYPE_USERCENTER_FORWARD = 9;
    public static final int REQUEST_TYPE_CHANNEL = 10;
    public static final int REQUEST_TYPE_DETAILPAGE = 11;
    public static final int REQUEST_TYPE_PERSONALPAGE = 12;
    public static final int REQUEST_TYPE_CHANNEL_CONTENT = 13;

    public static final int REQUEST_TYPE_ACTION_FRAM = 99;

    /**
     * Argument keys read by initRequestState from getArguments.
     */
    public static final String REQUESTTYPE = "requesttype";
    public static final String KEYWORD = "keyword";
    public static final String SHOWINDEX = "showindex";
    public static final String INNERPHOTO = "innerphoto";
    public static final String INNERPARAM = "innerparam";

    private String mKeyWord;
    private String innerPicture;

    private String innerParam;

    /**
     * Set when a load fails with no network or with certain state codes; onStart then reloads from
     * the top, and the Wi-Fi callback holds back uploads while it is true.
     */
    private boolean isNeedRefresh;

    /**
     * Home sets it to 1 and the top type takes it from arguments; for the top type the list is
     * scrolled to mShowIndex + 1, so a value of 3 selects list position 4.
     */
    private int mShowIndex = 0;

    /**
     * Live item list shared with the adapter; for the top type it may be replaced by the
     * application's shared list object itself, so later changes here also change that list.
     */
    List<Object> mItemList = new ArrayList<Object>();

    /**
     * fragment 不可见的优化
     */
    private boolean isVisibleToUser;


    /**
     * Pull-to-refresh scroll view inflated in onCreateView and added to mParentLayout; showNoData
     * attaches it as the list's empty view and showData detaches it.
     */
    private PullToRefreshScrollView mNoDataView = null;
    /**
     * True while the empty view is showing; refresh outcomes are then ended on mNoDataView instead
     * of on the list header.
     */
    private boolean isShowNodata;

    /**
     * Merges one loaded page by operation: 1 appends for load more, 2 replaces the list for
     * pull-down refresh, 0 replaces it for the first load; a null or empty page only ends the
     * matching spinner or shows the empty state. For example a refresh returning 20 items clears
     * mItemList, adds any home uploads first, then the 20 items, and scrolls to position 0.
     */
    private void handleData(ArrayList<ActionForm> object, int mRequestType, Object page, int operation) {
        ArrayList<ActionForm> datalist = object;
        if (datalist == null || datalist.size() == 0) {
            Log.d("MicroChannelHttpClient", "没有数据" + operation);

            // An empty page on load more leaves the list as it is and only tells the footer there
            // is nothing further.
            if (operation == 1) {
                // 加载更多
                mScrollOverListView.notifyNoMoreData(getResources().getString(R.string.no_more_data));
            } else if (operation == 2) {
                // 下拉刷新
                if (isShowNodata) {
                    // When the empty view is showing, the pull came from that view, so only its
                    // spinner needs ending.
                    mNoDataView.onRefreshComplete();
                } else {
                    mScrollOverListView.refreshError(getResources().getString(R.string.no_more_data));
                }

            } else if (operation == 0) {
                // 首次挂载
                if (isShowNodata) {
                    mNoDataView.onRefreshComplete();
                } else {
                    // Clearing first keeps old items from staying on screen when the first load
                    // returns nothing.
                    mItemList.clear();
                    mScrollOverListView.refreshComplete();
                    // 从详情页的正文进过来是不添加封面的
                    if (mRequestType != REQUEST_TYPE_SUBJECT || mScrollOverListView.getHeaderViewsCount() <= 1) {

                        if (mRequestType == REQUEST_TYPE_HOME) {
                            addUploadContent();
                        }

                        // Home uploads added just above may make the list non-empty, in which case
                        // the list is shown rather than the empty view.
                        if (mItemList.size() > 0) {
                            showData();
                        } else {
                            showNoData(R.string.no_content);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (operation == 1) {
                // 加载更多
                mScrollOverListView.notifyLoadMoreComplete();
                // Items are appended as returned; duplicates of rows already present are not
                // filtered out.
                mItemList.addAll(datalist);
            } else if (operation == 2) {

                if (isShowNodata) {
                    showData();
                }

                // The old first item must be read before mItemList is cleared further down, or the
                // comparison would have nothing to compare against.
                List<Object> list = mItemList;
                AppGlobalSetting sp = new AppGlobalSetting(getActivity());
                if (list != null && list.size() > 0) {

                    ActionForm oldFirst = (ActionForm) list.get(0);
                    ActionForm newFirst = datalist.get(0);

                    // An equal first cid means the refresh brought nothing new at the top.
                    if (oldFirst.getContent().getCid() == newFirst.getContent().getCid()) {

                        if (mRequestType == REQUEST_TYPE_HOME) {
                            boolean isShow = sp.getBooleanGlobalItem("noData", false);

                            // The stored "noData" flag shows the refresh prompt header once: it is
                            // added only when the list has exactly one header, and the flag is
                            // then reset to false.
                            if (isShow && (mScrollOverListView.getHeaderViewsCount() == 1)) {

                                getRefreshState();
                                sp.saveGlobalConfigItem("noData", false);
                            }

                        }
                    } else {

                        if (mRequestType == REQUEST_TYPE_HOME) {
                            // New content reached the top, so the refresh prompt header is removed
                            // and AlarmService is started, the same two steps its close button
                            // takes.
                            mScrollOverListView.removeHeaderView(refreshCoverView);
                            Intent serviceIntent = new Intent(getActivity(), AlarmService.class);
                            getActivity().startService(serviceIntent);

                        }

                    }
                }
                mScrollOverListView.refreshComplete();
                mItemList.clear();

                if (mRequestType == REQUEST_TYPE_HOME) {
                    // Uploads are added before the loaded items, so local uploads sit at the top
                    // of the home list.
                    addUploadContent();
                    // 清除刷新标志,以免下次回复的时候再刷新
                    NotificationForm nf = messageExchange.getMessageProvider().getNotificationForm();

                    // The count is passed before it is set to zero, so the order of these two
                    // lines matters.
                    messageExchange.clearUnreadMessageNumber(0, nf.getTimelineNum());
                    nf.setTimelineNum(0);
                }
                mItemList.addAll(datalist);

                // Rows under the player have all changed, so the first-play flag is reset and any
                // running video is stopped.
                autoPlayController.clearFisrtPlayFlag();
                stopPlay();
            } else if (operation == 0) {
                // 首次挂载
                mItemList.clear();
                showData();
                if (mRequestType == REQUEST_TYPE_HOME) {
                    addUploadContent();
                    // 清除刷新标志,以免下次回复的时候再刷新
                    NotificationForm nf = messageExchange.getMessageProvider().getNotificationForm();

                    messageExchange.clearUnreadMessageNumber(0, nf.getTimelineNum());
                    nf.setTimelineNum(0);
                }
                mItemList.addAll(datalist);
                mScrollOverListView.refreshComplete();
                autoPlayController.clearFisrtPlayFlag();
            }

            // A single notify covers every branch that received data.
            mAdapter.notifyDataSetChanged();
            if (mRequestType == REQUEST_TYPE_TOP && operation == 0) {

                // The top type opens at the entry the caller asked for, for example mShowIndex 0
                // selects position 1.
                mScrollOverListView.setSelection(mShowIndex + 1);

            } else if (mRequestType == REQUEST_TYPE_CHANNEL_CONTENT && operation == 0) {

                mScrollOverListView.setSelection(0);

            }
            // After a refresh the list always returns to the top.
            if (operation == 2) {
                mScrollOverListView.setSelection(0);
            }
        }
    }


    /**
     * Appends released uploads from UploadService filtered by the HomeLoader type: "all" adds each
     * one, "friend" adds those whose isPrivate is not 1, "private" adds only those with isPrivate
     * 1, and any other type adds none. The cast requires mLoader to be a HomeLoader, which holds
     * because handleData calls this only for the home type.
     */
    private void addUploadContent() {
        List<ContentSubmit> releasedcontentformlist = UploadService.getInstance().getReleasedcontentformlist();
        if (releasedcontentformlist.size() > 0) {
            String type = ((HomeLoader) mLoader).getmType();
            if ("all".equals(type)) {
                for (ContentSubmit cs : releasedcontentformlist) {
                    ActionForm af = cs.asActionForm();
                    mItemList.add(af);
                }
            } else if ("friend".equals(type)) {
                for (ContentSubmit cs : releasedcontentformlist) {
                    ActionForm af = cs.asActionForm();
                    int isPrivate = af.getContent().getIsPrivate();
                    if (isPrivate != 1) {
                        mItemList.add(af);
                    }
                }
            } else if ("private".equals(type)) {
                for (ContentSubmit cs : releasedcontentformlist) {
                    ActionForm af = cs.asActionForm();
                    int isPrivate = af.getContent().getIsPrivate();
                    if (isPrivate == 1) {
                        mItemList.add(af);
                    }
                }
            }

            // Queued uploads are started only when some released uploads exist and the active
            // network is Wi-Fi.
            int network = CommonDefine.getNetWorkState(getActivity());
            if (ConnectivityManager.TYPE_WIFI == network) {
                UploadService.getInstance().uploadToBeList();
            }
        }
    }

    /**
     * Every init method follows one pattern: build the loader with the token manager, register
     * this fragment, block the list with the waiting overlay, then reload; the overlay is taken
     * down in onLoadEnd or onLoadError.
     */
    private void initHome() {
        mLoader = new HomeLoader(QupaiApplication.getTokenManager(getActivity()));
        mLoader.init(this, null, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initLatest() {
        mLoader = new LatestLoader(QupaiApplication.getTokenManager(getActivity()));
        mLoader.init(this, null, null);
        ShowWaiting();
        mLoader.reload();
    }

    /**
     * The touch listener returns true, so every touch is consumed and the list cannot be used
     * while loading. mNoDataView is used without its own check, which relies on onCreateView
     * setting it before innerInit runs.
     */
    private void ShowWaiting() {
        if (mWaitingBar != null) {
            mWaitingBar.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);
            mWaitingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mWaitingBar.bringToFront();
        }
    }

    /**
     * Request types with no case here (10, 11, 12, 99 or any other value) create no loader, so
     * mLoader keeps whatever it held before.
     */
    private void innerInit() {
        switch (mRequestType) {
            case REQUEST_TYPE_HOME:
                initHome();
                break;
            case REQUEST_TYPE_TAG:
                initTagContent();
                break;
            case REQUEST_TYPE_SEARCH:
                initContentSearch();
                break;
            case REQUEST_TYPE_TOP:
                // When the application holds a non-empty shared list, it becomes mItemList
                // directly and the loader is built only for later paging with no reload; otherwise
                // the top content is fetched.
                FragmentActivity activity = getActivity();
                Application app = activity.getApplication();
                QupaiApplication qapp = (QupaiApplication) app;
                List<Object> list = qapp.getSharelist();
                if (list != null) {
                    mItemList = list;
                }
                if (mItemList != null && mItemList.size() > 0) {
                    mLoader = new TopHotLoader(QupaiApplication.getTokenManager(getActivity()));
                    mLoader.init(this, null, null);
                    mAdapter.notifyDataSetChanged();
                    mScrollOverListView.setSelection(mShowIndex + 1);
                } else {
                    initTopContentLoader();
                }
                break;
            case REQUEST_TYPE_USERCENTER_ALL:
                initUserCenterAllContent();
                break;
            case REQUEST_TYPE_SUBJECT:
                initSubjectContent();
                break;
            case REQUEST_TYPE_USERCENTER_LIKE:
                initUserCenterLikeContent();
                break;
            case REQUEST_TYPE_LATEST:
                initLatest();
                break;
            case REQUEST_TYPE_USERCENTER_FORWARD:
                initUserCenterForwardContent();
                break;
            case REQUEST_TYPE_CHANNEL_CONTENT: {
                initChannelContent();
            }
            break;
        }
    }

    /**
     * Shows the empty view with the given message and sets it as the list's empty view; it does
     * nothing before onCreateView has set both views.
     */
    private void showNoData(int rsid) {
        if (mParentLayout != null && null != mNoDataView) {
            mNoDataView.onRefreshComplete();
            mNoDataView.setVisibility(View.VISIBLE);
            ((TextView) mNoDataView.findViewById(R.id.no_data_tv)).setText(rsid);
            mScrollOverListView.setEmptyView(mNoDataView);
            isShowNodata = true;
        }
    }

    /**
     * Reverses showNoData: detaches the empty view, ends its spinner and hides it.
     */
    private void showData() {
        if (mParentLayout != null && null != mNoDataView) {
            mScrollOverListView.setEmptyView(null);
            mNoDataView.onRefreshComplete();
            mNoDataView.setVisibility(View.GONE);
            isShowNodata = false;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(TAG, "TimelineFragment---------onAttach：" + "");
        super.onAttach(activity);
    }

    /**
     * Only the type is saved; the other arguments are read again from getArguments in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("request_type", mRequestType);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Non-home types mark the play controller visible at once, since only home waits for
     * setUserVisibleHint to do so. The keep-screen-on flag is placed on the host activity's
     * window.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TimelineFragment---------onCreate：" + "");

        initRequestState(getArguments());
        if (mRequestType != REQUEST_TYPE_HOME) {
            autoPlayController.setIsVisibleToUser(true);
        }
        //打开屏幕常亮
        getActivity().getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Builds the list, headers, adapter and empty view, then starts loading through innerInit.
     * Headers are added before setAdapter, which older ListView versions require.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            mRequestType = savedInstanceState.getInt("request_type");
            Log.d(TAG, "this object id:" + getId());
        }

        View rootView = inflater.inflate(R.layout.fragment_home_timeline, null);
        mWaitingBar = (FrameLayout) rootView.findViewById(R.id.waitingBar);
        mScrollOverListView = (ScrollOverListView) rootView.findViewById(R.id.channelSingleListView);

        if (mRequestType == REQUEST_TYPE_HOME) {
            // For the home type the host activity must implement MessageExchange, or this cast
            // throws.
            messageExchange = (MessageExchange) getActivity();
            View header = getCoverView();
            cover = (HolderCover) header.getTag();
            mScrollOverListView.addHeaderView(header);
        } else if (mRequestType == REQUEST_TYPE_SUBJECT) {
            if (innerPicture != null) {
                // The subject header is added only when a non-empty photo argument was given.
                mScrollOverListView.addHeaderView(getExplainView(innerPicture, innerParam));
            }
        }

        mAdapter = new ActionAdapter(this, autoPlayController, this, mRequestType);
        mScrollOverListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mScrollOverListView.setVisibility(View.VISIBLE);
        mScrollOverListView.setOnPullDownListener(this);
        mScrollOverListView.setScrollingCacheEnabled(false);
        mScrollOverListView.setDrawingCacheEnabled(false);

        // The controller gets the list, start index and this fragment as helper, so it can call
        // back into autoPlay and getListView.
        autoPlayController.setInit(getActivity(), mShowIndex, mRequestType, mScrollOverListView, this);

        mParentLayout = (FrameLayout) rootView.findViewById(R.id.parentLayout);


        //获取无内容布局
        mNoDataView = (PullToRefreshScrollView) inflater.inflate(R.layout.no_data_refresh_layout, null);
        if (mRequestType == REQUEST_TYPE_SEARCH) {
            mNoDataView.setBackgroundColor(Color.WHITE);
            mNoDataView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // Pulling the empty view requests the top page, and home also reloads its banner.
        mNoDataView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                mLoader.getUp();
                if (mRequestType == REQUEST_TYPE_HOME)
                    cover.banner.reloadBanner();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {

            }
        });

        //设置无数据，加载失败布局资源
        TextView text = (TextView) mNoDataView.findViewById(R.id.no_data_tv);
        // This is the initial text; showNoData later replaces it with the message it is given.
        if (mRequestType == REQUEST_TYPE_SEARCH) {
            text.setText(R.string.no_data);
        } else {
            text.setText(R.string.fetch_failed_retry);
        }
        mNoDataView.setVisibility(View.GONE);
        mParentLayout.addView(mNoDataView);

        // Runs after all views exist, because the loaders show the overlay and their callbacks
        // update the adapter.
        innerInit();

        // 测试
        test();

        mScrollOverListView.setFooterLeftAndRightPadding(10);
        Log.d(TAG, "home fragment start request data;" + mRequestType);
        return rootView;
    }

    /**
     * On becoming visible with a pending timeline count, a refresh is started instead of resuming
     * playback, returning early after calling super. The header is opened only when resumed, since
     * the list view may not exist yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        autoPlayController.setIsVisibleToUser(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            Log.d(TAG, "timelinefragment可见了");
            if (messageExchange != null) {
                NotificationForm nf = messageExchange.getMessageProvider().getNotificationForm();
                int tn = nf.getTimelineNum();
                if (tn > 0) {
                    if (isResumed()) {
                        mScrollOverListView.showHeader();
                    }
                    flushNewData();
                    super.setUserVisibleHint(isVisibleToUser);
                    return;
                }
            }
            resumePlay();
            Log.w("AUTOPLAY", "当hometab可见时回复正在播放的视频.");
        } else {
            Log.d(TAG, "timelinefragment不可见了");
            Log.w("AUTOPLAY", "当hometab不可见时停止正在播放的视频.");
            // Leaving the page stops playback, so videos do not keep playing on a hidden tab.
            stopPlay();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "TimelineFragment---------onHidden：" + hidden);
        super.onHiddenChanged(hidden);
    }


    /**
     * Plays the item at iPosition when it lies inside the adapter's range; a value of 0 or below
     * does nothing.
     */
    protected void forcePlay() {
        if (iPosition > 0) {
            int position = iPosition;
            if (position >= 0 && position < mAdapter.getCount()) {
                autoPlay(position);
                Log.d("AUTOPLAY", "---------movetoscreen---------------");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "TimelineFragment---------onDestroyView：" + "");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "TimelineFragment---------onDetach：" + "");
        super.onDetach();
    }

    public void stopPlay() {
        if (autoPlayController != null) {
            autoPlayController.stopAllPlay();
        }
    }

    /**
     * The controller is paused before all playback is stopped, then the platform pause runs.
     */
    @Override
    public void onPause() {
        Log.d(TAG, "TimelineFragment---------onPause：" + "");
        if (autoPlayController != null) {
            autoPlayController.onPause();
        }
        Log.w("AUTOPLAY", "当onPause时停止正在播放的视频.");
        stopPlay();
        super.onPause();
    }


    public void resumePlay() {
        if (autoPlayController != null) {
            autoPlayController.resumePlay();
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "TimelineFragment---------onResume：" + "");
        if (autoPlayController != null) {
            autoPlayController.onReume();
        }

        // Home resumes playback only while visible; every other type always resumes.
        if (isVisibleToUser || mRequestType != REQUEST_TYPE_HOME) {
            Log.w("AUTOPLAY", "当onResume时回复正在播放的视频.");
            resumePlay();
        }
        super.onResume();
    }

    /**
     * Home starts its banner and registers the Wi-Fi and upload listeners, and onStop undoes each
     * step. If the last load failed, the top page is requested again behind the waiting overlay.
     */
    @Override
    public void onStart() {
        if (mRequestType == REQUEST_TYPE_HOME) {
            cover.banner.start();
            QupaiApplication qa = (QupaiApplication) getActivity().getApplication();
            qa.setWifiUpload(wifiChangeUpload);
            UploadService.getInstance().setUploaderListener(this);
        }
        if (isNeedRefresh) {
            ShowWaiting();
            mLoader.getUp();
            if (mRequestType == REQUEST_TYPE_HOME)
                cover.banner.reloadBanner();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Clears the listeners registered in onStart, so no upload or Wi-Fi callback reaches a
        // stopped fragment.
        if (mRequestType == REQUEST_TYPE_HOME) {
            UploadService.getInstance().unBindService();
            cover.banner.stop();
            QupaiApplication qa = (QupaiApplication) getActivity().getApplication();
            qa.setWifiUpload(null);
            UploadService.getInstance().setUploaderListener(null);
        }
        super.onStop();
    }

    /**
     * Reads the request type and its extra values from arguments; home fixes mShowIndex at 1, top
     * reads SHOWINDEX, and the keyword types read KEYWORD. A null bundle leaves every field at its
     * default.
     */
    private void initRequestState(Bundle bundle) {
        if (bundle != null) {
            mRequestType = bundle.getInt(REQUESTTYPE);
            switch (mRequestType) {
                case REQUEST_TYPE_HOME: {
                    mShowIndex = 1;
                }
                break;
                case REQUEST_TYPE_TOP: {
                    mShowIndex = bundle.getInt(SHOWINDEX);
                }
                break;
                case REQUEST_TYPE_SUBJECT: {
                    mKeyWord = bundle.getString(KEYWORD);
                    String innerp = bundle.getString(INNERPHOTO);
                    // An empty photo string leaves innerPicture null, and onCreateView then adds
                    // no subject header.
                    if (!TextUtils.isEmpty(innerp)) {
                        innerPicture = innerp;
                    }
                    String innera = bundle.getString(INNERPARAM);
                    if (!TextUtils.isEmpty(innerp)) {
                        innerParam = innera;
                    }
                }
                break;
                case REQUEST_TYPE_SEARCH: {
                    mKeyWord = bundle.getString(KEYWORD);
                }
                break;
                case REQUEST_TYPE_TAG: {
                    mKeyWord = bundle.getString(KEYWORD);
                }
                break;
                case REQUEST_TYPE_CHANNEL_CONTENT: {
                    mKeyWord = bundle.getString(KEYWORD);
                }
                break;
                case REQUEST_TYPE_USERCENTER_ALL: {
                    mKeyWord = bundle.getString(KEYWORD);
                }
                break;
                case REQUEST_TYPE_USERCENTER_FORWARD: {
                    mKeyWord = bundle.getString(KEYWORD);
                }
                break;
                case REQUEST_TYPE_USERCENTER_LIKE: {
                    mKeyWord = bundle.getString(KEYWORD);
                }
                break;

            }
        }
    }

    /**
     * Passes the keyword as the only loader parameter; the user-centre and subject loaders below
     * do the same.
     */
    private void initContentSearch() {
        mLoader = new SearchContentLoader(QupaiApplication.getTokenManager(getActivity()));
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(mKeyWord);
        mLoader.init(this, params, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initUserCenterAllContent() {
        mLoader = new UserCenterAllLoader(QupaiApplication.getTokenManager(getActivity()));
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(mKeyWord);
        mLoader.init(this, params, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initUserCenterLikeContent() {
        mLoader = new UserCenterLikeLoader(QupaiApplication.getTokenManager(getActivity()));
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(mKeyWord);
        mLoader.init(this, params, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initUserCenterForwardContent() {
        mLoader = new UserCenterForwardLoader(QupaiApplication.getTokenManager(getActivity()));
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(mKeyWord);
        mLoader.init(this, params, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initTopContentLoader() {
        mLoader = new TopHotLoader(QupaiApplication.getTokenManager(getActivity()));
        mLoader.init(this, null, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initTagContent() {
        mLoader = new TagContentLoader(QupaiApplication.getTokenManager(getActivity()));
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(mKeyWord);
        // Tag content takes "time" as a second parameter after the keyword.
        params.add("time");
        mLoader.init(this, params, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initChannelContent() {
        mLoader = new ChannelContentLoader(QupaiApplication.getTokenManager(getActivity()));
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(mKeyWord);
        // Channel content starts with "recommend" as its second parameter; switchHotAndRecommend
        // can change this order later.
        params.add("recommend");
        mLoader.init(this, params, null);
        ShowWaiting();
        mLoader.reload();
    }

    private void initSubjectContent() {
        mLoader = new SubjectContentLoader(QupaiApplication.getTokenManager(getActivity()));
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(mKeyWord);
        mLoader.init(this, params, null);
        ShowWaiting();
        mLoader.reload();
    }

    /**
     * Hides the overlay, removes its touch blocker and brings the list back on top.
     */
    public void CancelWaiting() {
        if (mWaitingBar != null) {
            mWaitingBar.setVisibility(View.GONE);
            mWaitingBar.setOnTouchListener(null);
        }
        mScrollOverListView.bringToFront();
    }

    @Override
    public void onLoadStart(int operation) {
    }

    /**
     * Any successful load clears isNeedRefresh; a null result reaches handleData and is treated as
     * an empty page.
     */
    @Override
    public void onLoadEnd(Object object, Object page, int operation) {
        CancelWaiting();
        isNeedRefresh = false;
        Log.d(TAG, "homedata loader success!");
        ArrayList<ActionForm> datalist = (ArrayList<ActionForm>) object;
        handleData(datalist, mRequestType, page, operation);
    }

    @Override
    public void onLoadError(Object stateCode, int operation, int error) {
        CancelWaiting();
        // A missing state code is treated as 400; codes 0 and 10101 mark the data for a retry in
        // onStart.
        Integer code = (Integer) stateCode;
        if (code == null) {
            code = 400;
        }

        if (code == 0 || code == 10101) {
            isNeedRefresh = true;
        }

        // With nothing loaded yet, any error shows the empty view with the retry message, which
        // also sets isShowNodata.
        if (mItemList != null && mItemList.size() == 0) {
            showNoData(R.string.fetch_failed_retry);
        }

        Log.d(TAG, "homedata loader error!");

        // The list spinners are ended only when the empty view is not showing, since showNoData
        // has already ended the empty view's own spinner.
        if (!isShowNodata) {
            if (operation == 1) {// 如果是加载更多失败呢，就显示这个行为。
                mScrollOverListView.notifyLoadMoreComplete();
            } else if (operation == 2) {
                mScrollOverListView.refreshError("刷新失败");
            } else if (operation == 0) {
                mScrollOverListView.refreshComplete();
            }
        }

    }

    /**
     * Removes the item, passes the controller the new size and the position each plus one, and
     * drops any matching upload form. For example removing index 2 from 5 items passes 5 and 3.
     * Out-of-range positions change nothing, and the result is always 0.
     */
    @Override
    public int deleteItem(int position) {
        if (mItemList != null && mItemList.size() > position && mAdapter != null) {
            ActionForm af = (ActionForm) mItemList.remove(position);
            autoPlayController.resetPlayPositionWhenDelete(mItemList.size() + 1, position + 1);
            UploadService.getInstance().removeUploadForm(af);
            mAdapter.notifyDataSetChanged();
        }
        return 0;
    }

    @Override
    public void deleteItem(Object item) {
    }

    @Override
    public void flushNewData() {
        // Requests the top page; the result returns to handleData as a refresh.
        mLoader.getUp();
        Log.d(TAG, "-------------------刷新数据中----------------------------");
    }

    @Override
    public Object getItemList() {
        // Returns the live list, so the adapter sees every change made here.
        return mItemList;
    }

    @Override
    public ListView getListView() {
        return mScrollOverListView;
    }

    @Override
    public void notifyChange() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    // 滚动到position位置显示
    public void setSelectImmediate(int position) {
        if (position >= 0 && mScrollOverListView != null) {
            final int index = position;
            mScrollOverListView.post(new Runnable() {
                public void run() {
                    mScrollOverListView.setSelection(index);
                }
            });
        }
    }

    /**
     * Takes the item from the adapter and has the controller move the player onto that row.
     */
    @Override
    public void autoPlay(int position) {
        if (mAdapter != null && position >= 0) {
            ActionForm ac = (ActionForm) mAdapter.getItem(position);
            if (ac != null && autoPlayController != null) {
                autoPlayController.moveToScreen(position, ac);
                Log.d("AUTOPLAY", "----------movetoscreen parent------------" + position);
            }
        }
    }

    @Override
    public void pauseGetImage() {
        // ImageLoader is a shared singleton, so pausing it pauses image loads everywhere in the
        // app until resumeGetImage.
        ImageLoader.getInstance().pause();
    }

    @Override
    public void resumeGetImage() {
        ImageLoader.getInstance().resume();
    }

    /**
     * Without a network the footer is ended and a reload is marked for onStart. The latest type
     * pages by passing the last item's cid to its loader before asking for the next page.
     */
    @Override
    public void onMore() {
        if (!CommonDefine.hasNetwork(getActivity())) {
            isNeedRefresh = true;
            mScrollOverListView.notifyLoadMoreComplete();

        } else {
            isNeedRefresh = false;

            if (mRequestType == REQUEST_TYPE_LATEST && mItemList.size() > 0) {
                ActionForm af = (ActionForm) mItemList.get(mItemList.size() - 1);
                ((LatestLoader) mLoader).setCid(af.getContent().getCid());
            }
            mLoader.getNext();
        }
    }

    /**
     * Without a network the header is ended, a reload is marked, and an empty list switches to the
     * empty view.
     */
    @Override
    public void onRefresh() {
        if (!CommonDefine.hasNetwork(getActivity())) {
            mScrollOverListView.refreshComplete();
            isNeedRefresh = true;
            if (mItemList.size() <= 0) {
                showNoData(R.string.fetch_failed_retry);
            }
        } else {
            isNeedRefresh = false;
            if (mLoader != null) {
                mLoader.getUp();
            }
        }
    }

    private void test() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int densityDPI = dm.densityDpi;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        Log.e(TAG + "  DisplayMetrics", "xdpi=" + xdpi + "; ydpi=" + ydpi);
        Log.e(TAG + "  DisplayMetrics", "density=" + density + "; densityDPI=" + densityDPI);

        int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
        int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）

        Log.e(TAG + "  DisplayMetrics(111)", "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);

        DisplayMetrics dm2 = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm2);

        float density2 = dm2.density;
        int densityDPI2 = dm2.densityDpi;
        float xdpi2 = dm2.xdpi;
        float ydpi2 = dm2.ydpi;

        float scaleDensity = dm2.scaledDensity;

        Log.e(TAG + "  DisplayMetrics", "scale=" + density2 + "; fontScale=" + scaleDensity);
        Log.e(TAG + "  DisplayMetrics", "xdpi=" + xdpi2 + "; ydpi=" + ydpi2);
        Log.e(TAG + "  DisplayMetrics", "density=" + density2 + "; densityDPI=" + densityDPI2);

        int screenWidth2 = dm2.widthPixels;
        int screenHeight2 = dm2.heightPixels;

        Log.e(TAG + "  DisplayMetrics(222)", "screenWidthDip=" + screenWidth2 + "; screenHeightDip=" + screenHeight2 + "");

        // Scales the window size by density, for example 480 with density 1.5 gives (int)(720 +
        // 0.5) = 720.
        int screenWidth3 = (int) (screenWidth2 * density2 + 0.5f);
        int screenHeight3 = (int) (screenHeight2 * density2 + 0.5f);

        Log.e(TAG + "  DisplayMetrics(222)", "screenWidth=" + screenWidth3 + "; screenHeight=" + screenHeight3 + "");

        Log.d(TAG, "DataDirectory" + Environment.getDataDirectory().getPath() + ":ExternalStorage:" +
                Environment.getExternalStorageDirectory().getPath() + ":RootDirectory:" +
                Environment.getRootDirectory().getPath() + ":package:" + getActivity().getPackageName());
    }

    /**
     * An empty keyword or the keyword already loaded does nothing; a new one replaces the search
     * loader and reloads.
     */
    public void refreshSearchData(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (!keyword.equals(mKeyWord)) {
            mKeyWord = keyword;
            initContentSearch();
        }
    }

    /**
     * Reloads only while the empty view is visible, that is after an empty or failed load.
     */
    public void tabReloadData() {
        if (mLoader != null && mParentLayout != null && mNoDataView != null && mNoDataView.getVisibility() == View.VISIBLE) {
            mLoader.reload();
        }
    }

    /**
     * Builds the home banner header with height width × 0.21875, for example 640 wide gives 140
     * high. The holder is stored as the view tag, and the close button removes the current banner
     * page, dropping the whole header when removeCurrent returns true.
     */
    public View getCoverView() {
        Context context = getActivity();
        //给View设置HoldView
        final View coverView = LayoutInflater.from(context).inflate(R.layout.row_timeline_banner, null);
        int width = MySystemParams.getInstance().screenWidth;
        int height = (int) (width * 0.21875F);
        coverView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        final HolderCover holder = new HolderCover(coverView, context);
        holder.banner.reloadBanner();
        coverView.setTag(holder);
        holder.bannerPicClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean destroy = holder.banner.removeCurrent();
                if (destroy && coverView != null) {
                    mScrollOverListView.removeHeaderView(coverView);
                }
            }
        });
        return coverView;
    }


    /**
     * Builds a 200 dp image header for the subject page; a tap opens the web container with the
     * given parameter.
     */
    public View getExplainView(String imageurl, final String inner) {
        final ImageView header = new ImageView(getActivity());
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(MySystemParams.getInstance().scale, 200.0F)));
        header.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(imageurl, header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebContainerActivity.startActivity(getActivity(), inner);

            }
        });

        return header;
    }


    /**
     * The most recent refresh-prompt header, kept so handleData and its own buttons can remove it.
     */
    View refreshCoverView = null;

    /**
     * Each call inflates a new prompt header of height width × 0.109375, for example 640 wide
     * gives 70, and overwrites refreshCoverView. Closing it shows a toast, removes it and starts
     * AlarmService; tapping the text opens friend recommendations and does the same removal.
     */
    public View getRefreshCoverView() {
        Context context = getActivity();
        //给View设置HoldView
        refreshCoverView = LayoutInflater.from(context).inflate(R.layout.row_timeline_banner_refresh, null);
        int width = MySystemParams.getInstance().screenWidth;
        int height = (int) (width * 0.109375F);
        refreshCoverView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        HolderRefreshCover holderRefreshCover = new HolderRefreshCover(refreshCoverView, context);

        refreshCoverView.setTag(holderRefreshCover);

        holderRefreshCover.img_refresh_bannerPicClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshCoverView != null) {
                    ToastUtil.showToast(getActivity(), "一个自然日内不再显示");
                    mScrollOverListView.removeHeaderView(refreshCoverView);

                    Intent serviceIntent = new Intent(getActivity(), AlarmService.class);
                    getActivity().startService(serviceIntent);
                }
            }
        });
        holderRefreshCover.tv_refresh_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsRecomendActivity.show(getActivity());
                mScrollOverListView.removeHeaderView(refreshCoverView);
                Intent serviceIntent = new Intent(getActivity(), AlarmService.class);
                getActivity().startService(serviceIntent);
            }

        });
        return refreshCoverView;
    }

    //模板设置HolderView
    public class HolderCover {
        ViewPager bannerPic;
        ImageView bannerPicClose;
        HomeBanner banner;

        public HolderCover(View v, Context c) {
            bannerPic = (ViewPager) v.findViewById(R.id.bannerPic);
            bannerPic.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bannerPicClose = (ImageView) v.findViewById(R.id.bannerPicClose);
            banner = new HomeBanner(bannerPic, c);
            v.setTag(this);
        }
    }

    //下面是刷新行为的模板设置HolderView
    public class HolderRefreshCover {

        TextView tv_refresh_banner;

        ImageView img_refresh_bannerPicClose;

        public HolderRefreshCover(View v, Context c) {

            tv_refresh_banner = (TextView) v.findViewById(R.id.tv_banner_refresh);
            tv_refresh_banner.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            img_refresh_bannerPicClose = (ImageView) v.findViewById(R.id.img_bannerPicClose_refresh);
        }
    }

    /**
     * On a Wi-Fi change, queued uploads start unless the last load failed and left isNeedRefresh
     * set.
     */
    private final AndroidDeviceManager.WifiNetChangeUpload wifiChangeUpload = new AndroidDeviceManager.WifiNetChangeUpload() {

        @Override
        public void onWifiNetChangedUpload() {
            if (!isNeedRefresh) {
                UploadService.getInstance().uploadToBeList();

            }
        }
    };

    /**
     * Only the channel loader reacts: it changes the order, stops playback and reloads; other
     * types ignore the call.
     */
    public void switchHotAndRecommend(String type) {
        if (mLoader instanceof ChannelContentLoader) {
            ChannelContentLoader loader = (ChannelContentLoader) mLoader;
            loader.setOrderby(type);
            stopPlay();
            loader.reload();
        }
    }

    /**
     * Adds a newly built refresh prompt header to the list.
     */
    private void getRefreshState() {
        mScrollOverListView.addHeaderView(getRefreshCoverView());
    }

    /**
     * Increments the item's play count in place, for example 41 becomes 42, and redraws the list.
     */
    @Override
    public void notifyPlayTimesChange(int position) {
        ActionForm af = (ActionForm) mAdapter.getItem(position);

        if (af != null) {
            int showtimes = af.getContent().getShowTimes();
            af.getContent().setShowTimes(++showtimes);

            mAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Linear search relying on ActionForm.equals; returns -1 when the form is not in the list.
     */
    private int getUploadPosition(ActionForm af) {
        int i;
        for (i = 0; i < mItemList.size(); i++) {
            Object obj = mItemList.get(i);
            if (af.equals(obj)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps the three tab names to "all", "friend" and "private", and any other name to null.
     * Scrolls to the top and stops playback, then refreshes the top page if the type is unchanged
     * or sets the new type and does a full reload. Only a HomeLoader reacts.
     */
    @Override
    public void switchDataByType(final String name) {
        String type = null;
        Log.d(TAG, "this object id:" + getId());
        if ("全部".equals(name)) {
            type = "all";
        } else if ("好友".equals(name)) {
            type = "friend";
        } else if ("私密".equals(name)) {
            type = "private";
        }
        mScrollOverListView.setSelection(0);
        if (mLoader instanceof HomeLoader) {
            HomeLoader loader = (HomeLoader) mLoader;
            String oldtype = loader.getmType();
            stopPlay();
            if (TextUtils.equals(type, oldtype)) {

                mScrollOverListView.showHeader();

                flushNewData();
            } else {
                loader.setmType(type);
                mScrollOverListView.showHeader();

                loader.reload();
            }
        }
    }


    /**
     * An empty list gets the form at the top and the empty view is hidden; a form already listed
     * is replaced in place; a new one is prepended and the list scrolled to the top.
     */
    @Override
    public void onUploadStart(ActionForm actionform) {
        int size = mItemList.size();
        Log.d(TAG, "onUploadStart_列表大小：" + size + ":" + this);
        if (size == 0) {
            mItemList.add(0, actionform);
            mAdapter.notifyDataSetChanged();
            showData();
        } else {
            int position = getUploadPosition(actionform);
            if (position >= 0) {
                mItemList.remove(position);
                mItemList.add(position, actionform);
                mAdapter.notifyDataSetChanged();
            } else {
                mItemList.add(0, actionform);
                mAdapter.notifyDataSetChanged();
                setSelectImmediate(0);
            }
        }
    }

    @Override
    public void onUploadFailed(ActionForm actionform) {
        int size = mItemList.size();
        Log.d(TAG, "onUploadFailed_列表大小：" + size + ":" + this);
        // When getUpload returns 4 the form is dropped rather than put back; any other value keeps
        // it.
        int upload = actionform.getUpload();
        if (size == 0) {
            if (upload != 4) {
                mItemList.add(0, actionform);
                mAdapter.notifyDataSetChanged();
                showData();
            }
        } else {
            int position = getUploadPosition(actionform);
            // A form not found in a non-empty list leaves the list unchanged.
            if (position >= 0) {
                mItemList.remove(position);
                if (upload != 4) {
                    mItemList.add(position, actionform);
                }
                mAdapter.notifyDataSetChanged();
                setSelectImmediate(position);
            }
        }
    }

    /**
     * Replaces the matching entry with the completed form and copies over the old entry's upload
     * key; an empty list or an unmatched form is ignored except for the play flag reset.
     */
    @Override
    public void onUploadCompleted(ActionForm actionform) {
        int size = mItemList.size();
        Log.d(TAG, "onUploadCompleted_列表大小：" + size + ":" + this);
        if (size != 0) {
            int position = getUploadPosition(actionform);
            if (position >= 0) {
                ActionForm af = (ActionForm) mItemList.remove(position);
                actionform.setUploadKey(af.getUploadKey());
                mItemList.add(position, actionform);
                mAdapter.notifyDataSetChanged();
            }
            autoPlayController.clearFisrtPlayFlag();
        }
    }

}
