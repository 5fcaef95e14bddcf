/*
 * A full-screen search dialog: the user types a query, the query runs through a FansSearchLoader
 * once the host's token manager is available, and the matching users are listed; tapping one opens
 * that user's profile. The result list is inflated in onCreateView. The search bar lives in the
 * dialog's action bar custom view and is wired up in onResume, so the text field, the delete icon
 * and their listeners are looked up again on every resume. The typed text is saved into
 * searchCotent in onStop and put back on the next resume. Dismissing the dialog also runs the
 * host's optional dismiss listener from onDismiss.
 */
package com.duanqu.qupai.ui.daren;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FansForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.FansSearchLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注和粉丝Dialog View
 */
public class FansDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Receives search results. A null or empty list shows the no-data layout and hides the list;
     * otherwise the rows go to the adapter and the list is shown instead.
     */
    private LoadListenner friendListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            List<FansForm> fansList = (List<FansForm>) data;
            if (fansList == null || fansList.size() < 1) {
                mSearchNoData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mSearchNoData.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mFansAdapter.setData(fansList);
                mFansAdapter.notifyDataSetChanged();
            }
        }

        // Errors change nothing on screen, so the previous results or the no-data view stay as
        // they were.
        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
        }
    };
    /**
     * Replaced by a new loader on each search that passes the checks in initData.
     */
    private FansSearchLoader mFansSearchLoader;
    //数据填充相关ListView
    private ListView mListView;
    private FansAdapter mFansAdapter;

    private EditText mSearchTxt;
    private ImageView mSearchDel;

    //搜索结果为空时
    private LinearLayout mSearchNoData;//加载无结果时

    /**
     * Starts empty, so the first resume shows an empty field.
     */
    private String searchCotent = "";

    private TokenClient mTokenClient;
    
    /**
     * Set by the host before showing the dialog; null means no extra callback runs.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // setStyle only affects a dialog created after the call, so it is made here, before
        // onCreateDialog runs.
        setStyle(STYLE_NORMAL, R.style.AppTheme_);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to a parent; the returned view becomes the dialog's content.
        View view = FontUtil.applyFontByInflate(getActivity(),
                R.layout.fragment_fans, null, false);
                
        initView(view);
        
        return view;
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initView(View view) {
        // 查询结果无数据显示
        mSearchNoData = (LinearLayout) view.findViewById(R.id.friend_search_nodata);

        mListView = (ListView) view.findViewById(R.id.tab_search_listview_layout);
        mFansAdapter = new FansAdapter();
        mListView.setAdapter(mFansAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header views, so the click position is the adapter index; a
                // null item is ignored.
                FansForm fans = mFansAdapter.getItem(position);
                if (fans != null) {
                    ProfileActivity.show(getActivity(),fans.getUid());
                }
            }
        });
    }

    /**
     * The host must be a BaseActivity. If its token manager is not ready yet, the search is
     * deferred through a callback and runs once the manager becomes available; otherwise it runs
     * at once.
     */
    private void fechFriendList(final String search) {
        mTokenClient = ((BaseActivity) getActivity()).getTokenClient();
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
     * 加载相关数据
     * @param searchContent
     */
    private void initData(String searchContent) {
        // Stops without loading when the token manager has no user form, or when the query is null
        // or empty, so an empty search leaves the current views unchanged.
        if (mTokenClient.getTokenManager().getUserForm() == null) {
            return;
        }
        if (searchContent == null || searchContent.equals("")) {
            return;
        }
        // The query is the loader's only argument; a RELOAD is started, and friendListener
        // receives the outcome.
        List<Object> args = new ArrayList<Object>();
        args.add(searchContent);
        mFansSearchLoader = new FansSearchLoader(mTokenClient);
        mFansSearchLoader.init(friendListener, null, args);
        mFansSearchLoader.loadData(DataLoader.LoadType.RELOAD);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Sets the search layout as the action bar's custom view and shows the home icon as "up";
        // the field and delete icon looked up below come from this custom view.
        getDialog().getActionBar().setDisplayShowHomeEnabled(true);
        getDialog().getActionBar().setDisplayHomeAsUpEnabled(true);
        getDialog().getActionBar().setDisplayShowCustomEnabled(true);
        getDialog().getActionBar().setCustomView(R.layout.bar_community_search);
        // The home icon hides the keyboard and dismisses through onClick. If its parent is a
        // FrameLayout, a wider area is also made to dismiss the dialog: that FrameLayout's parent
        // when it is a LinearLayout, otherwise the FrameLayout itself.
        View homeBtn = getDialog().findViewById(android.R.id.home);
        homeBtn.setOnClickListener(this);
        ViewParent homeBtnContainer = homeBtn.getParent();
        if (homeBtnContainer instanceof FrameLayout) {
            ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
            if (containerParent instanceof LinearLayout) {
                ((LinearLayout) containerParent).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();

                    }
                });
            } else {
                ((FrameLayout) homeBtnContainer).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
           }
        }
        mSearchTxt = (EditText) getDialog().findViewById(R.id.community_search_content);
        mSearchTxt.setHint(R.string.follow_user_hint);
        mSearchTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//设置键盘搜索键事件
        mSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field hides both the list and the no-data view, leaving a blank area
                // until the next search.
                if (mSearchTxt.getText().toString().equals("")) {
                    mListView.setVisibility(View.GONE);
                    mSearchNoData.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The delete icon is visible only while the field has text. mSearchDel is assigned
                // further down in onResume, before the restoring setText fires this watcher.
                if (mSearchTxt.getText().toString().equals("")) {
                    mSearchDel.setVisibility(View.GONE);
                } else {
                    mSearchDel.setVisibility(View.VISIBLE);
                }
            }
        });

        // A search starts only on these two action IDs, and only when the field is non-empty does
        // initData load anything.
        mSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is sent for a hardware Enter key, so both it and the
                // keyboard search key start a search. Returning true consumes every editor action,
                // including ones not handled here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    fechFriendList(mSearchTxt.getText().toString());
                    hideSoftInput();
                }
                return true;
            }
        });
        mSearchDel = (ImageView) getDialog().findViewById(R.id.community_search_delet);
        mSearchDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which also hides the list and the
                // no-data view.
                mSearchTxt.setText("");
                mSearchDel.setVisibility(View.GONE);
            }
        });

        //打开键盘
        this.showSoftInput();
        // Puts back the text saved in onStop, then moves the cursor to its end so typing continues
        // after the restored query.
        mSearchTxt.setText(searchCotent);
        if (mSearchTxt.getText().length() > 0) {
            Selection.setSelection(mSearchTxt.getText(), mSearchTxt.getText().length());
        }
        super.onResume();
    }

    /**
     * 键盘打开方法
     */
    private void showSoftInput() {
        // Focus is requested at once, but the keyboard request runs 200 ms later on a
        // java.util.Timer thread. The request is skipped if the fragment is no longer attached by
        // then, and the timer cancels itself after that one run.
        mSearchTxt.setFocusable(true);
        mSearchTxt.setFocusableInTouchMode(true);
        mSearchTxt.requestFocus();

        final java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mSearchTxt, 0);
                }
                timer.cancel();
            }
        }, 200);
    }

    /**
     * 隐藏键盘方法
     */
    private void hideSoftInput() {
        // Uses the search field's window token, so this must run after onResume has found
        // mSearchTxt.
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mSearchTxt.getWindowToken(), 0);
    }

    @Override
    public void onStop() {
        // mSearchTxt is only set in onResume, so it can still be null if the fragment stops before
        // its first resume.
        if (mSearchTxt != null) {
            searchCotent = mSearchTxt.getText().toString();
        }
        super.onStop();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The framework's dismiss handling runs first, then the host's listener.
        super.onDismiss(dialog);
        if (this.mOnDismissListener != null) {
            this.mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the home icon is handled here; the keyboard is hidden before the dialog closes.
        switch (v.getId()) {
            case android.R.id.home:
                hideSoftInput();
                dismiss();
                break;
        }
    }

}
