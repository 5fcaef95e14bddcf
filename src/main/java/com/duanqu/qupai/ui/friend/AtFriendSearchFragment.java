/*
 * A full-screen dialog searches the friends the user follows and lets them toggle one friend in
 * the host activity's selection. Each edit of the action-bar search box starts a FetchFriends
 * search, which waits until the token manager is available. Results are copied into mItemList,
 * sorted with ContactItemComparator and shown through AtFriendSearchAdapter, which gets this
 * fragment as its CommonAdapterHelper. Selection is kept in three places that are updated
 * together: the host's selected and unselected lists, the adapter's selected ids, and the
 * checkboxes of visible rows. The host activity is cast to both BaseActivity and AtFriendActivity,
 * so it must be both.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.local.loader.FetchFriends;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.ContactItemComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索我关注的好友列表
 */
public class AtFriendSearchFragment extends DialogFragment implements View.OnClickListener, AbsListView.OnScrollListener, CommonAdapterHelper{

    private EditText mSearchTxt;
    private ListView mListView;
    private ImageButton mIBtnClear;
    private TokenClient mTokenClient;//用户数据、TOKEN获取接口
    private ArrayList<Object> mItemList = new ArrayList<Object>();
    private FetchFriends mFriendLoader ;//好友列表数据加载
    /**
     * Written in onStop and put back into the box in onResume. Setting the text there fires the
     * watcher, so the last search runs again when the dialog returns.
     */
    private String searchCotent = "";//保存搜索内容
    private LinearLayout mSearchNoData;//提示搜索好友为空
    private AtFriendSearchAdapter mAtFriendsAdapter ;
    private ImageView mSearchDel;
    /**
     * Only onDismiss reads this. The loader is cancelled there only when a listener has been set.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SearchDialogFullscreen);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent because the dialog attaches the returned view itself.
        View  view  = FontUtil.applyFontByInflate(getActivity(), R.layout.fragment_at_friend_search, null, false);
        initView(view);
        return view;
    }

    private void initView(View view){
        mSearchNoData = (LinearLayout) view.findViewById(R.id.activity_search_nodata);
        mListView = (ListView) view.findViewById(R.id.activity_at_user_list);
        // The adapter receives this fragment, whose getItemList exposes the live mItemList that
        // friendListener fills.
        mAtFriendsAdapter = new AtFriendSearchAdapter(getActivity(),this);
        mListView.setAdapter(mAtFriendsAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap toggles that friend's selection and then closes the dialog, so each open
                // handles one toggle.
                Object object = mAtFriendsAdapter.getItem(position);
                onListItemClick(object, view, position);
                dismiss();
            }

        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog  dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    public void onResume(){
        // The search box, clear and cancel buttons belong to the custom action-bar view, so they
        // are looked up on the dialog here and not in the layout from onCreateView.
        Dialog  dialog = getDialog();
        ActionBar actionbar = dialog.getActionBar();
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setCustomView(R.layout.actionbar_search_custom_view);
        actionbar.setHomeButtonEnabled(false);
        actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
        mSearchTxt = (EditText) dialog.findViewById(R.id.activity_search_txt);
        mIBtnClear = (ImageButton) dialog.findViewById(R.id.activity_search_clear);
        Button btnCancel = (Button) dialog.findViewById(R.id.activity_search_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged, so when the text becomes empty both
                // views are hidden first and afterTextChanged then shows the no-data panel.
                if (mSearchTxt.getText().toString().equals("")) {
                    mListView.setVisibility(View.GONE);
                    mSearchNoData.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchTxt.getText().toString().equals("")) {
                    mIBtnClear.setVisibility(View.GONE);
                    mSearchNoData.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mIBtnClear.setVisibility(View.VISIBLE);
                }
                // An empty string starts no load in initData, so the list stays hidden until text
                // is typed.
                String  searchStr = mSearchTxt.getText().toString();
                fechFriendList(searchStr);
                // Host selections are applied to the adapter right away, before the search results
                // arrive.
                setSelectList();
            }
        });

        mIBtnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which runs the empty-text branch.
                mSearchTxt.setText("");
                mIBtnClear.setVisibility(View.GONE);
            }
        });
        showSoftInput();
        // This setText triggers the watcher, which restarts the saved search. The cursor is then
        // moved to the end of the restored text.
        mSearchTxt.setText(searchCotent);
        if(mSearchTxt.getText().length()>0){
            Selection.setSelection(mSearchTxt.getText(), mSearchTxt.getText().length());
        }
        super.onResume();

    }

    /**
     * 自动弹出搜索键盘
     */
    private void showSoftInput() {
        mSearchTxt.setFocusable(true);
        mSearchTxt.setFocusableInTouchMode(true);
        mSearchTxt.requestFocus();

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard request runs once on the Timer's thread after 200 ms. The task cancels its
        // own timer, so the thread ends after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                timer.cancel();
                imm.showSoftInput(mSearchTxt, 0);
            }
        }, 200);

    }

    @Override
    public void onStop() {
        // The text is saved so onResume can restore it and search again.
        searchCotent = mSearchTxt.getText().toString();
        super.onStop();
    }

    private void fechFriendList(final String  search) {
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();

        // If the token manager is not ready yet, the search is deferred to the activity's
        // callback. Otherwise it runs now.
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity) getActivity())
                    .registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

                        @Override
                        public void onTokenManagerAvailable() {
                            initData(search);
                        }
                    });
        } else {
            initData(search);
        }
    }

    /**
     * For each user the host has selected, the adapter marks the uid and any visible row is
     * ticked. The adapter is refreshed once per user, so an empty host list causes no refresh.
     */
    private void setSelectList(){
        if(getActivity()!=null){
            ArrayList<SubscriberForm> userList = ((AtFriendActivity)getActivity()).getUserSelectList();
            for(int i = 0;i<userList.size();i++){
                SubscriberForm sbf = userList.get(i);
                mAtFriendsAdapter.select(String.valueOf(sbf.getUid()));
                checkCurrent(String.valueOf(sbf.getUid()),true);
                mAtFriendsAdapter.notifyDataSetChanged();
            }
        }

    }

    private void initData(String search) {
        // A null or empty query starts nothing, and the previous results stay in mItemList.
        if(search==null||search.equals("")){

        }else {
            // The earlier loader is cancelled before a new one replaces it, so only the latest
            // query's loader is kept.
            if (mFriendLoader != null) {
                mFriendLoader.cancel();
            }
            // The loader is built for the logged-in user's uid, taken from the token manager.
            mFriendLoader = new FetchFriends(getActivity(), mTokenClient, mTokenClient.getTokenManager().getUserForm().getUid());
            mFriendLoader.initSearch(friendListener, null, search);
            mFriendLoader.loadData(DataLoader.LoadType.SEARCH);
        }
    }

    protected void onError() {
        mFriendLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    private LoadListenner friendListener = new LoadListenner() {

        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {

            ArrayList<Object> friendlist  = ((ArrayList<Object>) data);
            // A null or empty result shows the no-data panel in place of the list.
            if (friendlist == null || (friendlist != null && friendlist.size() < 1)) {
                mSearchNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mSearchNoData.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                // The contents are replaced in place, so the list object returned by getItemList
                // keeps showing the current results.
                mItemList.clear();
                mItemList.addAll(friendlist);
                // The list is sorted in place through an unchecked cast. Every loaded element must
                // implement ContactItemInterface, or the comparator throws.
                List<ContactItemInterface> _items = (List<ContactItemInterface>) getItemList();
                Collections.sort(_items, new ContactItemComparator());
                mAtFriendsAdapter.notifyDataSetChanged();
            }
        }

        // Load errors leave the views as they are.
        @Override
        public void onLoadError(int stateCode, Object data, DataLoader.LoadType operation) {

        }

    };

    /**
     * 更新已选择的列表
     * @param object
     */
    private void onListItemClick(Object object,View view,int position) {
        CheckBox  friendCb = (CheckBox) view.findViewById(R.id.fm_checkbox_friend);
        // The row's checkbox decides the direction of the toggle. A row with no checkbox changes
        // nothing.
        if(friendCb!=null){
            ArrayList<SubscriberForm> selectList = ((AtFriendActivity)getActivity()).getUserSelectList();
            SubscriberForm sbf = (SubscriberForm)object;
            if (friendCb.isChecked()) {
                    friendCb.setChecked(false);
                    if (sbf != null) {
                        mAtFriendsAdapter.unSelect(String.valueOf(sbf.getUid()));
                        ArrayList<SubscriberForm> unSelectList = ((AtFriendActivity)getActivity()).getUserUnSelectList();
                        for (int j = 0; j < selectList.size(); j++) {
                            SubscriberForm sf = selectList.get(j);
                            // Every host entry that is equal to the user or has the same uid is
                            // moved to the unselected list. j-- makes up for the shift after a
                            // removal: with [A(uid 5), B(uid 5)], A is removed at j=0, j returns
                            // to 0 and B is removed next.
                            if (sf.equals(sbf)||sf.getUid() == sbf.getUid()) {
                                selectList.remove(j--);
                                unSelectList.add(sf);
                            }
                        }
                        checkCurrent(String.valueOf(sbf.getUid()),false);
                    }
                } else {
                friendCb.setChecked(true);
                if (sbf != null) {
                    mAtFriendsAdapter.select(String.valueOf(sbf.getUid()));
                    // Appended with no duplicate check against the host list.
                    selectList.add(sbf);
                    checkCurrent(String.valueOf(sbf.getUid()),true);
                }
            }
        }

    }

    /**
     *  同步单列窗口listview显示的选中状态
     * @param id
     * @param isCheck
     */
    private void checkCurrent(String id,boolean isCheck){

        // Only rows currently on screen exist as children, so only their checkboxes are updated
        // here.
        int   count =  mListView.getChildCount();
        for(int i=0;i<count;i++){
            View vv =  mListView.getChildAt(i).findViewById(R.id.fm_checkbox_friend);
            if(vv ==null){
                continue;
            }
            // A row whose checkbox has no tag gives "null", which never equals a numeric uid.
            String  uuid =  String.valueOf(vv.getTag());
            if(uuid!=null&&  uuid.equals(id)){
                ((CheckBox)vv).setChecked(isCheck);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mOnDismissListener!=null){
            // The pending search is cancelled only on this path, before the listener is told.
            if(mFriendLoader!=null){
                mFriendLoader.cancel();
            }
            mOnDismissListener.onDismiss(dialog);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                dismiss();
                break;
        }

    }

    @Override
    public void notifyChange() {

    }

    @Override
    public int deleteItem(int position) {
        // Only refreshes the adapter when the position is in range. Nothing is removed, and the
        // result is always 0.
        if (mItemList != null && mItemList.size() > position && mAtFriendsAdapter != null) {
            mAtFriendsAdapter.notifyDataSetChanged();
        }
        return 0;
    }

    @Override
    public void deleteItem(Object item) {

    }

    @Override
    public Object getItemList() {
        // Returns the live list rather than a copy, so callers see later loads and sorting.
        return mItemList;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
