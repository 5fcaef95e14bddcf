/*
 * Lists the user's friends in a sectioned, pinned-header list and lets the user tick the ones to
 * mention. The selection lives in the hosting AtFriendActivity through getUserSelectList, and the
 * adapter state and visible checkboxes are kept in step with it. onCreateView builds the list with
 * a search header, then fetchFriendList waits for the token manager if needed before loading
 * stored matches and starting a FetchFriends query. friendListener sorts and indexes the result,
 * builds the adapter and reapplies the activity's selection. The search header opens
 * AtFriendSearchFragment, and its selections and deselections are merged back when it closes;
 * addAtFriendData writes the selected friends to the local database.
 */
package com.duanqu.qupai.ui.friend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.bean.AtFriendCheckForm;
import com.duanqu.qupai.bean.AtFriendForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.dao.local.database.ImitateData;
import com.duanqu.qupai.dao.local.loader.FetchFriends;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.ContactItemComparator;
import com.duanqu.qupai.widget.ContactsSectionIndexer;
import com.duanqu.qupai.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtFriendsFragment extends Fragment implements CommonAdapterHelper {

    private TokenClient mTokenClient;
    /**
     * Concatenation of every section label from the indexer, built by arrayToString.
     */
    private String mSections;
    private ContactsSectionIndexer indexer = null;
    public PinnedHeaderListView mListView;
    private Context mContext;
    private TextView mNoFriendView;
    private DataLoader mFriendLoader;
    /**
     * Friends from the last load; sorted in place, because getItemList returns this same list.
     */
    private ArrayList<Object> mItemList = new ArrayList<Object>();
    private AtFriendsAdapter mAtFriendsAdapter;
    /**
     * Shared with each adapter built in friendListener; friendMatch is filled by
     * getCheckedFriendsList before the load starts.
     */
    private AtFriendCheckForm atFriendListForm = new AtFriendCheckForm();
    /**
     * Set on every touch by the list's touch listener; while true, item clicks are ignored so
     * touches in the containXY area do not toggle a friend.
     */
    public boolean isTouchSection;
    private static final int MSG_SCROLL_LIST = 0x10;
    private AtFriendSearchFragment mAtFriendsSearch;
    public View mSearchView;
    public static int  IS_MATCH = 0;
    public static int  IS_MATCHED_NEW = 1;

    /**
     * Scrolling goes through this handler so setSelection runs on a later pass of the looper,
     * after the dismiss callback has finished updating the list and re-adding the header.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SCROLL_LIST) {
                int poisition = msg.arg1;
                mListView.setSelection(poisition);
            }
            super.handleMessage(msg);
        }
    };

    public static AtFriendsFragment newInstance() {
        AtFriendsFragment f = new AtFriendsFragment();
        return f;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View rootView = FontUtil.applyFontByInflate(mContext, R.layout.da_layout_friend_item, null, false);
        initView(rootView, inflater);
        fechFriendList();
        return rootView;
    }

    private void initView(View view, LayoutInflater inflater) {
        mListView = (PinnedHeaderListView) view
                .findViewById(R.id.da_contactlist_of_friend);
        mNoFriendView = (TextView) view
                .findViewById(R.id.da_none_notice_of_friend);
        mSearchView = FontUtil.applyFontByInflate(mContext, R.layout.da_layout_friend_search_item,
                mListView, false);
        // Added as a list header, so list positions are offset by one; getItemAtPosition on the
        // parent accounts for this.
        mListView.addHeaderView(mSearchView);
        mListView.setFastScrollEnabled(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (!isTouchSection) {
                    // For the search header row the item is null, since the header was added
                    // without data; onListItemClick handles a null friend and rows with no
                    // checkbox.
                    SubscriberForm sbf = (SubscriberForm)parent.getItemAtPosition(position);
                    onListItemClick(sbf, view);
                }
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListView.containXY(event.getX(), event.getY())) {
                    isTouchSection = true;
                } else {
                    isTouchSection = false;
                }
                // Returning false lets the list still handle the touch for scrolling and clicks.
                return false;
            }
        });
        TextView searchTxt = (TextView) mSearchView.findViewById(R.id.da_search_ico_txt);
        searchTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The header is hidden and removed while the search dialog is open; the dismiss
                // listener adds it back.
                showDialogFragment();
                mSearchView.setVisibility(View.GONE);
                mListView.removeHeaderView(mSearchView);
            }
        });
    }

    private void showDialogFragment() {
        mAtFriendsSearch = new AtFriendSearchFragment();
        mAtFriendsSearch.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ArrayList<SubscriberForm> selectList = ((AtFriendActivity)getActivity()).getUserSelectList();
                // The adapter check in the loop condition makes both loops do nothing if friends
                // have not loaded yet. One scroll message is queued for each selected friend and
                // they run in order, so the list ends at the last friend's section; with two
                // selected friends it ends at the second one's position.
                for (int i = 0; mAtFriendsAdapter != null && i < selectList.size(); i++ ) {
                    SubscriberForm sbf = selectList.get(i);
                    mAtFriendsAdapter.select(String.valueOf(sbf.getUid()));
                    checkCurrent(String.valueOf(sbf.getUid()),true);
                    // indexOf relies on SubscriberForm.equals to find the friend among the loaded
                    // items.
                    int position = mItemList.indexOf(sbf);
                    int section = mAtFriendsAdapter.getListViewScrollPosition(position);
                    Message msg = mHandler.obtainMessage(MSG_SCROLL_LIST, section,0);
                    mHandler.sendMessage(msg);
                    Log.e("atFriends"," position = " + position + " section = " + section);
                }
                ArrayList<SubscriberForm> unSelectList = ((AtFriendActivity)getActivity()).getUserUnSelectList();
                for (int i = 0; mAtFriendsAdapter != null && i < unSelectList.size(); i++ ) {
                    SubscriberForm sbf = unSelectList.get(i);
                    mAtFriendsAdapter.unSelect(String.valueOf(sbf.getUid()));
                    checkCurrent(String.valueOf(sbf.getUid()),false);
                }
                // Cleared so that deselections made in this search session are not applied again
                // after the next one.
                unSelectList.clear();
                mSearchView.setVisibility(View.VISIBLE);
                mListView.addHeaderView(mSearchView);
            }
        }); //搜索框关闭时同步选中状态并恢复搜索栏
        mAtFriendsSearch.show(getFragmentManager(),"dialog");
    }

    private void fechFriendList () {
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
        // The token manager can still be null while the activity is starting. In that case both
        // steps run in the onTokenManagerAvailable callback. getCheckedFriendsList always runs
        // before initData so friendMatch is ready when the adapter is built.
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity())
                    .registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {
                        @Override
                        public void onTokenManagerAvailable() {
                            getCheckedFriendsList();
                            initData();
                        }
                    });
        } else {
            getCheckedFriendsList();
        initData();
        }
    }

    /**
     * Marks every friend already in the activity's selection in the adapter and in any visible
     * checkbox; it is called after the adapter is set and skipped once the fragment is detached.
     */
    private void setSelectList() {
        if (getActivity() != null) {
            ArrayList<SubscriberForm> userList = ((AtFriendActivity)getActivity()).getUserSelectList();
            for (int i = 0; i < userList.size(); i++) {
                SubscriberForm sbf = userList.get(i);
                mAtFriendsAdapter.select(String.valueOf(sbf.getUid()));
                checkCurrent(String.valueOf(sbf.getUid()), true);
                mAtFriendsAdapter.notifyDataSetChanged();
            }

        }
    }

    private void initData() {
        // Loads the friends of the logged-in uid; results arrive in friendListener.
        mFriendLoader = new FetchFriends(getActivity(),
                mTokenClient, mTokenClient.getUid());
        mFriendLoader.init(friendListener, null, null);
        mFriendLoader.loadData(DataLoader.LoadType.QUERY);
    }

    protected void onError() {
        mFriendLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    private LoadListenner friendListener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // Assumes the loader returns an ArrayList; an empty list shows the no-friends notice
            // instead of the list.
            if (((ArrayList) data).size() > 0) {
                showFriendView();
                // Cleared first, so a repeated load replaces the items instead of adding to them.
                mItemList.clear();
                ArrayList<Object> friendlist = (ArrayList<Object>) data;
                mItemList.addAll(friendlist);
                // Every loaded item must implement ContactItemInterface; sorting this list
                // reorders mItemList itself, and the indexer is built from the sorted order.
                List<ContactItemInterface> _items = (List<ContactItemInterface>) getItemList();
                Collections.sort(_items, new ContactItemComparator());
                setIndexer(new ContactsSectionIndexer(_items));
                mSections = arrayToString(indexer);
                List<Integer> sectionPoi = indexer.getSectionsPosition();
                Map<String, List<ContactItemInterface>> friendsMap = indexer.getFriendSectionMap();
                // A new adapter is built on each successful load and the current selection is
                // applied again through setSelectList.
                mAtFriendsAdapter = new AtFriendsAdapter(mContext, atFriendListForm);
                mAtFriendsAdapter.setSection(mSections);
                mAtFriendsAdapter.setSectionPoi(sectionPoi);
                mAtFriendsAdapter.setSectionArray((String[])indexer.getSections());
                mAtFriendsAdapter.setSectionMap(friendsMap);
                mListView.setAdapter(mAtFriendsAdapter);
                mAtFriendsAdapter.notifyDataSetChanged();
                setSelectList();
            } else {
                showNoFriendView(R.string.da_none_friend_notice);
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
            // Any load error shows the login-failed text in place of the list.
            showNoFriendView(R.string.qupai_oauth_tiplogin_failed);
        }
    };

    private void showNoFriendView(int resId) {
        mListView.setVisibility(View.GONE);
        mNoFriendView.setVisibility(View.VISIBLE);
        mNoFriendView.setText(resId);
    }

    private void showFriendView() {
        mListView.setVisibility(View.VISIBLE);
        mNoFriendView.setVisibility(View.GONE);
    }

    /**
     * Joins the indexer's section labels in order; sections "A", "B", "#" give "AB#". Returns null
     * when there is no indexer or no sections.
     */
    private String arrayToString(ContactsSectionIndexer index) {
        String str = null;
        if (index != null && index.getSections() != null) {
            str = "";
            for (int i = 0; i < index.getSections().length; i++) {
                str += index.getSections()[i];
            }
        }
        return str;
    }

    public ContactsSectionIndexer getIndexer() {
        return indexer;
    }

    public void setIndexer(ContactsSectionIndexer indexer) {
        this.indexer = indexer;
    }

    /**
     * Toggles the clicked row's checkbox and keeps the adapter and the activity's list in step. On
     * uncheck, every entry equal to the friend or with the same uid is removed, and j-- revisits
     * the slot after each removal. For example, [uid 5, uid 7, uid 5] becomes [uid 7] when uid 5
     * is unchecked. On check, the friend is appended.
     */
    private void onListItemClick (SubscriberForm object, View view) {
        CheckBox friendCb = (CheckBox) view.findViewById(R.id.da_cb_choose);
        // Rows without the checkbox view, such as the search header, are ignored.
        if (friendCb != null) {
            ArrayList<SubscriberForm> userList = ((AtFriendActivity)getActivity()).getUserSelectList();
            SubscriberForm sbf = object;
            if (friendCb.isChecked()) {
                friendCb.setChecked(false);
                if (sbf != null) {
                    mAtFriendsAdapter.unSelect(String.valueOf(sbf.getUid()));
                    for (int j = 0; j < userList.size(); j++) {
                        SubscriberForm sf = userList.get(j);
                        if (sf.equals(sbf) || sf.getUid() == sbf.getUid()) {
                            userList.remove(j--);
                        }
                    }
                    checkCurrent(String.valueOf(sbf.getUid()), false);

                }
            } else {
                friendCb.setChecked(true);
                if (sbf != null) {
                    mAtFriendsAdapter.select(String.valueOf(sbf.getUid()));
                    userList.add(sbf);
                    checkCurrent(String.valueOf(sbf.getUid()), true);
                }
            }
       }
    }

    private void getCheckedFriendsList() {
        // Reads the stored mention friends for the logged-in user into the form the adapter
        // shares.
        atFriendListForm.friendMatch = ImitateData.queryUserAtFriendList(getActivity(),
                mTokenClient.getTokenManager().getUserForm().getUid());
    }

    /**
     * Saves each selected friend as an AtFriendForm stamped with the current time. The pair of
     * friend uid and current user id is the key, and the exists check means a friend already saved
     * for this user is not inserted again. The memo is copied only when it is not null.
     */
    public void addAtFriendData() {
        ArrayList<SubscriberForm> userList = ((AtFriendActivity)getActivity()).getUserSelectList();
        for (SubscriberForm fd : userList) {
            AtFriendForm aff = new AtFriendForm();
            long userId = mTokenClient.getUid();
            aff.setNickName(fd.getNickName());
            if (fd.getMemo() != null) {
                aff.setMemo(fd.getMemo());
            }
            aff.setAvatar(fd.getAvatar());
            aff.setUid(fd.getUid());
            aff.setTime(new Date());
            aff.setUserId(userId);
            aff.setSex(fd.getSex());
            DBHelper<AtFriendForm> dbh = new DBHelper<AtFriendForm>(
                    getActivity());
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("uid", fd.getUid());
            where.put("userId", userId);
            if (!dbh.exists(aff, where)) {
                dbh.create(aff);
            }
        }
    }

    /**
     * Only rows currently on screen are updated, matched by the uid string stored as the checkbox
     * tag; rows off screen take their state from the adapter's select and unSelect calls.
     */
    private void checkCurrent(String  id,boolean check) {
        int count = mListView.getChildCount();
        for(int i=0; i<count; i++) {
            View vv = mListView.getChildAt(i).findViewById(R.id.da_cb_choose);
            if(vv!=null) {
                String uuid = String.valueOf(vv.getTag());
                if(uuid!=null&&uuid.equals(id)) {
                    ((CheckBox)vv).setChecked(check);
                }
            }
        }
    }


    /**
     * Stops a fetch still running; the loader is always created as FetchFriends in initData.
     */
    public void onBackPressed() {
        if (mFriendLoader != null) {
            ((FetchFriends)mFriendLoader).cancel();           
        }
    }

    @Override
    public void notifyChange() {
        // 不做处理
    }

    @Override
    public Object getItemList() {
        return mItemList;
    }

    /**
     * When position is inside the list, this only refreshes the adapter; mItemList stays as it is
     * and 0 is returned either way.
     */
    @Override
    public int deleteItem(int position) {
        if (mItemList != null && mItemList.size() > position) {
            if (mAtFriendsAdapter != null) {
                mAtFriendsAdapter.notifyDataSetChanged();
            }
        }
        return 0;
    }

    @Override
    public void deleteItem(Object item) {
    }
}
