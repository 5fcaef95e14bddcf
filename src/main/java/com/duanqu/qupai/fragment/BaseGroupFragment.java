/*
 * Shows one user's invite list as a two-section list, fed from a social-platform friend list or
 * the phone's contacts according to the request type passed in the fragment arguments.
 * onCreateView resets the host activity's shared invite lists, wires the list and adapter, and
 * calls initHome, which starts a loader; each result comes back through onLoadEnd into handleData,
 * which merges it into sItemList, the object the adapter reads through getItemList. An empty first
 * load goes to showNoData, which either shows a prompt or, for unbound contacts, checks the
 * bindings, reads the phone book on a background task, uploads it and then runs initHome again.
 * Pull-to-refresh and load-more hand off to whichever loader mLoader currently holds.
 */
package com.duanqu.qupai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.duanqu.qupai.ui.interfaces.BaseFragment;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.BindActivity;
import com.duanqu.qupai.ui.friend.invite.InviteSingleActivity;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.activity.SinaBindEntryActivity;
import com.duanqu.qupai.activity.TencentBindEntryActivity;
import com.duanqu.qupai.adapter.GroupFriendsAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.dao.contacts.Contact;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.bean.OpenFriendListFrom;
import com.duanqu.qupai.bean.SystemRmdUserForm;
import com.duanqu.qupai.request.BindLoader;
import com.duanqu.qupai.request.ContactsLoader;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.OpenFiendsLoader;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.NoDataViewUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.ChannelListViewListener;
import com.duanqu.qupai.widget.PinnedHeaderListView;
import com.duanqu.qupai.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's data helper and as the listener for both loader results and pull gestures, so
 * the adapter, the list and the loader all call back into this one object.
 */
