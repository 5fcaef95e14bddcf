/*
 * Shows the signed-in user's list of dynamic messages, such as likes, comments, @-mentions and
 * friend additions, in a pull-to-refresh list that loads further pages as the user scrolls. A
 * single MsgDynLoader feeds every page into mDynTabPageItem: innerInit starts a RELOAD once the
 * token manager is ready, a pull-down asks for UP, reaching the end asks for NEXT, and the shared
 * load callback replaces or appends items and switches between the list, the waiting bar and the
 * no-data view. Tapping a comment item opens a reply dialog whose send button posts through
 * AddComment, using the reply target stored in the cid/parentid/rootid/uid fields. Long-pressing
 * an item asks for confirmation, removes it locally and sends a delete through MsgDeleteDyn.
 * Lifecycle order matters: onCreate registers the unread listener that onDestroy removes, and
 * onPause cancels the loader and records whether the first load was cut off so onResume can start
 * it again.
 */
package com.duanqu.qupai.ui.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.DynamicMessageForm;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.http.loader.AddComment;
import com.duanqu.qupai.dao.http.loader.MsgDeleteDyn;
import com.duanqu.qupai.dao.http.loader.MsgDynLoader;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.adapter.MessageAdapter;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.detail.page.DetailPageDialog;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.duanqu.qupai.widget.RecordButtonGestureDetectorListener;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment {

    private String TAG = MessageFragment.class.getSimpleName();

    /**
     * Empty-state view inflated in onCreateView and added over the list; it starts hidden with
     * pulling disabled, and showNoData enables pulling from the start so a pull-down can retry the
     * load.
     */
    private PullToRefreshScrollView mNoDataView = null;

    /**
     * Holds the item list that every load callback clears or appends to, and the adapter that
     * draws it; the helper given to the adapter returns this same list from getItemList.
     */
    public TabPageItem mDynTabPageItem = new TabPageItem();

    /**
     * Stays -1 until innerInit reads the uid from the token client.
     */
    long userId = -1;
    /**
     * flushNewData accepts both values; only REQUEST_TYPE_DYN is ever stored in mRequestType.
     */
    public static final int REQUEST_TYPE_CLEAR_RED = 1;
    public static final int REQUEST_TYPE_DYN = 3;

    /**
     * Every listener and callback checks this before acting on the dynamic list.
     */
    private int mRequestType;

    private TokenClient tokenClient;

    private ListView listview;


    /**
     * Created lazily by initDynLoader and then reused for all RELOAD, UP and NEXT loads; onPause,
     * onStop and onDestroy cancel it.
     */
    private MsgDynLoader dynLoader = null;
    /**
     * A new AddComment instance is made for each reply sent.
     */
    private DataLoader mAddComment = null;
    /**
     * A new MsgDeleteDyn instance is made for each delete sent.
     */
    private DataLoader mMsgDeleteDyn = null;
    /**
     * Updated by unreadListener with the notice's current new-actions count.
     */
    int dynNum;
    private FrameLayout mParentLayout;

    /**
     * Visible from showWaiting until the first load callback calls cancelWaiting; onPause reads
     * its visibility to tell whether the first load was still running.
     */
    private FrameLayout mWaitingBar;

    /**
     * Set to true whenever the fragment is hidden from the user, and cleared only by the adapter
     * helper's notifyChange.
     */
    private boolean isCanRefresh;
    private boolean userIsVisible;
    /**
     * Set in onPause when the first load was cancelled; onResume consumes it to run innerInit once
     * more.
     */
    private boolean mFirstLoadCancelled;
    /**
     * Action-type codes compared with DynamicMessageForm.getActionType: they decide what a tap
     * does and which two extra arguments a delete request carries.
     */
    public static final int ACTIONTYPE_LIKE = 2;
    public static final int ACTIONTYPE_COMMENT = 4;
    public static final int ACTIONTYPE_AT = 6;
    public static final int ACTIONTYPE_FRIEND = 10;

    private PtrFrameLayout mPtrFrameLayout;

    /**
     * Reply dialog of the current tap; a new tap replaces it, and a successful send dismisses it.
     */
    private DetailPageDialog dialog;
    private EditText commentedit;

    /**
     * True when the last visible row is the last or second-last item, or when the gesture listener
     * hides the action button; together with mHasMore it decides whether the button stays hidden
     * once scrolling stops.
     */
    private boolean mIsEnd;
    /**
     * Lowered when the loader reports its last page; only an UP load with more pages raises it
     * again.
     */
    private boolean mHasMore = true;

    /**
     * Reply target, written when a comment item is tapped and read when the dialog's send button
     * is pressed, so the most recent tap decides where the reply goes.
     */
    long cid;
    long parentid;
    long rootid;
    long uid;
    long commentId;

    public MessageFragment() {
    }

    /**
     * Takes no arguments; all state is built in onCreate and onCreateView.
     */
    public static MessageFragment newInstance() {
        MessageFragment fragment = new MessageFragment();
        return fragment;
    }

    /**
     * Besides cancelling the loader, ends the frame's pull-to-refresh so the cancelled load does
     * not leave the header in its refreshing state.
     */
    public void onStop() {
        Log.d("Cancel", "Cancel:onStop--out");
        if (dynLoader != null) {
            Log.d("Cancel", "Cancel:onStop--in");
            dynLoader.cancel();
            mPtrFrameLayout.refreshComplete();
        }

        super.onStop();
    }

    /**
     * Removes the two listeners that onCreate registered, under the same property names; the host
     * must be a QupaiActivity, or the cast fails.
     */
    public void onDestroy() {
        Log.d("Cancel", "Cancel:onDestroy--out");
        if (dynLoader != null) {
            Log.d("Cancel", "Cancel:onDestroy--in");
            dynLoader.cancel();

        }
        // 解除未读消息Listener
        NoticeForm nf = ((QupaiActivity) getActivity()).getNotice();
        nf.removePropertyChangeListener("comment", unreadListener);
        nf.removePropertyChangeListener("message", unreadListener);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity; the token client is fetched once here and shared by
        // every loader this fragment creates.
        tokenClient = ((BaseActivity) getActivity()).getTokenClient();
        NoticeForm nf = ((QupaiActivity) getActivity()).getNotice();
        // Registers for both "comment" and "message" changes; onDestroy must remove the same pair,
        // or the notice keeps a reference to this fragment.
        nf.addPropertyChangeListener("comment", unreadListener);
        nf.addPropertyChangeListener("message", unreadListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRequestType = REQUEST_TYPE_DYN;
        View rootView = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_message_list, null, false);

        // The adapter is built here but attached to the list only later, when goToDynState runs
        // from initDynList.
        mDynTabPageItem.adapter = new MessageAdapter(MessageFragment.this.getActivity(), _comonAdapterHelper, REQUEST_TYPE_DYN);
        mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.material_style_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Decides from listview rather than from the content view the frame passes in, so
                // a pull only starts when the list itself can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listview, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                if (mRequestType == REQUEST_TYPE_DYN) {

                    ((BaseActivity) getActivity()).showActionButton();
                    // When no loader exists yet, initDynLoader creates it before the UP load; when
                    // one exists, both branches ask that same loader for UP, because initDynLoader
                    // returns early.
                    if (dynLoader != null && tokenClient.getTokenManager() != null) {
                        Log.d("dynLoader", "LoadType.UP--0");
                        dynLoader.loadData(LoadType.UP);
                    } else {
                        initDynLoader();
                        Log.d("dynLoader", "LoadType.UP--1");
                        dynLoader.loadData(LoadType.UP);

                    }
                }
            }
        });

        listview = (ListView) rootView.findViewById(R.id.dyn_listview);
        final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) rootView
                .findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        // Scrolling to the end asks for the NEXT page; before the first load has created the
        // loader this does nothing.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (mRequestType == REQUEST_TYPE_DYN) {
                    if (dynLoader != null) {

                        dynLoader.loadData(LoadType.NEXT);
                    }
                }
            }
        });
        // The list's single scroll-listener slot goes to the container's load-more listener; the
        // app's own scroll handling is set on the container below.
        listview.setOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());
        // Each time a refresh completes, tells the container that loading has finished and passes
        // mHasMore so it knows whether further pages exist, then redraws the list.
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                Log.d("SmsLoadMore", "complete");
                loadMoreListViewContainer.loadMoreFinish(false, mHasMore, -1);

                mDynTabPageItem.adapter.notifyDataSetChanged();
            }
        });
        loadMoreListViewContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the action button is brought back and then hidden only if
                // there are no more pages and the end is in view; any other scroll state fades it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动
                    ((BaseActivity) getActivity()).resumeActionButton();
                    if (!mHasMore && mIsEnd) {
                        ((BaseActivity) getActivity()).hideActionButton();
                    } else {
                        ((BaseActivity) getActivity()).showActionButton();
                    }
                } else {
                    ((BaseActivity) getActivity()).fadeActionButton();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first 10, visible 8, total 19 gives 18 >= 18, so mIsEnd is true; with
                // total 20 it gives 18 >= 19, so mIsEnd is false.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    mIsEnd = true;
                } else {
                    mIsEnd = false;
                }
            }
        });
        // The gesture listener reports whether the record button should be shown; hiding it also
        // sets mIsEnd, which the idle-scroll check then uses.
        final GestureDetector gestureDetector = new GestureDetector(getActivity(),
                new RecordButtonGestureDetectorListener(listview, new RecordButtonGestureDetectorListener.HideShowListener() {
                    @Override
                    public void displayRecordButton(boolean display) {
                        mIsEnd = !display;
                        if (display) {

                            ((BaseActivity) getActivity()).showActionButton();
                        } else {
                            ((BaseActivity) getActivity()).hideActionButton();
                        }
                    }
                }, 20
                ));
        listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // Only feeds the gesture detector; returning false leaves the touch unconsumed, so
                // the list still scrolls and handles clicks.
                gestureDetector.onTouchEvent(motionEvent);
                return false;
            }
        });
        listview.setDrawingCacheEnabled(false);

        mWaitingBar = (FrameLayout) rootView.findViewById(R.id.layout_circle_progress);
        mParentLayout = (FrameLayout) rootView.findViewById(R.id.content_layout);
        commentedit = (EditText) rootView.findViewById(R.id.comment_edit);
        commentedit.setTextColor(Color.BLACK);
        // Pulling down on the no-data view calls listener, which goes through onError to an UP
        // load.
        mNoDataView = (PullToRefreshScrollView) FontUtil.applyFontByInflate(rootView.getContext(), R.layout.pull_no_data_scroll_view,
                null, false);
        mNoDataView.setOnRefreshListener(listener);
        mNoDataView.setMode(PullToRefreshBase.Mode.DISABLED);
        mNoDataView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mParentLayout.addView(mNoDataView, lp);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Returns true even when no item is found, which consumes the long press so a
                // click does not also fire for the same touch.
                if (mRequestType == REQUEST_TYPE_DYN) {
                    DynamicMessageForm dynForm = (DynamicMessageForm) parent.getItemAtPosition(position);
                    if (dynForm != null) {
                        deleteDynDialog(dynForm);
                    }
                }

                return true;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mRequestType == REQUEST_TYPE_DYN) {
                    UmengTrackingAgent.getInstance(getActivity()).sendEvent("comment_reply");
                    DynamicMessageForm dmf = (DynamicMessageForm) parent.getAdapter().getItem(position);
                    // Items without content are ignored; cStatus values other than 0 show a toast
                    // instead of opening anything.
                    if (dmf != null && dmf.getContent() != null) {
                        //cStatus 状态：0-正常
                        if (dmf.getContent().getcStatus() == 0) {
                            int type = dmf.getActionType();
                            // Comment items open the reply dialog; every other action type opens
                            // the content's detail page and clears the item's new flag first.
                            if (type == ACTIONTYPE_COMMENT) {
                                if (dmf.getActionUser() != null) {
                                    String hint = "回复:";
                                    // The hint shows the user's memo when it is non-blank after
                                    // trimming, and the nickname otherwise.
                                    if (!TextUtils.isEmpty(dmf.getActionUser().getMemo().toString().trim())) {
                                        hint = hint + dmf.getActionUser().getMemo().toString().trim();
                                    } else {
                                        hint = hint + dmf.getActionUser().getNickName().toString().trim();
                                    }
                                    uid = dmf.getActionUser().getUid();
                                    // Dismisses the previous dialog so that only one reply dialog
                                    // is showing.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    dialog = DetailPageDialog.newInstance();
                                    // Must run after the dialog field is assigned, because
                                    // initEditListener attaches to that field.
                                    initEditListener();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("hint", hint);
                                    dialog.setArguments(bundle);
                                    dialog.show(getFragmentManager(), "dialog");
                                }
                                // The reply target is set even when the action user is missing,
                                // though in that case no dialog opens; rootid is always 0 and
                                // commentId copies parentid.
                                cid = dmf.getContent().getCid();
                                parentid = dmf.getCommentId();
                                rootid = 0;
                                commentId = parentid;


                            } else {
                                if (dmf.getIsNew() == 1) {
                                    dmf.setIsNew(0);
                                }
                                TimelineDetailPageActivity.show(getActivity(), dmf.getContent().getCid(), 3);
                            }
                        } else {
                            ToastUtil.showToastCanCancel(getActivity(), "该视频已被删除", Toast.LENGTH_SHORT, Gravity.CENTER);
                        }

                    }
                }
            }
        });
        innerInit();
        return rootView;
    }


    /**
     * Smooth-scrolls toward the top, then 100 ms later jumps straight to row 0 if the first
     * visible row is still not the top, so a long list still reaches the top.
     */
    public void setSelectSigleTop() {
        listview.smoothScrollToPosition(0);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (listview.getFirstVisiblePosition() > 0) {
                    listview.setSelection(0);
                }
            }
        };
        handler.postDelayed(runnable, 100);
    }

    /**
     * Listener for the no-data view: a pull-down retries through onError, and a pull-up does
     * nothing.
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



    /**
     * Retries with UP only when the loader exists and the token manager is ready; otherwise
     * nothing is loaded.
     */
    protected void onError() {
        if (mRequestType == REQUEST_TYPE_DYN) {

            if (dynLoader != null && tokenClient.getTokenManager() != null) {
                Log.d("dynLoader", "LoadType.UP--2");
                dynLoader.loadData(LoadType.UP);

            }
        }
    }

    /**
     * Does nothing without a token client; with no token manager yet it waits for BaseActivity to
     * report one, and in either path it shows the waiting bar and starts the first load only when
     * a user form exists.
     */
    private void innerInit() {
        if (tokenClient != null) {
            if (tokenClient.getTokenManager() == null) {
                ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {

                        if (tokenClient.getTokenManager().getUserForm() != null) {
                            showWaiting();
                            userId = tokenClient.getUid();
                            Log.d("DynLoader", "innerInit");
                            initDynList();
                        }
                    }
                });
            } else {
                if (tokenClient.getTokenManager().getUserForm() != null) {
                    showWaiting();
                    userId = tokenClient.getUid();
                    Log.d("DynLoader", "innerInit");
                    initDynList();
                }
            }
        }

    }

    private void showError(int rsid) {
        mNoDataView.onRefreshComplete();
        mNoDataView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mNoDataView.setVisibility(View.VISIBLE);
        TextView noDataText = (TextView) mNoDataView.findViewById(R.id.tv_no_data);
        noDataText.setText(rsid);

    }

    /**
     * Brings the waiting bar in front of the list; it stays there until a load callback calls
     * cancelWaiting.
     */
    private void showWaiting() {
        mWaitingBar.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        mWaitingBar.bringToFront();

    }

    @SuppressWarnings("rawtypes")
    CommonAdapterHelper _comonAdapterHelper = new CommonAdapterHelper() {

        // Removes by index and redraws, always returning 0; any other request type leaves the list
        // unchanged.
        @Override
        public int deleteItem(int pos) {
            switch (mRequestType) {
                case REQUEST_TYPE_DYN:
                    mDynTabPageItem.mItemlist.remove(pos);
                    mDynTabPageItem.adapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
            return 0;
        }

        @Override
        public void deleteItem(Object object) {

        }

        @Override
        public Object getItemList() {
            // Returns the live list, not a copy, so changes the adapter makes through it show up
            // in mDynTabPageItem.
            if (mRequestType == REQUEST_TYPE_DYN) {

                return mDynTabPageItem.mItemlist;
            } else {
                return null;
            }
        }

        @Override
        public void notifyChange() {
            // Clears the flag that setUserVisibleHint raises when the fragment is hidden.
            if (isCanRefresh) {
                isCanRefresh = false;
            }
        }
    };

    /**
     * Attaches the dynamic adapter; initDynList calls this before the first load so results have a
     * list to show in.
     */
    private void goToDynState() {
        mRequestType = REQUEST_TYPE_DYN;
        listview.setAdapter(mDynTabPageItem.adapter);
    }

    /**
     * Creates the loader only when it is missing; either way it asks for a RELOAD, which replaces
     * the whole list.
     */
    private void initDynList() {
        goToDynState();
        if (dynLoader == null) {
            initDynLoader();
            dynLoader.loadData(LoadType.RELOAD);
        } else {
            dynLoader.loadData(LoadType.RELOAD);
        }
    }

    /**
     * Runs at most once, since it returns early when a loader exists, so the load callback below
     * is registered a single time.
     */
    private void initDynLoader() {
        if (dynLoader == null) {

            dynLoader = new MsgDynLoader(tokenClient);
            dynLoader.init(new LoadListenner() {

                @Override
                public void onLoadError(int errorCode, Object obj, LoadType operation) {
                    // Errors also dismiss the waiting bar first, before handError decides between
                    // the no-data view and just ending the refresh.
                    cancelWaiting();
                    handError(errorCode, obj, operation);
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onLoadEnd(Object data, int statecode, LoadType operation) {

                    // Every callback first hides the waiting bar and the no-data view and shows
                    // the list; empty RELOAD and UP results then bring the no-data view back.
                    cancelWaiting();
                    List<Object> datalist = (List<Object>) data;
                    if (datalist != null && datalist.size() > 0) {

                        hideNoData();
                        // RELOAD replaces the list; here mHasMore can only be lowered, and an UP
                        // load is the branch that can raise it again.
                        if (operation == LoadType.RELOAD) {
                            mDynTabPageItem.mItemlist.clear();
                            mDynTabPageItem.mItemlist.addAll(datalist);

                            mPtrFrameLayout.refreshComplete();
                            mDynTabPageItem.adapter.notifyDataSetChanged();
                            if (dynLoader.isLastPage()) {
                                mHasMore = false;
                                mPtrFrameLayout.refreshComplete();
                            }

                        } else if (operation == LoadType.NEXT) {
                            // NEXT appends the new page after the existing items.
                            if (dynLoader.isLastPage()) {
                                mHasMore = false;
                            }
                            mPtrFrameLayout.refreshComplete();
                            mDynTabPageItem.mItemlist.addAll(datalist);
                            mDynTabPageItem.adapter.notifyDataSetChanged();
                        } else if (operation == LoadType.UP) {
                            // UP replaces the list and recomputes mHasMore both ways, so a fresh
                            // pull can re-enable paging after an earlier last page.
                            if (dynLoader.isLastPage()) {
                                mHasMore = false;
                            } else {
                                mHasMore = true;
                            }
                            mPtrFrameLayout.refreshComplete();
                            mDynTabPageItem.mItemlist.clear();
                            mDynTabPageItem.mItemlist.addAll(datalist);

                            mDynTabPageItem.adapter.notifyDataSetChanged();
                        }

                        // After any non-empty load, resets the app-wide new-actions count to 0;
                        // the null check skips this when the callback arrives after the fragment
                        // has left its activity.
                        if (getActivity() != null) {
                            QupaiApplication.getMessageLooperSender(getActivity()).getMessageNotice(getActivity()).setNewActionsNum
                                    (0);
                        }
                    } else {
                        // An empty RELOAD or UP shows the no-data view but does not clear the old
                        // items, which stay in mItemlist behind it; an empty NEXT keeps the list
                        // and only ends the refresh.
                        if (operation == LoadType.RELOAD) {
                            showNoData();
                        } else if (operation == LoadType.UP) {
                            showNoData();
                        } else if (operation == LoadType.NEXT) {
                            mPtrFrameLayout.refreshComplete();
                        }
                    }

                }
            }, null, null);
        }
    }

    /**
     * Reverses showWaiting and brings the list back to the front; it runs at the start of every
     * load callback, success or error.
     */
    private void cancelWaiting() {
        mWaitingBar.setVisibility(View.GONE);
        mNoDataView.onRefreshComplete();
        mNoDataView.setVisibility(View.GONE);
        listview.setVisibility(View.VISIBLE);
        listview.bringToFront();
    }

    /**
     * For RELOAD, every error code shows the no-data view. For UP and NEXT, codes 0 and 40056
     * show the no-data view, 40054 stops further paging and ends the refresh, and any other code
     * only ends the refresh.
     */
    private void handError(int errorCode, Object message, LoadType operation) {
        if (operation == LoadType.RELOAD) {
            // showNoData itself ends the frame's refresh, so the RELOAD branch needs no separate
            // refreshComplete.
            showNoData();
        } else if (operation == LoadType.UP || operation == LoadType.NEXT) {
            if (errorCode == 0 || errorCode == 40056) {
                showNoData();
                mPtrFrameLayout.refreshComplete();
                ToastUtil.showToast(getActivity(), getActivity().getResources().getString(R.string.global_network_not_good));
            } else if (errorCode == 40054) {
                mHasMore = false;
                mPtrFrameLayout.refreshComplete();
            } else {
                mPtrFrameLayout.refreshComplete();
            }
        }
    }

    /**
     * Does nothing until onCreateView has built both views; the text and image are set only while
     * the fragment is attached, because getString needs a host.
     */
    private void showNoData() {
        if (mParentLayout != null && mNoDataView != null) {
            mNoDataView.onRefreshComplete();
            mNoDataView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            TextView noDataText = (TextView) mNoDataView.findViewById(R.id.tv_no_data);
            ImageView noDataImage = (ImageView) mNoDataView.findViewById(R.id.iv_no_data);
            mNoDataView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            mPtrFrameLayout.refreshComplete();
            if (mRequestType == REQUEST_TYPE_DYN && isAdded()) {
                noDataText.setText(getString(R.string.message_no_dynamic));
                noDataImage.setImageResource(R.drawable.message_no_data_image);
            }

        }
    }

    /**
     * Like showNoData, this is skipped until onCreateView has created the views.
     */
    private void hideNoData() {
        if (mParentLayout != null && mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    private void deleteDynDialog(final DynamicMessageForm df) {
        MyDialogFragment dialog = MyDialogFragment.newInstance(-1, R.string.message_delete_confirm,
                "", R.string.dialog_ok, -1, R.string.dialog_cancel, null, true);
        // The item is removed and redrawn before the server replies; if the delete fails, only a
        // toast appears and the item stays removed locally.
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeMessage(df);
                mDynTabPageItem.adapter.notifyDataSetChanged();
                resetFirstIndex();
                deleteDynMsg(df);
                dialog.dismiss();
            }
        });
        dialog.setNegativeClick(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Without an action user nothing is sent, even though the confirm dialog has already removed
     * the item locally.
     */
    public void deleteDynMsg(DynamicMessageForm df) {
        if (df.getActionUser() == null) {
            return;
        }
        mMsgDeleteDyn = new MsgDeleteDyn(tokenClient);
        // Arguments go in this order: action user's uid, action type, then two values chosen by
        // type, which are comment id and 0 for comment or @, content id and like type for like,
        // and the other user's uid and 0 for friend; any other type sends only the first two.
        List<Object> args = new ArrayList<Object>();
        args.add(df.getActionUser().getUid());
        args.add(df.getActionType());

        switch (df.getActionType()) {
            case ACTIONTYPE_COMMENT:// 评论
            case ACTIONTYPE_AT:// at
                args.add(df.getCommentId());
                args.add(0);
                break;
            case ACTIONTYPE_LIKE:// 赞
                args.add(df.getContent().getCid());
                args.add(df.getLikeType());
                break;
            case ACTIONTYPE_FRIEND:// 加好友
                args.add(df.getRevActionUser().getUid());
                args.add(0);
                break;
        }
        mMsgDeleteDyn.init(new LoadListenner() {


            @Override
            public void onLoadError(int errorCode, Object obj, LoadType operation) {
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.toast_delete_failed));
            }

            @Override
            public void onLoadEnd(Object data, int statecode, LoadType operation) {
                // The success toast appears only for status 200; other statuses end silently.
                if (statecode == 200) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.toast_delete_success));
                }
            }
        }, null, args);
        mMsgDeleteDyn.loadData(LoadType.RELOAD);
    }

    /**
     * Removes by equality, so the first element equal to df goes; when this leaves the list empty,
     * the no-data view is shown.
     */
    private void removeMessage(Object df) {
        if (mRequestType == REQUEST_TYPE_DYN) {
            mDynTabPageItem.mItemlist.remove(df);
            if (mDynTabPageItem.mItemlist.size() == 0) {
                showNoData();
            }
        }

    }

    private void resetFirstIndex() {
    }

    private void initEditListener() {

        // The send button posts a reply using the target fields as they stand at click time, after
        // passing the text through DataUtils.replaceEnterToBlank.
        dialog.setOnStateChangeListener(new DetailPageDialog.OnStateChangeListener() {
            @Override
            public void onSendButtonClick(String comment) {
                addComment(cid, DataUtils.replaceEnterToBlank(comment), parentid, rootid, uid);
            }
        });
    }

    /**
     * Every id is sent as a decimal string, in the order content id, text, parent id, root id,
     * target uid.
     */
    public void addComment(long cid, String commenttext, long parentid, long rootid, long uid) {
        UmengTrackingAgent.getInstance(getActivity()).sendEvent("comment_reply_sent");
        mAddComment = new AddComment(tokenClient);
        List<Object> args = new ArrayList<Object>();
        args.add(cid + "");
        args.add(commenttext);
        args.add(parentid + "");
        args.add(rootid + "");
        args.add(uid + "");
        mAddComment.init(new LoadListenner() {

            @Override
            public void onLoadError(int errorCode, Object obj, LoadType operation) {

                // Error codes 10005 and 30001 get their own toasts; any other code shows the
                // generic send-failed toast, and the dialog stays open in every error case.
                if (errorCode == 10005) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.toast_request_refused));
                } else if (errorCode == 30001) {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.nofriend_cannot_atlist));
                } else {
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.toast_send_failed));
                }
            }

            public void onLoadEnd(Object data, int statecode, LoadType operation) {
                // Only status 200 closes the dialog and confirms the reply with a toast.
                if (statecode == 200) {
                    if (dialog != null) {
                        dialog.dismiss();

                    }
                    ToastUtil.showToast(getActivity(), getResources().getString(R.string.toast_reply_sent));
                }
            }
        }, null, args);
        mAddComment.loadData(LoadType.RELOAD);
    }

    /**
     * Pairs the shown items with the adapter that draws them.
     */
    public static class TabPageItem {
        public ArrayList<Object> mItemlist = new ArrayList<>();
        public MessageAdapter adapter = null;
    }

    /**
     * 未读消息的Listener
     */
    private final PropertyChangeListener unreadListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Whichever of the two properties changed, stores the notice's current new-actions
            // count.
            NoticeForm nf = (NoticeForm) evt.getSource();
            dynNum = nf.getNewActionsNum();
        }
    };

    @Override
    public void onPause() {
        Log.d("Cancel", "Cancel:onPause--out");
        // With no loader there is nothing to cancel, so the flag keeps its previous value.
        if (dynLoader != null) {
            Log.d("Cancel", "Cancel:onPause--in");
            // The waiting bar shows only while the first load runs; onResume starts that again.
            mFirstLoadCancelled = mWaitingBar.getVisibility() == View.VISIBLE;
            dynLoader.cancel();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before innerInit, so each interrupted first load is restarted only
        // once; innerInit shows the waiting bar again and reloads.
        if (mFirstLoadCancelled) {
            mFirstLoadCancelled = false;
            innerInit();
        }
    }

    /**
     * Hiding the fragment raises isCanRefresh, but showing it does not clear it again.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userIsVisible = isVisibleToUser;
        if (!userIsVisible) {
            isCanRefresh = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 刷新动态列表或清除新消息标记
     *
     * @param type
     *            :请求类型
     */
    public void flushNewData(int type) {
        // REQUEST_TYPE_DYN reloads from the top; REQUEST_TYPE_CLEAR_RED clears the new flag on
        // every loaded item, each of which must be a DynamicMessageForm, and with an empty list
        // only ends the refresh.
        if (type == REQUEST_TYPE_DYN) {
            dynRefreshUp();
        } else if (type == REQUEST_TYPE_CLEAR_RED) {
            if (mDynTabPageItem.mItemlist.size() > 0) {
                for (int i = 0; i < mDynTabPageItem.mItemlist.size(); i++) {
                    DynamicMessageForm df = (DynamicMessageForm) mDynTabPageItem.mItemlist.get(i);
                    df.setIsNew(0);
                }
                mDynTabPageItem.adapter.notifyDataSetChanged();
            } else {
                mPtrFrameLayout.refreshComplete();
            }
        }
    }

    /**
     * With both the loader and the token manager ready, this jumps to row 0 and loads UP at once;
     * in the other cases it waits for the token manager and/or creates the loader, then starts the
     * frame's auto-refresh, falling back to a direct UP load when there is no frame.
     */
    private void dynRefreshUp() {
        Log.d("dynLoader", "flushNewData-dynRefreshUp");
        mRequestType = REQUEST_TYPE_DYN;
        if (dynLoader != null) {
            if (tokenClient.getTokenManager() == null) {
                ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        Log.d("dynLoader", "LoadType.UP--3");
                        listview.setSelection(0);
                        if (mPtrFrameLayout != null) {
                            mPtrFrameLayout.autoRefresh(false);
                        } else {
                            dynLoader.loadData(LoadType.UP);
                        }

                    }
                });
            } else {
                listview.setSelection(0);
                Log.d("dynLoader", "LoadType.UP--1");
                dynLoader.loadData(LoadType.UP);
            }
        } else {
            // This path waits for the token manager, then calls both autoRefresh and a direct UP
            // load.
            initDynLoader();
            if (tokenClient.getTokenManager() == null) {
                ((BaseActivity) getActivity()).registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                    @Override
                    public void onTokenManagerAvailable() {
                        Log.d("dynLoader", "LoadType.UP--4");
                        mPtrFrameLayout.autoRefresh(false);
                        listview.setSelection(0);
                        dynLoader.loadData(LoadType.UP);
                    }
                });
            } else {
                listview.setSelection(0);
                Log.d("dynLoader", "LoadType.UP--5");
                if (mPtrFrameLayout != null) {
                    mPtrFrameLayout.autoRefresh(false);
                } else {
                    dynLoader.loadData(LoadType.UP);
                }

            }
        }
    }

    /**
     * Copies the edit result bundle, the "LABLE_KEY" extra and the data URI into the release
     * screen's intent; because the activity starts it, the result goes to the host activity's
     * onActivityResult.
     */
    public void startPublishActivity(Intent data) {
        final Bundle videoBundle = data.getBundleExtra("qupai.edit.result");

        String lable = data.getStringExtra("LABLE_KEY");
        Intent in = new Intent(getActivity(), QupaiReleaseActivity.class);
        in.putExtras(videoBundle).putExtra("LABLE_KEY", lable).setData(data.getData());
        getActivity().startActivityForResult(in, 0xff05);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 40 hands the returned data on to startPublishActivity; the early returns in
        // the result-20 branch also skip the super call below.
        if (requestCode == 0xf) {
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
