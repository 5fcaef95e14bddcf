/*
 * Hosts the friend search screen: a search box placed in the action bar and a container where
 * result fragments are swapped in. Pressing search, or Enter, with text in the box calls
 * searchUser. That waits for the token manager when necessary, then either refreshes the existing
 * user-results fragment or adds a new one under the tag "user". StartFragment hides every fragment
 * under the two known tags and shows the chosen one in a single transaction. The text watcher
 * keeps the clear button visible only while the box has text and calls goToFollowUser when the box
 * becomes empty.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendsActivity extends BaseActivity {

    private EditText mSearchTxt;
    private ImageButton mIBtnClear;
    private ArrayList<String> fragNames = new ArrayList<String>();
    private TokenClient tokenClient;
    /**
     * Fragment tags. StartFragment hides whatever it finds under either of them before showing the
     * requested fragment.
     */
    private String SEACHE_USER_FRAGMENT = "user";
    private String SEACHE_USER_RECOMMEND = "follow";

    /**
     * Starts this screen from any Context; no extras are passed.
     */
    public static void show(Context mContext) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, SearchFriendsActivity.class);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before the action bar setup, which then looks up views inside
        // the custom action bar layout.
        FontUtil.applyFontByContentView(this,R.layout.activity_search_friends);
        initActionBar();
        initData();
    }


    private void initActionBar() {

        /**
         * 设置HomeAsUp
         */
        ActionBar mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        // The flags set below replace the ones above, so the bar ends up showing the custom search
        // view without home, logo or title.
        final ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.view_search_actionbar);
        actionBar.setHomeButtonEnabled(false);

        // These views come from view_search_actionbar, so they are only found after setCustomView
        // above.
        mSearchTxt = (EditText) findViewById(R.id.et_searchtext);
        mIBtnClear = (ImageButton) findViewById(R.id.ib_clear);
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSearchTxt.addTextChangedListener(new SearchListener());
        mSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key reports IME_NULL rather than
                // IME_ACTION_SEARCH, so both start a search. Empty text is ignored, and returning
                // true consumes the action either way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    //处理事件
                    if (mSearchTxt.getText().length() > 0) {
                        searchUser();
                        hideSoftwindow();
                    }

                }
                return true;
            }
        });

        // Setting the text to empty also fires SearchListener, which hides the button again and
        // calls goToFollowUser.
        mIBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchTxt.setText("");
                mIBtnClear.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * If the token manager isn't available yet, goToFollowUser is deferred until it is.
     */
    private void initData() {
        tokenClient = getTokenClient();
        if (tokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    goToFollowUser();
                }
            });

        } else {
            goToFollowUser();
        }
    }

    /**
     * Keeps the clear button in step with the box: invisible when the box is empty, visible
     * otherwise.
     */
    public class SearchListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (TextUtils.isEmpty(mSearchTxt.getText().toString())) {
                mIBtnClear.setVisibility(View.INVISIBLE);
            } else {
                mIBtnClear.setVisibility(View.VISIBLE);
            }

            // Runs on every change that leaves the box empty, for example deleting the last
            // character or tapping clear.
            if (s.length() <= 0) {
                goToFollowUser();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Repeats the visibility check after the edit has been applied to the Editable.
            if (TextUtils.isEmpty(mSearchTxt.getText().toString())) {
                mIBtnClear.setVisibility(View.INVISIBLE);
            } else {
                mIBtnClear.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the same deferral as initData: goToSearchUser runs at once if the token manager exists,
     * otherwise from the registered callback.
     */
    private void searchUser() {

        if (tokenClient.getTokenManager() == null) {
            registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
                @Override
                public void onTokenManagerAvailable() {
                    goToSearchUser();
                }
            });

        } else {
            goToSearchUser();
        }
    }

    /**
     * Closes the keyboard using the search box's window token after a search is started.
     */
    private void hideSoftwindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchTxt.getWindowToken(), 0);
    }

    private void showSoftwindow() {

        if (null != mSearchTxt) {
            // The 200 ms delay lets the view settle before the input manager is asked to show the
            // keyboard.
            mSearchTxt.postDelayed(mOpenKeyboardRunnable, 200);
        }

    }

    private Runnable mOpenKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("DetailPageBottom","弹出软键盘。");
            // Failures while showing the keyboard are printed and swallowed so they do not end the
            // activity.
            try {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mSearchTxt, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    void goToFollowUser() {
    }

    /**
     * Reads the query from the box at call time, so a deferred call uses whatever text is present
     * when the token manager becomes ready.
     */
    void goToSearchUser() {
        String search = mSearchTxt.getText().toString();
        Fragment frag = getSupportFragmentManager().findFragmentByTag(SEACHE_USER_FRAGMENT);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (TextUtils.isEmpty(search)) {
        } else {

            // An existing "user" fragment is reused: it receives the new keyword and is shown, so
            // no second fragment is stacked on top.
            if (null != frag) {
                ((BaseFriendsFragment) frag).refreshSearchData(search);
                StartFragment(frag, trans);
            } else {
                List<Object> arrs = new ArrayList<Object>();
                arrs.add(search);

                Bundle mBundle = new Bundle();
                // Arguments for a new BaseFriendsFragment: request type 2, the keyword and the uid
                // from the token client.
                mBundle.putInt("requesttype", 2);
                mBundle.putString("keyword", search);
                mBundle.putLong("uid", tokenClient.getUid());
                BaseFriendsFragment mFragment = new BaseFriendsFragment();
                mFragment.setArguments(mBundle);
                // Added under the "user" tag so the next search finds it through
                // findFragmentByTag.
                trans.add(R.id.container, mFragment, SEACHE_USER_FRAGMENT);
                StartFragment(mFragment, trans);
            }

        }
    }

    /**
     * The list of tags is rebuilt on each call. Every fragment found under a tag is hidden first
     * and f is shown afterwards, so f ends visible even when it is itself one of the tagged
     * fragments. The transaction is committed here, so callers must not commit it again.
     */
    public void StartFragment(Fragment f, FragmentTransaction fragmentTransaction) {

        fragNames.clear();
        fragNames.add(SEACHE_USER_RECOMMEND);
        fragNames.add(SEACHE_USER_FRAGMENT);
        for (int i = 0; i < fragNames.size(); i++) {
            Fragment fTmp = getSupportFragmentManager().findFragmentByTag(fragNames.get(i));
            if (fTmp != null) {
                fragmentTransaction.hide(fTmp);
            }

        }

        fragmentTransaction.show(f);
        fragmentTransaction.commit();

    }

}