@SuppressLint("ValidFragment")
public class BaseGroupFragment extends BaseFragment implements
        CommonAdapterHelper, DataLoader.LoadListenner, ScrollOverListView.OnPullDownListener {

    // requsetType numbers
    public static final String REQUESTTYPE = "requesttype";
    /**
     * Request types decide which source initHome loads; isBind compares them with a binding's open
     * type, and the loaders receive them as a decimal string.
     */
    public static final int REQUEST_TYPE_DEFAULT = 0;
    public static final int REQUEST_TYPE_SINA = 1;
    public static final int REQUEST_TYPE_TXWEIBO = 2;
    public static final int REQUEST_TYPE_CONTACT = 3;
    public static final int REQUEST_TYPE_WEIXIN = 4;
    /**
     * Section indexes of the pinned list: section 0 holds matched users (sItemList.getMatch) and
     * section 1 holds unmatched ones (getNoMatch).
     */
    public static final int INVITE_MATH = 0;
    public static final int INVITE_NOMATH = 1;

    /**
     * Message codes that carry the contact-upload steps from the background task to the handler on
     * the main thread.
     */
    public static final int GET_CONTACT_SUCCESS = 0;
    public static final int UPLOAD_CONTACT_SUCCESS = 1;
    public static final int GET_CONTACT_ERROR = 2;

    /**
     * Request codes for the binding screens; onActivityResult refreshes the list for any of them
     * when the result is RESULT_OK.
     */
    private static final int AT_FRIEND_SINA_SINGLE = 6001;
    private static final int AT_FRIEND_TX_SINGLE = 6002;
    private static final int AT_FRIEND_CONTACT = 6003;

    /**
     * Set from the fragment arguments in getBundleData before anything else in onCreateView reads
     * it.
     */
    public int requestType = 0;
    private FrameLayout mParentLayout = null;
    private View mNoDataView = null;
    private FrameLayout mWaitingBar;
    private PinnedHeaderListView mPinnedHeaderListView;
    public Context mContext;
    public DataLoader mLoader;
    private GroupFriendsAdapter mGroupFriendsAdapter;
    /**
     * Live list object shared with the adapter; handleData changes its two inner lists in place,
     * so notifyDataSetChanged is enough for the adapter to see new rows.
     */
    OpenFriendListFrom sItemList = new OpenFriendListFrom();
    /**
     * Starts true and becomes false after the first load-more, so matched users get appended at
     * most once across load-more pages.
     */
    private Boolean isMatch = true;
    /**
     * Filled by ContactLoader on a background thread and read by the handler only after
     * GET_CONTACT_SUCCESS has been posted.
     */
    private List<Contact> data = new ArrayList<Contact>();
    /**
     * Bindings taken from UserContext when the view is created; showNoData uses them to choose
     * between a plain empty view and a bind prompt.
     */
    private List<BindForm> mBindList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        getBundleData();
        // Both inner lists are created before any load, so handleData's addAll and the click
        // lookups never run on null lists.
        sItemList.setMatch(new ArrayList<SystemRmdUserForm>());
        sItemList.setNoMatch(new ArrayList<OpenFriend>());
        mBindList = UserContext.getInstance().getBindList();

        InviteSingleActivity activity = (InviteSingleActivity) getActivity();
        // Empties the activity's static invite lists so picks start empty every time this view is
        // created.
        InviteSingleActivity.getInviteContactList().clear();
        InviteSingleActivity.getInviteSinaList().clear();
        InviteSingleActivity.getInvitetxList().clear();
        // The adapter receives this fragment as its helper and reads rows through getItemList, so
        // sItemList must be ready before the list is shown.
        mGroupFriendsAdapter = new GroupFriendsAdapter(getActivity(), this,
                requestType, false);
        View rootView = inflater.inflate(R.layout.fragment_invite, null);
        mWaitingBar = (FrameLayout) rootView.findViewById(R.id.waitingBar);
        mPinnedHeaderListView = (PinnedHeaderListView) rootView
                .findViewById(R.id.invite_list);
        mPinnedHeaderListView.setAdapter(mGroupFriendsAdapter);
        mPinnedHeaderListView.setVisibility(View.VISIBLE);
        mPinnedHeaderListView.setOnPullDownListener(this);
        mPinnedHeaderListView.setScrollingCacheEnabled(false);
        mPinnedHeaderListView.setDrawingCacheEnabled(false);
        mPinnedHeaderListView.setOnScrollListener(new ChannelListViewListener());
        mPinnedHeaderListView
                .setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int section, int position, int rawPosition, long id) {
                        // The list gives the row's place in its section from 0; the lookups below
                        // (position - 1) and the adapter's selection keys count rows from 1.
                        position = position + 1;
                        // Rows without this checkbox ignore the click; for rows with it, the box
                        // is toggled first and its new state drives the branches below.
                        CheckBox cb_isInvite = (CheckBox) view
                                .findViewById(R.id.cb_isInvite);

                        if (cb_isInvite != null) {
                            cb_isInvite.toggle();

                            // For contacts, an unmatched row opens an SMS to that entry's open
                            // user id and a matched row opens that user's profile; for example, a
                            // tap on position 0 becomes 1 and reads entry 0.
                            if (requestType == REQUEST_TYPE_CONTACT) {
                                Log.e("invite", "position:" + position
                                        + "sItemList:"
                                        + sItemList.getNoMatch().size());
                                if (section == INVITE_NOMATH) {
                                    sendSMS(sItemList.getNoMatch()
                                            .get(position - 1).getOpenUserId());
                                } else if (section == INVITE_MATH) {
                                    ProfileActivitys
                                            .show(getActivity(),
                                                    Long.valueOf(sItemList
                                                            .getMatch()
                                                            .get(position - 1)
                                                            .getUid()),
                                                    sItemList.getMatch()
                                                            .get(position - 1)
                                                            .getNickName());
                                }
                            } else if (requestType == REQUEST_TYPE_SINA) {
                                // Records the new checkbox state in the adapter under the 1-based
                                // position, and the same key is read back through getSelect just
                                // below.
                                mGroupFriendsAdapter.select(position,
                                        cb_isInvite.isChecked());
                                InviteSingleActivity activity = (InviteSingleActivity) getActivity();
                                ArrayList<String> txList = InviteSingleActivity
                                        .getInviteSinaList();
                                try {
                                    // A checked row adds the entry's open user name to the
                                    // activity's Sina invite list; an unchecked row scans for a
                                    // matching name, removes it and leaves the click handler. Any
                                    // exception is printed and swallowed, so the click does not
                                    // crash the fragment.
                                    if (mGroupFriendsAdapter.getSelect().get(
                                            position)) {
                                        txList.add(sItemList.getNoMatch()
                                                .get(position - 1)
                                                .getOpenUserName());
                                    } else {
                                        for (int i = 0; i < sItemList
                                                .getNoMatch().size(); i++) {
                                            String openName = sItemList
                                                    .getNoMatch()
                                                    .get(position - 1)
                                                    .getOpenUserName();
                                            if ((txList.get(i)).toString() == openName) {
                                                txList.remove(i);
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if (requestType == REQUEST_TYPE_TXWEIBO) {
                                // Same steps as the Sina branch, but the picks go into the
                                // activity's Tencent Weibo invite list.
                                mGroupFriendsAdapter.select(position,
                                        cb_isInvite.isChecked());
                                InviteSingleActivity activity = (InviteSingleActivity) getActivity();
                                ArrayList<String> txList = InviteSingleActivity
                                        .getInvitetxList();
                                try {
                                    if (mGroupFriendsAdapter.getSelect().get(
                                            position)) {
                                        txList.add(sItemList.getNoMatch()
                                                .get(position - 1)
                                                .getOpenUserName());
                                    } else {
                                        for (int i = 0; i < sItemList
                                                .getNoMatch().size(); i++) {
                                            String openName = sItemList
                                                    .getNoMatch()
                                                    .get(position - 1)
                                                    .getOpenUserName();
                                            if ((txList.get(i)).toString() == openName) {
                                                txList.remove(i);
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    @Override
                    public void onSectionClick(AdapterView<?> adapterView,
                                               View view, int section, int rawPosition, long id) {
                        Log.e("onSectionClick", "" + section);
                        Log.e("INVITE_MATH", "rawPosition" + rawPosition
                                + sItemList.getMatch().size());
                        // For contacts, a section click reported at the last matched row opens the
                        // profile of the matched user at rawPosition - 2. For example, rawPosition
                        // 3 reads match entry 1.
                        if (requestType == REQUEST_TYPE_CONTACT) {
                            if (section == INVITE_NOMATH && rawPosition > 1
                                    && rawPosition == sItemList.getMatch()
                                    .size() + 1) {
                                ProfileActivitys
                                        .show(getActivity(), Long
                                                        .valueOf(sItemList.getMatch()
                                                                .get(rawPosition - 2)
                                                                .getUid()),
                                                sItemList
                                                        .getMatch()
                                                        .get(rawPosition - 2)
                                                        .getNickName());
                            }
                        }

                    }
                });
        mParentLayout = (FrameLayout) rootView
                .findViewById(R.id.invite_parentLayout);
        // A hidden placeholder is added at once so the null checks in showNoData, haveNoData and
        // haveNoDataListener pass; each of those then builds a new view, stores it here and adds
        // it on top.
        mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null, 4,
                "暂无数据", "立即绑定");
        mNoDataView.setVisibility(View.GONE);
        mParentLayout.addView(mNoDataView);
        // Loading starts last, after the adapter, list and listeners exist, because loader results
        // are written straight into them.
        initHome();
        return rootView;
    }

    private void getBundleData() {
        // The fragment must be created with arguments; Bundle.getInt gives 0 for a missing key,
        // which is REQUEST_TYPE_DEFAULT, and that loads nothing.
        requestType = getArguments().getInt(REQUESTTYPE);
    }

    // 初始化加载数据
    private void initHome() {
        // REQUEST_TYPE_DEFAULT loads nothing, and WeChat uses the same contact loader path, with
        // its own type passed to the loader.
        switch (requestType) {
            case REQUEST_TYPE_DEFAULT:
                break;
            case REQUEST_TYPE_SINA:
                initSinaLoader();
                break;
            case REQUEST_TYPE_TXWEIBO:
                initTxLoader();
                break;
            case REQUEST_TYPE_CONTACT:
                initContact();
                break;
            case REQUEST_TYPE_WEIXIN:
                initContact();
                break;

        }

    }

    private void initContact() {
        // The request type goes to the loader as a string, so contacts sends "3" and WeChat sends
        // "4"; only this path shows the waiting bar before loading.
        mLoader = new OpenFiendsLoader(
                QupaiApplication.getTokenManager(getActivity()),
                1, requestType + "", 1 + "");
        ShowWaiting();
        // init registers this fragment as the listener and reload starts the first fetch, whose
        // result arrives in onLoadEnd.
        mLoader.init(this, null, null);
        mLoader.reload();

    }

    /**
     * Same loader setup as initContact for the Sina type, but the waiting bar is not shown.
     */
    private void initSinaLoader() {
        mLoader = new OpenFiendsLoader(
                QupaiApplication.getTokenManager(getActivity()),
                1, requestType + "", 1 + "");
        mLoader.init(this, null, null);
        mLoader.reload();
    }

    /**
     * Same loader setup for the Tencent Weibo type, also without the waiting bar.
     */
    private void initTxLoader() {
        mLoader = new OpenFiendsLoader(
                QupaiApplication.getTokenManager(getActivity()),
                1, requestType + "", 1 + "");
        mLoader.init(this, null, null);
        mLoader.reload();
    }

    private void ShowWaiting() {
        if (mWaitingBar != null) {
            mWaitingBar.setVisibility(View.VISIBLE);
            // bringToFront puts the bar over the list and the no-data view inside the shared
            // parent layout.
            mWaitingBar.bringToFront();
        }
    }

    public void CancelWaiting() {
        if (mWaitingBar != null) {
            mWaitingBar.setVisibility(View.GONE);
        }
    }

    /**
     * The CommonAdapterHelper callbacks from here to notifyChange do nothing here, apart from
     * getItemList and getListView, which give the adapter its data and list.
     */
    @Override
    public int deleteItem(int position) {
        return 0;
    }

    @Override
    public void deleteItem(Object key) {
    }

    @Override
    public void flushNewData() {

    }

    @Override
    public Object getItemList() {
        Log.e("getItemList", sItemList.toString());
        // Returns the live object, not a copy, so the adapter always sees the current match and
        // unmatched lists.
        return sItemList;
    }

    @Override
    public ListView getListView() {
        return mPinnedHeaderListView;
    }

    @Override
    public void notifyChange() {

    }

    @Override
    public void onLoadEnd(Object result, Object page, int operation) {
        // Every loader result passes through here; handleData receives a null page and the
        // operation the loader reports.
        CancelWaiting();
        mPinnedHeaderListView.setVisibility(View.VISIBLE);
        handleData(result, requestType, null, operation);
    }

    @Override
    public void onLoadError(Object result, int errorCode, int message) {

    }

    // operation: 0 = first load, 1 = load more, 2 = refresh
    private void handleData(Object datalist, int requestKind, Object page,
                            int operation) {
        // The result must be an OpenFriendListFrom whose two lists are not null, because their
        // sizes are read straight away.
        OpenFriendListFrom contactList = (OpenFriendListFrom) datalist;

        if (contactList.getMatch().size() <= 0
                && contactList.getNoMatch().size() <= 0) {
            handlerNoMoreData(operation);
        } else if (operation == 1) {
            mPinnedHeaderListView.notifyLoadMoreComplete();
            if (isMatch) {
                sItemList.getMatch().addAll(contactList.getMatch());
                isMatch = false;
            }
            // A load-more page with no unmatched rows marks the end of the list, even if it
            // carried matched users.
            if (contactList.getNoMatch().size() > 0) {
                sItemList.getNoMatch().addAll(contactList.getNoMatch());
            } else {
                handlerNoMoreData(operation);
            }
        } else if (operation == 2) {
            // A refresh that returns data first restores the list and the activity's custom view,
            // in case an earlier empty load had hidden them.
            hideDate();
            mPinnedHeaderListView.refreshComplete();
            sItemList.getMatch().clear();
            sItemList.getNoMatch().clear();
            sItemList.getMatch().addAll(contactList.getMatch());
            sItemList.getNoMatch().addAll(contactList.getNoMatch());
        } else if (operation == 0) {
            sItemList.getMatch().addAll(contactList.getMatch());
            sItemList.getNoMatch().addAll(contactList.getNoMatch());
        }
        mGroupFriendsAdapter.notifyDataSetChanged();
        Log.e("hello", "Match = " + contactList.getMatch().size() + "NoMatch = "
                + contactList.getNoMatch().size());

    }

    /**
     * Maps the empty case for each operation: load-more shows the end-of-list footer, refresh ends
     * the pull with a message, and a first load shows the empty or bind view.
     */
    private void handlerNoMoreData(int operation) {
        if (operation == 1) {
            mPinnedHeaderListView.notifyNoMoreData("已加载全部");
        } else if (operation == 2) {
            hideDate();
            mPinnedHeaderListView.refreshError("沒有更新了的了喲---");
            mPinnedHeaderListView.refreshComplete();
        } else if (operation == 0) {
            showNoData();
        }
    }

    /**
     * Shows the activity's custom view again and invalidates the options menu so it is rebuilt,
     * then brings the list back in front of the no-data view.
     */
    private void hideDate() {

        ((InviteSingleActivity) getActivity()).setCustomViewShow(View.VISIBLE);
        ((InviteSingleActivity) getActivity()).getWindow()
                .invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        mNoDataView.setVisibility(View.GONE);
        mPinnedHeaderListView.setVisibility(View.VISIBLE);
        mPinnedHeaderListView.bringToFront();
    }

    /**
     * WeChat always shows an invite prompt. Other types show a plain empty view if already bound
     * and a bind prompt if not, except contacts, which fetch the bindings again from the server
     * through BindLoader. Every branch ends by hiding the activity's custom view and invalidating
     * its menu.
     */
    private void showNoData() {

        if (requestType == REQUEST_TYPE_WEIXIN) {
            if (mParentLayout != null && mNoDataView != null) {

                mNoDataView = NoDataViewUtil.getNoDataView(getActivity(),
                        noDataClickListener, 4, "邀请微信好友玩趣拍", "邀请微信好友");
                Button btn = ((Button) mNoDataView
                        .findViewById(R.id.no_data_button));
                btn.setTextColor(Color.WHITE);
                mParentLayout.addView(mNoDataView);
                mNoDataView.setVisibility(View.VISIBLE);
                mNoDataView.bringToFront();
                mPinnedHeaderListView.setVisibility(View.GONE);
            }

        } else {
            if (isBind(requestType, mBindList)) {
                haveNoData();
            } else {
                if (requestType == REQUEST_TYPE_CONTACT) {
                    // This swaps mLoader for the bind loader, so pull gestures reach it until
                    // initHome installs a friends loader again after the contact upload.
                    mLoader = new BindLoader(
                            QupaiApplication.getTokenManager(getActivity()));
                    mLoader.init(bindListener, null, null);
                    mLoader.reload();
                } else {
                    haveNoDataListener();
                }
            }

        }

        ((InviteSingleActivity) getActivity()).setCustomViewShow(View.GONE);
        ((InviteSingleActivity) getActivity()).getWindow()
                .invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    /**
     * Handles the fresh binding list: if contacts are bound it shows the waiting bar and reads the
     * phone book in ContactLoader; otherwise it shows the bind prompt.
     */
    private DataLoader.LoadListenner bindListener = new DataLoader.LoadListenner() {

        @Override
        public void onLoadStart(int operation) {

        }

        @Override
        public void onLoadError(Object data, int what, int operation) {

        }

        @Override
        public void onLoadEnd(Object data, Object param, int operation) {
            // The bind loader's result is expected to be a list of BindForm.
            List<BindForm> bindList = (List<BindForm>) data;

            if (isBind(REQUEST_TYPE_CONTACT, bindList)) {
                ShowWaiting();
                Log.d("Bind", "已经绑定,获取通讯录上传");
                ContactLoader loader = new ContactLoader();
                loader.execute();
            } else {
                haveNoDataListener();
            }

        }
    };

    /**
     * Scans the list for a binding of the given open type and stops at the first hit; an empty
     * list gives false.
     */
    public boolean isBind(int openType, List<BindForm> bindList) {
        boolean flag = false;
        for (BindForm bind : bindList) {
            if (bind.getOpenType() == openType) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Builds the bind prompt, whose button runs noDataClickListener, then hides the list behind
     * it.
     */
    private void haveNoDataListener() {
        if (mParentLayout != null && mNoDataView != null) {
            mNoDataView = NoDataViewUtil.getNoDataView(getActivity(),
                    noDataClickListener, 4, "先绑定再邀请吧.", "立即绑定");
            Button btn = ((Button) mNoDataView
                    .findViewById(R.id.no_data_button));
            btn.setTextColor(Color.WHITE);
            mParentLayout.addView(mNoDataView);
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.bringToFront();
            mPinnedHeaderListView.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the plain empty view with no click handler; it is used when an account is already
     * bound and when reading contacts fails.
     */
    private void haveNoData() {
        if (mParentLayout != null && mNoDataView != null) {
            mNoDataView = NoDataViewUtil.getNoDataView(getActivity(), null,
                    R.string.no_data);
            Button btn = ((Button) mNoDataView
                    .findViewById(R.id.no_data_button));
            btn.setTextColor(Color.WHITE);
            mParentLayout.addView(mNoDataView);
            mNoDataView.setVisibility(View.VISIBLE);
            mNoDataView.bringToFront();
            mPinnedHeaderListView.setVisibility(View.GONE);
        }

    }

    /**
     * The empty-view button's action depends on the type: WeChat shares an invite message,
     * contacts asks about binding, and Sina and Tencent Weibo open their bind screens for a
     * result.
     */
    View.OnClickListener noDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (requestType == REQUEST_TYPE_WEIXIN) {
                // The WeChat entity is initialised before the install check; the invite text puts
                // the activity's code into the shared string resource.
                WeChatEntity.initInstance(mContext);
                if (WeChatEntity.isWxInstall(mContext)) {
                    String content = getResources().getString(
                            R.string.invite_content_share);

                    WeChatEntity.shareMessage(mContext,
                            0,
                            String.format(content, InviteSingleActivity.code));

                } else {
                    ToastUtil.showToast(mContext, "未安装微信");
                }
            } else if (requestType == REQUEST_TYPE_CONTACT) {
                uploadContactDialog();
            } else if (requestType == REQUEST_TYPE_SINA) {
                Intent sinaIn = new Intent();
                sinaIn.setClass(mContext, SinaBindEntryActivity.class);
                startActivityForResult(sinaIn, AT_FRIEND_SINA_SINGLE);
            } else if (requestType == REQUEST_TYPE_TXWEIBO) {
                Intent tenwbIn = new Intent();
                tenwbIn.setClass(mContext, TencentBindEntryActivity.class);
                startActivityForResult(tenwbIn, AT_FRIEND_TX_SINGLE);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three bind screens lead to the same refresh, and only on RESULT_OK, so a cancelled
        // bind leaves the list as it is.
        if (requestCode == AT_FRIEND_SINA_SINGLE) {
            if (resultCode == getActivity().RESULT_OK) {
                onRefresh();
            }
        } else if (requestCode == AT_FRIEND_TX_SINGLE) {
            if (resultCode == getActivity().RESULT_OK) {
                onRefresh();
            }
        } else if (requestCode == AT_FRIEND_CONTACT) {
            if (resultCode == getActivity().RESULT_OK) {
                onRefresh();
            }
        }

    }

    /**
     * OK opens BindActivity with AT_FRIEND_CONTACT, so a successful bind refreshes the list
     * through onActivityResult; Cancel only closes the dialog.
     */
    private void uploadContactDialog() {
        MyDialogFragment dialog = MyDialogFragment.newInstance(
                R.string.bind_hint, R.string.bind_msg, "", R.string.ok, -1,
                R.string.cancel, null, true);
        dialog.setPositiveClick(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface,
                                int which) {
                Intent sinaIn = new Intent();
                sinaIn.setClass(mContext, BindActivity.class);
                startActivityForResult(sinaIn, AT_FRIEND_CONTACT);

            }
        });
        dialog.setNegativeClick(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onLoadStart(int operation) {

    }

    /**
     * Reads the phone book off the main thread, turning every phone number of every visible
     * contact into one Contact; for example, a contact with two numbers adds two entries with the
     * same name.
     */
    private class ContactLoader extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // Cleared first so a second run does not add duplicates to the list the handler
                // uploads.
                data.clear();
                // Only contacts in visible groups that have at least one phone number are
                // selected, and only the id and display name are read.
                String selection = ContactsContract.Contacts.IN_VISIBLE_GROUP
                        + " = '" + ("1") + "'";
                selection = selection
                        + " AND "
                        + ContactsContract.Contacts.HAS_PHONE_NUMBER
                        + " = '"
                        + ("1") + "'";
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                String[] projection = new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME};

                Cursor people = mContext.getContentResolver().query(uri,
                        projection, selection, null, null);

                if (people.moveToFirst()) {
                    do {
                        String contactId = people.getString(people
                                .getColumnIndex(ContactsContract.Contacts._ID));
                        String name = people.getString(people
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // A second query per contact fetches its numbers, matching on the contact
                        // id passed as a selection argument.
                        Cursor phones = mContext.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[]{contactId},
                                null);
                        phones.moveToFirst();
                        while (!phones.isAfterLast()) {
                            String number = DataUtils.getStringFromCursor(
                                    phones,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    "123");
                            data.add(new Contact(name, number));
                            phones.moveToNext();
                        }
                        phones.close();
                    } while (people.moveToNext());
                }
                people.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while querying skips the success message; the handler then hides the
                // waiting bar and shows the empty view.
                handler.sendEmptyMessage(GET_CONTACT_ERROR);
                return null;
            }
            // Sent once every contact has been read. A failed read reports GET_CONTACT_ERROR
            // instead.
            handler.sendEmptyMessage(GET_CONTACT_SUCCESS);
            return null;
        }
    }

    /**
     * Opens the SMS app addressed to the given number, with the invite text, filled with the
     * activity's code, as the message body.
     */
    private void sendSMS(String smsBody) {
        Uri smsToUri = Uri.parse("smsto:" + smsBody);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        String content = getResources().getString(R.string.invite_content);
        intent.putExtra("sms_body",
                String.format(content, InviteSingleActivity.code));
        startActivity(intent);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the fragment, and the UI steps run there instead of on the AsyncTask thread. Success
     * serialises the contacts and uploads them, or, if the serialised text is empty, shows a toast
     * and finishes the activity with RESULT_OK; a finished upload calls initHome to load the
     * friend list again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CONTACT_SUCCESS:
                    String contactString = DataUtils.getContactToStr(data);
                    if (!TextUtils.isEmpty(contactString)) {
                        mLoader = new ContactsLoader(
                                QupaiApplication
                                        .getTokenManager(getActivity()),
                                contactString);
                        mLoader.init(uploadContact, null, null);
                        mLoader.reload();
                    } else {
                        ToastUtil.showToast(mContext, "通讯录为空");
                        getActivity().setResult(getActivity().RESULT_OK);
                        getActivity().finish();
                    }
                    break;
                case UPLOAD_CONTACT_SUCCESS:
                    initHome();
                    break;
                case GET_CONTACT_ERROR:
                    CancelWaiting();
                    haveNoData();
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * When the contact upload finishes, it posts UPLOAD_CONTACT_SUCCESS so that initHome runs on
     * the handler's thread.
     */
    private DataLoader.LoadListenner uploadContact = new DataLoader.LoadListenner() {

        @Override
        public void onLoadStart(int operation) {

        }

        @Override
        public void onLoadError(Object data, int what, int operation) {

        }

        @Override
        public void onLoadEnd(Object data, Object param, int operation) {
            handler.sendEmptyMessage(UPLOAD_CONTACT_SUCCESS);
        }
    };

    /**
     * Asks the current loader for the next page; its result comes back through onLoadEnd as the
     * load-more operation.
     */
    @Override
    public void onMore() {
        mLoader.getNext();
    }

    /**
     * Asks the loader for a fresh first page. It is also reached from onActivityResult after a
     * bind, and the null check covers REQUEST_TYPE_DEFAULT, which creates no loader.
     */
    @Override
    public void onRefresh() {
        if (mLoader != null)
            mLoader.getUp();

    }
}
