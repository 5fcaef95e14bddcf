/*
 * Shows the signed-in user's private-message conversations as a list that loads page by page
 * through a MsgSmsLoader and is drawn by a MessageAdapter over one shared item list. onCreate
 * takes the token client from the host activity, onCreateView wires the views, and onResume runs
 * the first RELOAD once a token manager exists. Pull-down requests UP, scrolling near the end
 * requests NEXT, and the single loader callback replaces or appends items and switches between the
 * list and an empty view. mHasMore reaches the load-more footer each time the pull header
 * completes. A long press deletes a conversation from the list first and then on the server.
 */
package com.duanqu.qupai.ui.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.bean.DialogRelationForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.MsgDeleteSms;
import com.duanqu.qupai.dao.http.loader.MsgSmsLoader;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.MessageAdapter;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageSmsFragment extends Fragment {
    private ListView listview;
    /**
     * Pull handler for the empty view. Pulling down reuses onError, which requests UP only when a
     * loader and a token manager both exist. Pulling up does nothing. The view starts with pulling
     * DISABLED, and showNoData or showError enable it.
     */
    PullToRefreshBase.OnRefreshListener2<ScrollView> listener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            onError();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        }
    };
    private Context mContext;

    private String TAG = "MessageSmsFragment";
    private FrameLayout mParentLayout;
    private FrameLayout mWaitingBar;// 等待的进度条，用于刚进入时
    /**
     * Every handler compares mRequestType with this value. goToPrivateState sets it directly, so
     * other argument values only matter until the first load path runs.
     */
    public static final int REQUEST_TYPE_PRIVATE = 2;//私信
    private int mRequestType;
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Set true once the list loader has ended or failed, in onLoadEnd or handError. flushNewData
     * refreshes only when this is true, and onResume reloads while it is still false.
     */
    private boolean isVisible = false;

    /**
     * Read and cleared only in notifyChange.
     */
    private boolean isCanRefresh;

    /**
     * Taken from the host BaseActivity in onCreate and again in flushData. A null token manager
     * means loads must wait (innerInit, flushData) or are skipped (onError, smsRefreshUp).
     */
    private TokenClient tokenClient;



    // 显示没有数据
    private PullToRefreshScrollView mNoDataView = null;

    // 私信页面
    private TabPageItem mSmsTabPageItem = new TabPageItem();

    /**
     * Created once by initSmsLoader and reused for RELOAD, UP and NEXT. onPause, onStop and
     * onDestroy cancel it but keep the reference.
     */
    private MsgSmsLoader smsLoader = null;
    /**
     * Replaced by a new MsgDeleteSms on every deletion.
     */
    private DataLoader deleteLoader = null;
    private EditText commentedit;
    long cid;
    long commentId;
    long rootid;
    long parentid;
    long uid;
    /**
     * A clicked conversation whose user uid equals this value sends an extra tracking event.
     */
    public static final int QUPAI_GUANFANG_UID = 1;
    /**
     * Starts true. It is cleared when the loader reports its last page, when NEXT returns nothing,
     * or on error code 40054. Only a non-empty UP result can set it back to true.
     */
    private boolean mHasMore = true;

    /**
     * The type travels in the arguments bundle under "REQUEST_TYPE" and is read back by
     * getArgumentsData, so it survives re-creation by the framework.
     */
    public static MessageSmsFragment newInstance(int requestType) {
        MessageSmsFragment mFragment = new MessageSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("REQUEST_TYPE", requestType);
        mFragment.setArguments(bundle);
        return mFragment;
    }


    /**
     * Stopping cancels the running list load but keeps the loader. On return, onResume
     * re-initialises only while no load has ended or failed yet.
     */
    @Override
    public void onStop() {
        Log.d("Cancel", "Cancel:onStop--out");
        if (smsLoader != null) {
            Log.d("Cancel", "Cancel:onStop--in");
            smsLoader.cancel();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A third cancel point after onPause and onStop. The loader reference is kept.
        Log.d("Cancel", "Cancel:onDestroy--out");
        if (smsLoader != null) {
            Log.d("Cancel", "Cancel:onDestroy--in");
            smsLoader.cancel();

        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be a BaseActivity; any other host throws
        // ClassCastException here.
        tokenClient = ((BaseActivity) getActivity()).getTokenClient();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        setHasOptionsMenu(true);

        // This must run before any handler below reads mRequestType.
        getArgumentsData();

        final View rootView = inflater.inflate(R.layout.pullrefresh_listview, null);

        // 私信
        mSmsTabPageItem.adapter = new MessageAdapter(getActivity(), _comonAdapterHelper, REQUEST_TYPE_PRIVATE);

        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.pulltorefresh_layout);

        // Keeps the pull header showing for at least 1000 ms, even when the response comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only while the list is at its top. The check uses listview,
                // which is assigned further down but before any pull can happen.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listview, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                if (mRequestType == REQUEST_TYPE_PRIVATE) {

                    // The else branch also covers an existing loader whose token manager is still
                    // null. initSmsLoader does nothing in that case, so UP is requested either
                    // way.
                    if (smsLoader != null && tokenClient.getTokenManager() != null) {
                        smsLoader.loadData(DataLoader.LoadType.UP);
                    }else{
                        initSmsLoader();
                        smsLoader.loadData(DataLoader.LoadType.UP);
                    }
                }
            }
        });
        listview = (ListView) rootView.findViewById(R.id.list_view);
        // header
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {

                // NEXT is requested only when a loader already exists; before the first load,
                // scrolling to the end starts nothing.
                if (mRequestType == REQUEST_TYPE_PRIVATE) {
                    if (smsLoader != null) {
                        smsLoader.loadData(DataLoader.LoadType.NEXT);
                    }
                    Log.d("SmsLoadMore", "next");
                }
            }
        });

        // The container's scroll listener calls onLoadMore as the list nears its end.
        listview.setOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());

        // 更新数据后需要调用
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Log.d("SmsLoadMore", "complete");

                // Runs after every refreshComplete. The loader callback therefore has to update
                // mHasMore before calling refreshComplete, or the footer would show the old paging
                // state.
                loadMoreListViewContainer.loadMoreFinish(false, mHasMore, -1);
                mSmsTabPageItem.adapter.notifyDataSetChanged();
            }
        });

        // 提高滑动性能
        listview.setDrawingCacheEnabled(false);

        mWaitingBar = (FrameLayout) rootView.findViewById(R.id.waiting_progress_bar);
        mParentLayout = (FrameLayout) rootView.findViewById(R.id.pullrefresh_parent);

        commentedit = (EditText) rootView.findViewById(R.id.comment_edit);
        commentedit.setTextColor(Color.BLACK);

        // The empty view is a separate pull-to-refresh scroll view stacked over the list in
        // mParentLayout. It stays hidden until showNoData or showError.
        mNoDataView = (PullToRefreshScrollView) View.inflate(
                rootView.getContext(), R.layout.emptyview_for_msm, null);
        mNoDataView.setOnRefreshListener(listener);
        mNoDataView.setMode(PullToRefreshBase.Mode.DISABLED);
        mNoDataView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mParentLayout.addView(mNoDataView, layoutParams);

        listview.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // 如果是私信
                if (mRequestType == REQUEST_TYPE_PRIVATE) {
                    // Returning true consumes the long press, so no item click follows it.
                    final DialogRelationForm df = (DialogRelationForm) parent.getItemAtPosition(position);
                    if (df != null) {
                        deletePrivateSmsDialog(df);

                    }
                }
                return true;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 私信
                if (mRequestType == REQUEST_TYPE_PRIVATE) {

                    // Sent for every tap in private mode, before the item is checked for null.
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("chat_open");

                    DialogRelationForm df = (DialogRelationForm) parent.getItemAtPosition(position);
                    if (df != null) {
                        if(df.getUser().getUid() == QUPAI_GUANFANG_UID) {//官方账号进入chat
                            UmengTrackingAgent.getInstance(getActivity()).sendEvent("chat_open_qupai");
                        }
                        // Hides the unread badge on the tapped row right away; df's new-message
                        // count is read but not changed.
                        final FrameLayout newMsgNumView = (FrameLayout) view.findViewById(R.id.dialog_new_message_num_parent);
                        newMsgNumView.setVisibility(View.GONE);

                        // 消息条数
                        int newNum = df.getNewNum();
                        if (newNum > 0) {
                        }
                    }

                    if (df != null) {
                        // Opens the conversation screen for the user of that row.
                        PersonalSmsActivity.show(getActivity(), df.getUser());
                    }
                }

            }
        });

        return rootView;
    }




    /**
     * mRequestType stays 0 when no arguments were set.
     */
    private void getArgumentsData() {
        if (getArguments() != null) {
            mRequestType = getArguments().getInt("REQUEST_TYPE");

        }
    }


    /**
     * Despite its name, this starts a refresh: UP, but only when a loader exists and the token
     * manager is ready. Otherwise it does nothing.
     */
    protected void onError() {

        if (mRequestType == REQUEST_TYPE_PRIVATE) {

            if (smsLoader != null && tokenClient.getTokenManager() != null) {
                smsLoader.loadData(DataLoader.LoadType.UP);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs the first load at once if the token manager exists. If not, it registers a callback
     * with the activity that runs it later. Nothing happens when tokenClient is null.
     */
    private void innerInit() {

        if (tokenClient != null) {

            if (tokenClient.getTokenManager() == null) {

                ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        showWaiting();
                        Log.d("DynLoader", "innerInit");
                        initPrivateMessageList();
                    }
                });

            } else {
                showWaiting();
                Log.d("DynLoader", "innerInit");
                initPrivateMessageList();
            }
        }
    }

    /**
     * Ends the empty view's refresh, enables pull-to-refresh on it and shows the given string
     * resource. Unlike showNoData, it leaves the list's visibility as it is.
     */
    private void showError(int rsid) {
        mNoDataView.onRefreshComplete();
        mNoDataView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mNoDataView.setVisibility(View.VISIBLE);
        final TextView notice = (TextView) mNoDataView.findViewById(R.id.no_data_notice);
        notice.setText(rsid);
    }

    private void showWaiting() {
        mWaitingBar.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        // bringToFront reorders the bar within its parent so that it draws over the list.
        mWaitingBar.bringToFront();

    }

    /**
     * Called first in both loader callbacks. The list is made visible here, and onLoadEnd may then
     * swap in the empty view instead.
     */
    private void cancelWaiting() {
        mWaitingBar.setVisibility(View.GONE);
        mNoDataView.onRefreshComplete();
        mNoDataView.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        listview.bringToFront();

    }


    /**
     * Forces private mode whatever the arguments said, and attaches the shared adapter again
     * before a RELOAD or UP.
     */
    private void goToPrivateState() {
        mRequestType = REQUEST_TYPE_PRIVATE;
        listview.setAdapter(mSmsTabPageItem.adapter);
    }


    /**
     * Both branches request RELOAD; the loader is created only when it is missing.
     */
    private void initPrivateMessageList() {
        goToPrivateState();


        if (smsLoader == null) {
            initSmsLoader();
            smsLoader.loadData(DataLoader.LoadType.RELOAD);
        } else {
            smsLoader.loadData(DataLoader.LoadType.RELOAD);
        }
    }


    // 初始化私信信息
    private void initSmsLoader() {
        // The null guard makes repeat calls do nothing, so the listener below is registered only
        // once per loader.
        if (smsLoader == null) {
            smsLoader = new MsgSmsLoader(tokenClient);
            smsLoader.init(new LoadListenner() {

                @Override
                public void onLoadError(int errorCode, Object context, DataLoader.LoadType operation) {
                    cancelWaiting();
                    handError(errorCode, context, operation);
                }

                @Override
                public void onLoadEnd(Object context, int statecode, DataLoader.LoadType operation) {
                    cancelWaiting();
                    isVisible = true;
                    // Unchecked cast: the callback's context is taken to be the page of items. A
                    // non-list payload would throw ClassCastException.
                    List<Object> datalist = (List<Object>) context;
                    if (datalist != null && datalist.size() > 0) {


                        // 如果列表有东东
                        if (operation == DataLoader.LoadType.RELOAD) {

                            // RELOAD can only clear mHasMore, never set it back to true.
                            if (smsLoader != null && smsLoader.isLastPage()) {
                                mHasMore = false;
                            }
                            // refreshComplete comes after mHasMore is set, because the complete
                            // handler passes mHasMore to the footer.
                            mPtrFrameLayout.refreshComplete();
                            // 初次加载动态数据
                            mSmsTabPageItem.mItemlist.clear();
                            mSmsTabPageItem.mItemlist.addAll(datalist);
                            mSmsTabPageItem.adapter.notifyDataSetChanged();
                        } else if (operation == DataLoader.LoadType.NEXT) {
                            if (smsLoader != null && smsLoader.isLastPage()) {
                                mHasMore = false;
                            }
                            mPtrFrameLayout.refreshComplete();
                            mSmsTabPageItem.mItemlist.addAll(datalist);
                            mSmsTabPageItem.adapter.notifyDataSetChanged();

                        } else if (operation == DataLoader.LoadType.UP) {

                            if (smsLoader.isLastPage()) {
                                mHasMore = false;
                            } else {
                                mHasMore = true;
                            }
                            mPtrFrameLayout.refreshComplete();
                            mSmsTabPageItem.mItemlist.clear();
                            mSmsTabPageItem.mItemlist.addAll(datalist);
                            mSmsTabPageItem.adapter.notifyDataSetChanged();
                        }

                        // 有数据就隐藏 nodata
                        hideNoData();


                    } else {


                        // 如果没有数据，显示为空的
                        if (operation == DataLoader.LoadType.RELOAD) {
                            showNoData();
                        } else if (operation == DataLoader.LoadType.UP) {
                            showNoData();
                            mPtrFrameLayout.refreshComplete();
                        } else if (operation == DataLoader.LoadType.NEXT) {
                            // An empty NEXT keeps the list on screen and stops further paging.
                            mHasMore = false;
                            mPtrFrameLayout.refreshComplete();
                        }
                    }
                }
            }, null, null);
        }
    }

    /**
     * A failed first load shows the empty view. For UP and NEXT, 40056 shows the alert_not_sms
     * toast and 40054 ends paging. Every UP or NEXT failure completes the refresh.
     */
    private void handError(int errorCode, Object context, DataLoader.LoadType operation) {
        // The first load counts as done even when it failed, so onResume will not start it again.
        isVisible = true;
        // 如果是刚开始的时候就显示，显示一个界面
        if (operation == DataLoader.LoadType.RELOAD) {
            showNoData();
        } else if (operation == DataLoader.LoadType.UP || operation == DataLoader.LoadType.NEXT) {
            if (errorCode == 40056) {
                ToastUtil.showToast(mContext, R.string.alert_not_sms);
            } else if (errorCode == 40054) {
                mHasMore = false;
            }
            mPtrFrameLayout.refreshComplete();
        }
    }

    /**
     * 显示没有数据的界面
     */
    private void showNoData() {
        // The null check covers calls made before onCreateView has built the views.
        if (mParentLayout != null && mNoDataView != null) {
            mNoDataView.onRefreshComplete();
            mNoDataView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            final TextView notice = (TextView) mNoDataView.findViewById(R.id.no_data_notice);
            final ImageView pic = (ImageView) mNoDataView.findViewById(R.id.pic_no_data_notice);
            mNoDataView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);

            // Only private mode sets the message text and picture; other modes keep the layout's
            // defaults.
            if (mRequestType == REQUEST_TYPE_PRIVATE) {
                notice.setText(getResources().getString(R.string.no_sms_msg));
                pic.setImageResource(R.drawable.ic_empty_msg);
            }
        }
    }

    /**
     * 隐藏没有数据的界面
     */
    private void hideNoData() {
        if (mParentLayout != null && mNoDataView != null) {

            mNoDataView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }


    private void deletePrivateSmsDialog(final DialogRelationForm df) {
        final MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.qupai_releasesprojectnamehint, "", R.string.activity_caption_sureToDeleteSms, -1, R.string.activity_caption_cancel, null, true);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The row is removed locally before the server call. If the adapter is null,
                // confirming does nothing and the dialog stays open.
                if (mSmsTabPageItem.adapter != null && df != null) {
                    removeMessage(df);
                    mSmsTabPageItem.adapter.notifyDataSetChanged();
                    resetFirstIndex();
                    // If the server call fails, only a failure toast shows and the removed row is
                    // not put back.
                    deletePrivateSms(df);
                    dialogInterface.dismiss();
                }
            }
        });

        dialog.setNegativeClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        dialog.show(getFragmentManager(),"dialog");
    }

    //删除私信
    public void deletePrivateSms(final DialogRelationForm df) {
        // A fresh loader for each deletion; its one argument is the other user's uid.
        deleteLoader = new MsgDeleteSms(tokenClient);
        List<Object> args = new ArrayList<Object>();
        args.add(df.getUser().getUid());
        deleteLoader.init(new LoadListenner() {

            @Override
            public void onLoadError(int errorCode, Object context, DataLoader.LoadType operation) {
                ToastUtil.showToast(getActivity(), "删除失败");

            }

            @Override
            public void onLoadEnd(Object context, int statecode, DataLoader.LoadType operation) {
                // Only status 200 counts as success. The row was already removed on confirm, so
                // this remove usually finds nothing, but the size check still shows the empty view
                // if the list is empty.
                if (statecode == 200) {
                    removeMessage(df);
                    mSmsTabPageItem.adapter.notifyDataSetChanged();
                    resetFirstIndex();
                    ToastUtil.showToast(getActivity(), "删除成功");
                }
            }
        }, null, args);
        deleteLoader.loadData(DataLoader.LoadType.RELOAD);
    }


    /**
     * ArrayList.remove(Object) removes the first equal element. Emptying the list switches to the
     * empty view.
     */
    private void removeMessage(Object df) {
        if (mRequestType == REQUEST_TYPE_PRIVATE) {
            mSmsTabPageItem.mItemlist.remove(df);
            if (mSmsTabPageItem.mItemlist.size() == 0) {
                showNoData();
            }
        }
    }


    private void resetFirstIndex() {
    }

    /**
     * The list load is cancelled on pause as well as stop and destroy. A load in flight when
     * leaving the screen never delivers; onResume starts the first load again if none has ended.
     */
    @Override
    public void onPause() {
        Log.d("Cancel", "Cancel:onPause--out");
        if (smsLoader != null) {
            Log.d("Cancel", "Cancel:onPause--in");
            smsLoader.cancel();
        }
        // Umeng
        MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        // Umeng
        MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
        super.onResume();

        // Example: on the first resume the loader is null, so innerInit runs. If the fragment
        // pauses while that load is still running, the load is cancelled, isVisible stays false,
        // and the next resume reloads. After any end or error, later resumes load nothing.
        if (smsLoader == null || !isVisible) {
            innerInit();
        }
    }

    /**
     * Works only after the first load has finished: it scrolls to the top, shows the pull header
     * and requests UP. The two branches differ only in creating the loader first.
     */
    public void flushNewData(int requestType) {
        if (isVisible) {
            if (requestType == REQUEST_TYPE_PRIVATE) {

                if (smsLoader == null) {
                    goToPrivateState();
                    initSmsLoader();
                    listview.setSelection(0);
                    mPtrFrameLayout.autoRefresh(false);
                    smsLoader.loadData(DataLoader.LoadType.UP);
                } else {
                    goToPrivateState();
                    listview.setSelection(0);
                    mPtrFrameLayout.autoRefresh(false);
                    smsLoader.loadData(DataLoader.LoadType.UP);
                }
            }
        }
    }

    /**
     * Same steps as flushNewData, but gated on the token manager being ready instead of on
     * isVisible.
     */
    private void smsRefreshUp() {
        if (tokenClient.getTokenManager() != null) {
            if (smsLoader == null) {
                goToPrivateState();
                initSmsLoader();
                listview.setSelection(0);
                mPtrFrameLayout.autoRefresh(false);
                smsLoader.loadData(DataLoader.LoadType.UP);
            } else {
                goToPrivateState();
                listview.setSelection(0);
                mPtrFrameLayout.autoRefresh(false);
                smsLoader.loadData(DataLoader.LoadType.UP);
            }
        }
    }


    /**
     * Fetches the token client again, then refreshes, at once or when the token manager becomes
     * available. It does so only if a loader already exists, so before the first load it does
     * nothing.
     */
    public void flushData() {

        tokenClient = ((BaseActivity) getActivity()).getTokenClient();
        if (tokenClient.getTokenManager() == null) {

            ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {

                    // 网络刷新
                    if (smsLoader != null && mRequestType == REQUEST_TYPE_PRIVATE) {
                        smsRefreshUp();
                    }

                }
            });

        } else {
            // 网络刷新
            if (smsLoader != null && mRequestType == REQUEST_TYPE_PRIVATE) {
                smsRefreshUp();
            }
        }
    }


    /**
     * Lets MessageAdapter reach this fragment's data. getItemList returns the live list itself, so
     * edits made through it change what the fragment holds.
     */
    CommonAdapterHelper _comonAdapterHelper = new CommonAdapterHelper() {
        @Override
        public int deleteItem(int index) {

            switch (mRequestType) {
                case REQUEST_TYPE_PRIVATE:
                    // Removes by position, so an index outside the list throws
                    // IndexOutOfBoundsException. The return value is always 0.
                    mSmsTabPageItem.mItemlist.remove(index);
                    mSmsTabPageItem.adapter.notifyDataSetChanged();
                    break;
            }
            return 0;
        }

        @Override
        public void deleteItem(Object object) {

        }

        @Override
        public Object getItemList() {


            if (mRequestType == REQUEST_TYPE_PRIVATE)
                return mSmsTabPageItem.mItemlist;
            else
                return null;
        }

        @Override
        public void notifyChange() {
            if (isCanRefresh) {
                isCanRefresh = false;
            }
        }
    };


    // 私信列表的数据与适配器
    static class TabPageItem {
        public ArrayList<Object> mItemlist = new ArrayList<Object>();
        public MessageAdapter adapter = null;
    }


    /**
     * Copies the "qupai.edit.result" bundle, the label and the data URI into an intent for
     * QupaiReleaseActivity. It is started from the activity, so its result goes to the activity's
     * onActivityResult, not to this fragment.
     */
    public void startPublishActivity(Intent data) {
        final Bundle videoBundle = data.getBundleExtra("qupai.edit.result");
        final String lable = data.getStringExtra("LABLE_KEY");
        final Intent intent = new Intent(getActivity(), QupaiReleaseActivity.class);
        intent.putExtras(videoBundle)
                .putExtra("LABLE_KEY", lable)
                .setData(data.getData());
        getActivity().startActivityForResult(intent, 65285);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request 15, result 40 forwards the data to the publish screen. Result 20 reads the
        // position and back extras and returns early when either is missing or negative, so super
        // is skipped in those cases.
        if (requestCode == 15) {

            if (resultCode == 40) {
                startPublishActivity(data);
            } else if (resultCode == 20) {
                if (data == null) {
                    return;
                }
                int position = data.getIntExtra("EXTRA_POSITION", -1);
                if (position < 0) {
                    return;
                }
                int back = data.getIntExtra("EXTRA_BACK", -1);
                if (back < 0) {
                    return;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


}
