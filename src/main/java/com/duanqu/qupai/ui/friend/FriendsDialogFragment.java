/*
 * Shows a searchable grid of the user's friends inside a dialog whose action bar holds the search
 * field. Each edit to the field calls fechFriendList, which waits for the activity's token manager
 * if needed and then starts a FetchFriends search. friendListener puts the results into the shared
 * mContacts list and shows them in a three-column grid. Empty text hides the grid and shows the
 * no-data view. The query is saved in onStop and put back in onResume, and dismissal is passed on
 * to an optional listener.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManagerQuirksFixed;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.local.loader.FetchFriends;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.FriendListRecyclerIntermediary;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.ContactItemComparator;
import com.duanqu.qupai.widget.FriendGridItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FriendsDialogFragment extends DialogFragment implements View.OnClickListener {

    private LinearLayout mSearchNoData;
    /**
     * Optional; it stays null unless setOnDismissListener is called, and onDismiss checks for
     * that.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;
    private RecyclerViewHeaderFooterAdapter mAdapter;
    /**
     * The same list instance is handed to the intermediary, so friendListener refills it in place
     * rather than replacing it; assigning a new list would leave the adapter showing the old one.
     */
    private List<ContactItemInterface> mContacts = new ArrayList<ContactItemInterface>();
    private RecyclerView mRecyclerView;
    private static final int SPAN_COUNT = 3;
    private GridLayoutManagerQuirksFixed mLayoutManager = null;
    private FriendListRecyclerIntermediary mFriendIntermediary;
    private EditText mSearchTxt;
    private FetchFriends mFriendLoader;
    private TokenClient mTokenClient;
    private ImageButton mIBtnClear;
    private FriendGridItemDecoration mItemDecoration;
    /**
     * Carries the typed query from onStop to the next onResume; it starts empty, so the first
     * resume sets an empty field and no search runs.
     */
    private String searchCotent = "";

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // onResume calls methods on dialog.getActionBar() directly, so the style set here has to
        // give the dialog an action bar.
        setStyle(DialogFragment.STYLE_NORMAL, 2131296573);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through FontUtil without a parent, and the same view is wired up
        // in initView before it is returned.
        View contentView = FontUtil.applyFontByInflate(getActivity(), 2130903162, null, false);

        initView(contentView);
        return contentView;
    }

    private void initView(View view) {
        // The adapter constructor below also takes this layout manager, so it has to exist before
        // the adapter is built.
        mLayoutManager = new GridLayoutManagerQuirksFixed(getActivity(), SPAN_COUNT);
        mSearchNoData = (LinearLayout) view.findViewById(R.id.no_search_data);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.friend_intermediary);
        mRecyclerView.setLayoutManager(mLayoutManager);
        int spaceWidth = (int) getResources().getDimension(R.dimen.friends_dialog_space_width);
        int itemSpace = (int) getResources().getDimension(R.dimen.friends_dialog_item_space);

        // The spacing comes from two dimension resources plus 24dp converted to pixels through
        // DensityUtil.
        mItemDecoration = new FriendGridItemDecoration(spaceWidth, itemSpace, 0, 2, DensityUtil.dip2px(24.0f));
        mRecyclerView.addItemDecoration(mItemDecoration);

        mFriendIntermediary = new FriendListRecyclerIntermediary(view.getContext(), mContacts);

        mAdapter = new RecyclerViewHeaderFooterAdapter(mLayoutManager, mFriendIntermediary);
        mRecyclerView.setAdapter(mAdapter);
    }

    private LoadListenner friendListener = new LoadListenner() {
        @Override
        public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
            // This is an unchecked cast, and a null result falls into the no-data branch below.
            ArrayList<Object> friendlist = (ArrayList<Object>) data;
            // On an empty result the old contents of mContacts are kept and only hidden, because
            // the list is cleared only in the else branch.
            if (friendlist == null || friendlist.size() < 1) {
                mSearchNoData.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                mSearchNoData.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);

                mContacts.clear();
                // The raw cast lets any objects in, so every item the loader returns must
                // implement ContactItemInterface, or the sort on the next line fails.
                mContacts.addAll((List) friendlist);
                // The list is sorted before notifyDataSetChanged, so the grid is drawn in
                // comparator order.
                Collections.sort(mContacts, new ContactItemComparator());

                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

        }
    };

    /**
     * If the token manager is not ready, the search string is captured and the search runs from
     * the availability callback. Each edit made during that wait registers one more callback.
     */
    private void fechFriendList(final String search){
        // The hosting activity must be a BaseActivity, or this cast throws.
        this.mTokenClient = ((BaseActivity)getActivity()).getTokenClient();
        if (mTokenClient.getTokenManager() == null) {
            ((BaseActivity)getActivity())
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

    private void initData(String search){
        // A search starts only when a user form exists and the query is non-empty. For example,
        // clearing the field to "" calls this method but loads nothing.
        if (this.mTokenClient.getTokenManager().getUserForm() != null
                && search != null && !search.equals("")) {
            // A new FetchFriends is created for every query string.
            mFriendLoader = new FetchFriends(getActivity(), mTokenClient, this.mTokenClient.getUid());
            mFriendLoader.initSearch(friendListener, null, search);
            // Results for this SEARCH load come back through friendListener.onLoadEnd.
            mFriendLoader.loadData(DataLoader.LoadType.SEARCH);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onResume() {
        // getDialog() is available here because onCreateDialog has run before the fragment
        // resumes.
        Dialog dialog = getDialog();
        ActionBar actionBar = dialog.getActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view from this layout holds the search field, clear button and cancel button,
        // which are looked up on the dialog below.
        actionBar.setCustomView(2130903074);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(2131492900)));
        mSearchTxt = (EditText) dialog.findViewById(R.id.action_bar_title);
        mIBtnClear = (ImageButton) dialog.findViewById(R.id.img_btn_clear_text);
        Button btnCancel = (Button) dialog.findViewById(R.id.new_cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsDialogFragment.this.dismiss();
            }
        });

        View homeBtn = getDialog().findViewById(android.R.id.home);
        // Taps on the home view go to this fragment's onClick, which dismisses the dialog.
        homeBtn.setOnClickListener(this);
        ViewParent homeBtnContainer = homeBtn.getParent();
        // If the home view sits in a FrameLayout, its grandparent gets the dismiss listener when
        // that is a LinearLayout, and otherwise the FrameLayout itself gets it. Any other parent
        // gets no extra listener.
        if (homeBtnContainer instanceof FrameLayout) {

            ViewGroup containerParent = (ViewGroup) homeBtnContainer.getParent();
            if (containerParent instanceof LinearLayout) {
                ((LinearLayout) containerParent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendsDialogFragment.this.dismiss();
                    }
                });
            } else {
                ((FrameLayout) homeBtnContainer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FriendsDialogFragment.this.dismiss();
                    }
                });
            }
        }
        mSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This handles only the empty case; afterTextChanged repeats the same hiding and
                // also starts the search.
                if (TextUtils.isEmpty(mSearchTxt.getText().toString())) {
                    mRecyclerView.setVisibility(View.GONE);
                    mSearchNoData.setVisibility(View.VISIBLE);
                    mIBtnClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchTxt.getText().toString().equals("")) {
                    mIBtnClear.setVisibility(View.INVISIBLE);
                    mSearchNoData.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mIBtnClear.setVisibility(View.VISIBLE);
                }
                // Every change, including clearing the field, reaches fechFriendList, and initData
                // filters out the empty string.
                String searchStr = mSearchTxt.getText().toString();
                fechFriendList(searchStr);
            }
        });

        mIBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher above, which hides the grid and shows the
                // no-data view.
                mSearchTxt.setText("");
                mIBtnClear.setVisibility(View.INVISIBLE);
            }
        });

        showSoftInput();
        // Restoring the saved text fires the watcher, so the saved query is searched again. The
        // caret is then moved to the end of the restored text.
        mSearchTxt.setText(searchCotent);
        if(mSearchTxt.getText().length() > 0){
            Selection.setSelection(mSearchTxt.getText(), mSearchTxt.getText().length());
        }
        super.onResume();
    }

    /**
     * 显示软件盘
     */
    private void showSoftInput() {

        mSearchTxt.setFocusable(true);
        mSearchTxt.setFocusableInTouchMode(true);
        mSearchTxt.requestFocus();

        // The keyboard is requested 200 ms later on the Timer's own thread. The task cancels its
        // timer, so it runs only once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // The fragment may have been detached during the delay, and in that case nothing
                // is shown.
                if(getActivity() != null){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearchTxt, 0);
                }
            }
        }, 200);
    }

    @Override
    public void onStop() {
        // mSearchTxt is still null if onResume never ran, and then the saved query is left as it
        // was.
        if (mSearchTxt != null){
            searchCotent = mSearchTxt.getText().toString();
        }
        super.onStop();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // DialogFragment's own dismiss handling runs first, and then the optional external
        // listener is told.
        super.onDismiss(dialogInterface);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Only the home view is handled here; clicks from any other view do nothing.
            case android.R.id.home:
                dismiss();
                break;
        }
    }
}
