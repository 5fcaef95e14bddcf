/*
 * Hosts a two-tab search screen for content results and friend results, with the query typed into
 * an EditText inside the action bar's custom view. initView builds both fragments and the tab
 * strip and keeps mCurrentFrag in step with the selected tab; initActionBar then wires the search
 * field and the clear and cancel buttons. When the search action fires, the current text is sent
 * as a RELOAD request to whichever fragment's tab is selected. The keyboard is opened after a
 * short timer delay, and the text is saved into searchContent in onStop.
 */
package com.duanqu.qupai.ui.friend;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.PagerSlidingTabStripInvite;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索好友界面
 */
public class FindSearchActivity extends BaseActivity {
    
    private ViewPager pager;
    private PagerSlidingTabStripInvite indicator;
    /**
     * Tab titles, filled from string resources in initView. The array is static, so every instance
     * shares it, and its length of 2 fixes the page count.
     */
    private static final String[] CONTENT = new String[2];
    
    /**
     * Indexed by tab position: 0 is the content search fragment and 1 the friend search fragment,
     * matching the order initView adds them.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private SearchContentsFragment contentsFragment;
    private SearchFriendsFragment friendsFragment;
    
    /**
     * Index of the selected tab, updated by the page-change listener and read to route a search.
     */
    public int mCurrentFrag = 0;
    private String searchContent = "";
    
    private EditText mSearchTxt;
    private ImageButton mIBtnClear;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.friend_search_layout);
        initView();
        initActionBar();
    }
    
    private void initView() {
        contentsFragment = SearchContentsFragment.newInstance();
        fragments.add(contentsFragment);
        
        friendsFragment = SearchFriendsFragment.newInstance();
        fragments.add(friendsFragment);
        
        // The titles are set before the adapter and tab strip are attached, because both read them
        // through getPageTitle.
        CONTENT[0] = getResources().getString(R.string.find_view_pager_tag_hot_content);
        CONTENT[1] = getResources().getString(R.string.find_view_pager_tag_hot_friend);
        
        pager = (ViewPager) findViewById(R.id.view_pager);
        // With a limit of 2, both pages stay alive while the other is shown, so each fragment
        // keeps its results.
        pager.setOffscreenPageLimit(2);
        PagerAdapter adapter = new FindSearchAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        
        indicator = (PagerSlidingTabStripInvite) findViewById(R.id.indicator);
        indicator.setShouldExpand(true);
        indicator.setAllCaps(false);
        indicator.setTextSize(DataUtils.sp2px(this, 18));
        indicator.setTextColor(getResources().getColor(R.color.font_black_1));
        
        indicator.setViewPager(pager);
        // mCurrentFrag is still 0 here, so the content tab is shown first.
        pager.setCurrentItem(mCurrentFrag);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
            
            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrentFrag in step with the visible tab, so a search goes to that tab's
                // fragment.
                mCurrentFrag = position;
            }
        });
    }
    
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_search_layout);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_back)));
        if (actionBar != null) {
            actionBar.setTitle("");
        }
        
        // The search field and buttons belong to the custom action-bar layout, so they are looked
        // up only after setCustomView.
        mSearchTxt = (EditText) findViewById(R.id.edit_search);
        mSearchTxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mIBtnClear = (ImageButton) findViewById(R.id.btn_clear_search);
        
        Button btnCancel = (Button) findViewById(R.id.btn_cancel_search);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen and reports RESULT_OK to the caller.
                setResult(RESULT_OK);
                finish();
            }
        });
        
        mSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only hides the clear button; afterTextChanged below shows it again once
                // there is text.
                if (TextUtils.isEmpty(mSearchTxt.getText().toString())) {
                    mIBtnClear.setVisibility(View.INVISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchTxt.getText().toString().equals("")) {
                    mIBtnClear.setVisibility(View.INVISIBLE);
                } else {
                    mIBtnClear.setVisibility(View.VISIBLE);
                }
            }
        });
        mSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action or a hardware search key; an empty query is
                // still sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    
                    // Tab 0 searches content and any other tab searches friends, each given RELOAD
                    // and the current text.
                    if (mCurrentFrag == 0) {
                        contentsFragment.fetchContentList(DataLoader.LoadType.RELOAD, mSearchTxt.getText().toString());
                    } else {
                        friendsFragment.fetchFriendList(DataLoader.LoadType.RELOAD, mSearchTxt.getText().toString());
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // also runs.
                return false;
            }
        });
        mIBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires the watcher, which hides the button as well.
                mSearchTxt.setText("");
                mIBtnClear.setVisibility(View.INVISIBLE);
            }
        });
        
        showSoftInput();
        // The field is filled from searchContent. When the text is not empty, the cursor moves to
        // its end; a 5-character query puts the cursor at position 5.
        mSearchTxt.setText(searchContent);
        if (mSearchTxt.getText().length() > 0) {
            Selection.setSelection(mSearchTxt.getText(), mSearchTxt.getText().length());
        }
        
        
    }
    
    private void showSoftInput() {
        
        mSearchTxt.setFocusable(true);
        mSearchTxt.setFocusableInTouchMode(true);
        mSearchTxt.requestFocus();
        
        // The keyboard is requested once, 200 ms later, on the Timer's thread; cancelling inside
        // run ends the timer after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) FindSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchTxt, 0);
            }
        }, 200);
        
    }
    
    @Override
    public void onStop() {
        if (mSearchTxt != null) {
            // The typed query is kept in searchContent when the activity stops.
            searchContent = mSearchTxt.getText().toString();
        }
        super.onStop();
    }
    
    
    /**
     * As an inner class it reads the activity's fragments list and CONTENT titles. getCount uses
     * CONTENT.length, so both must hold the same number of entries.
     */
    class FindSearchAdapter extends FragmentPagerAdapter {
        
        public FindSearchAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return CONTENT[position];
        }
        
        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
