/*
 * Runs a search screen with a works tab and a users tab, switching four tagged fragments inside
 * fragment_container. The search box lives in the action bar and is set up in onCreateOptionsMenu,
 * which must run before the tab and search methods that read search_tv; that method also opens the
 * first fragment from the "search_key" extra. The status field (0 for works, 1 for users) picks
 * the history or result flow when text is typed, cleared, submitted or picked from a list. Every
 * switch goes through StartFragment, which hides all tagged fragments, stops playback on the works
 * results and shows the target. A keyboard-state listener pauses or resumes the works result
 * fragment.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.fragment.BaseListFragment;
import com.duanqu.qupai.fragment.SearchlistFragment;
import com.duanqu.qupai.fragment.TimelineFragment;
import com.duanqu.qupai.ui.detail.page.KeyboardLayout;
import com.duanqu.qupai.ui.utils.MySystemParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends FragmentActivity implements View.OnClickListener{
	private static final String TAG = "SearchActivity";
	private KeyboardLayout keyboard_layout;
	/**
	 * The four tags under which fragments are added to fragment_container; StartFragment and the
	 * goTo methods find each fragment again by these exact strings.
	 */
	String SEACHE_USERHOSTORY_FRAGMENT = "user_hostory";//用户历史记录
	String SEACHE_CONTENTHISTORY_FRAGMENT = "content_history";// 内容历史纪录fragment
	String SEACHE_MSG_FRAGMENT = "content";// 搜索视频fragment
	String SEACHE_USER_FRAGMENT = "user";
	/**
	 * Scratch list that StartFragment clears and refills with the four tags on every call.
	 */
	private ArrayList<String> fragNames = new ArrayList<String>();

	/**
	 * Assigned from the action view in onCreateOptionsMenu.
	 */
	public EditText search_tv;
	private String mCurrentPage = "搜索";
	private boolean content;
	
	TextView tab_user;
	TextView tab_works;
	View tab_user_line;
	View tab_works_line;
	 
	ListView search_lv;
	 /**
	  * Tag of the tab last tapped, set only in onClick.
	  */
	 String tab_selected;
	/**
	 * Set to false in onArticleSelected when a keyword is picked from a list.
	 */
	public boolean search_lister=true;
	/**
	 * 0 selects the works side and 1 the users side; SearchListener, listener, onArticleSelected
	 * and hideSoftInput branch on it.
	 */
	private int status = 0;
	 @Override
	protected void onCreate(Bundle savedInstanceState)
	 {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_search);
	   initActionBar();
	   
	   keyboard_layout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
	  // The fragment's onResume and onPause are called directly, outside the fragment manager's
	  // lifecycle, to stop or restart video while the keyboard is shown.
	  keyboard_layout.setOnkbdStateListener( new KeyboardLayout.onKybdsChangeListener(){
		  @Override
		public void onKeyBoardStateChange(int state) {
			
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(SEACHE_MSG_FRAGMENT);
			switch (state) 
			{
			// -2: keyboard hidden, resume playback
			case -2:
					if(fragment!=null)
						{fragment.onResume();}
				break;
					// Any state other than -2 pauses the works result fragment, if it has been
					// added.
					default:
						if(fragment==null)
							break;
						fragment.onPause();
						break;
					}
		  }
	  });
	    
		// Tabs are wired here, but the first fragment is chosen in onCreateOptionsMenu because
		// that needs search_tv.
		tab_user = (TextView) findViewById(R.id.tab_user);
		tab_works = (TextView) findViewById(R.id.tab_works);
		tab_user_line = findViewById(R.id.tab_user_line);
		tab_works_line = findViewById(R.id.tab_works_line);
		tab_user.setOnClickListener(this);
		tab_works.setOnClickListener(this);
	    
	}
	 @Override
	    protected void onResume() {
	    	super.onResume();
	    	MobclickAgent.onResume(this);
	    }
	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	MobclickAgent.onPause(this);
	    }
	 

	 /**
	  * Started for a result with request code 65283, so the caller can receive the data passed
	  * back in onActivityResult.
	  */
	 public static void show(Activity activity) {
			Intent intent = new Intent();
			intent.setClass(activity, SearchActivity.class);
			activity.startActivityForResult(intent, 65283);
		}

	 /**
	  * Passes the key as "search_key"; onCreateOptionsMenu puts it in the box and runs a works
	  * search. Started without a result.
	  */
	 public static void show(Context context, String key) {
		 Intent intent = new Intent();
		 intent.setClass(context, SearchActivity.class);
		 intent.putExtra("search_key", key);
		 context.startActivity(intent);
	 }
	 


	/**
	 * Restyles the tabs, records the chosen tag, then picks a fragment from the box: empty shows
	 * that side's history, otherwise searches it. Example: tapping users with "cat" typed calls
	 * goToSearchUser.
	 */
	public void onClick(View v) {
	switch (v.getId()) {
	case R.id.tab_works:
		tab_user.setTextColor(getResources().getColor(R.color.tab_text_normal));
		tab_works.setTextColor(getResources().getColor(R.color.tab_text_selected));
		tab_user_line.setVisibility(View.GONE);
		tab_works_line.setVisibility(View.VISIBLE);
		tab_selected = SEACHE_MSG_FRAGMENT;
		
		if(TextUtils.isEmpty(search_tv.getText())){
			goToContentHistory();
		}else {
			goToSearchMsg();
		}
		break;
	case R.id.tab_user:
		tab_selected = SEACHE_USER_FRAGMENT;
		tab_works.setTextColor(getResources().getColor(R.color.tab_text_normal));
		tab_user.setTextColor(getResources().getColor(R.color.tab_text_selected));
		tab_works_line.setVisibility(View.GONE);
		tab_user_line.setVisibility(View.VISIBLE);
		
		if (TextUtils.isEmpty(search_tv.getText())) {
			goToUserHistory();
		} else {
			goToSearchUser();
		}
		break;
		
	default:
		break;
	      }
	    }
	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data)
	  {
	    // Only the pair 120 and 40 hands the returned data to this screen's caller as RESULT_OK
	    // and closes; every other result just reaches super.
	    if (requestcode == 120 && resultcode == 40)
	    {                
		      setResult(Activity.RESULT_OK, data);
		      finish();
	    }
	    
	    super.onActivityResult(requestcode, resultcode, data);
	  }
	private void initActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
	}
	/**
	 * Builds the search box inside the menu's action view, sizes it to 80% of screen width (1080
	 * px gives 864), adds the listeners, then opens the first fragment. Returns true so the menu
	 * is shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_search_menu, menu);
		
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		View view_search = searchItem.getActionView();
		
		search_tv = (EditText) ((FrameLayout) view_search).findViewById(R.id.search_in_text);
		
		search_tv.getLayoutParams().width =(int)(MySystemParams.getInstance().screenWidth*0.8);
		
		search_tv.addTextChangedListener(new SearchListener());
		
		search_tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Both the search key and IME_NULL, sent for a hardware Enter, run listener;
				// returning true consumes every editor action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {
					listener();
				}
				return true;
			}
		});
		
		// Clicks on the box reach onClick, where its id matches neither tab and falls to default.
		search_tv.setOnClickListener(this);
		
		// With no key the works history opens; with a key the box is filled first, since
		// goToSearchMsg reads its text.
		String SearchKey = getIntent().getStringExtra("search_key");
		if (TextUtils.isEmpty(SearchKey)) {
			goToContentHistory();
		} else {
			search_tv.setText(SearchKey);
			goToSearchMsg();
		}
		return true;
	}


	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 	boolean isHandled;
	        switch (item.getItemId()) {
	            // The Up arrow closes the screen.
	            case android.R.id.home:
	                finish();
	                isHandled = true;
	                break;
	            default:
	                isHandled = super.onOptionsItemSelected(item);
	                break;
	        }
	        return isHandled;
	    }
	 
	/**
	 * Commits the caller's transaction, so callers must not commit it again. Every existing tagged
	 * fragment is hidden, the target included, and the target is then shown; show comes after the
	 * hides in the same transaction, so the target ends up visible.
	 */
	public void StartFragment(Fragment target, FragmentTransaction trans) {
		fragNames.clear();
		fragNames.add(SEACHE_USER_FRAGMENT);
		fragNames.add(SEACHE_MSG_FRAGMENT);
		fragNames.add(SEACHE_CONTENTHISTORY_FRAGMENT);
		fragNames.add(SEACHE_USERHOSTORY_FRAGMENT);
		for (int i = 0; i < fragNames.size(); i++) {
			Fragment fragment = getSupportFragmentManager()
					.findFragmentByTag(fragNames.get(i));
			if (fragment != null) {
				// The works result fragment has its playback stopped before it is hidden.
				if (fragNames.get(i) == SEACHE_MSG_FRAGMENT) {
					((TimelineFragment) fragment).stopPlay();// 停止播放
				}
				trans.hide(fragment);
			}
		}
		trans.show(target);
		trans.commit();
	}
	
	 /**
	  * Marks the works tab, sets status 0, and reuses the content history fragment or adds a new
	  * SearchlistFragment under its tag.
	  */
	 void goToContentHistory(){
		 tab_user.setSelected(false);
		 tab_works.setSelected(true);
		 status = 0;
		 Fragment hostoryFragment = getSupportFragmentManager().findFragmentByTag(SEACHE_CONTENTHISTORY_FRAGMENT);
		 FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		 
		 if(hostoryFragment == null){
			content = false;
			 SearchlistFragment search = new SearchlistFragment ();
			 
			 transaction .add(R.id.fragment_container, (Fragment)search, SEACHE_CONTENTHISTORY_FRAGMENT);
			 StartFragment((Fragment)search, transaction) ;
			
		 }else {
			StartFragment(hostoryFragment , transaction);
		}
		 
	 }
	 /**
	  * The users counterpart of goToContentHistory: sets status 1 and adds a BaseListFragment with
	  * requesttype 4 the first time.
	  */
	 void goToUserHistory() {
			tab_user.setSelected(true);
			tab_works.setSelected(false);
			status = 1;
			Fragment fragment = getSupportFragmentManager()
					.findFragmentByTag(SEACHE_USERHOSTORY_FRAGMENT);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (fragment == null) {
				Bundle bundle = new Bundle();
				bundle.putInt("requesttype", 4);
				fragment = new BaseListFragment();
				fragment.setArguments(bundle);
				transaction.add(R.id.fragment_container, fragment,
						SEACHE_USERHOSTORY_FRAGMENT);
				StartFragment(fragment, transaction);
			} else {
				StartFragment(fragment, transaction);
			}
			
		}

	 /**
	  * With an empty key only the tab selection and status change. An existing result fragment is
	  * refreshed with the text; otherwise a new one is built with requesttype 3 and the keyword.
	  */
	 void goToSearchMsg(){
		 tab_user.setSelected(false);
		 tab_works.setSelected(true);
		 status = 0;
		 String key = search_tv.getText().toString();
		  FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		  Fragment  fragment = getSupportFragmentManager().findFragmentByTag(SEACHE_MSG_FRAGMENT);
		  
			if (!TextUtils.isEmpty(key)) {
				content = true;
				if(fragment!=null){
					((TimelineFragment)fragment).refreshSearchData(search_tv
							.getText().toString());
				}else {
					Bundle bundle = new Bundle();
					bundle.putInt("requesttype", 3);
					bundle.putString("keyword", key);
					fragment = TimelineFragment.newInstance();
					fragment.setArguments(bundle);
					transaction.add(R.id.fragment_container,fragment, SEACHE_MSG_FRAGMENT);
				}
				// StartFragment stopped playback, so onResume is called directly afterward to
				// restart it.
				StartFragment(fragment, transaction);
				((TimelineFragment)fragment).onResume();
			}
	 }
	 
	 /**
	  * The users counterpart of goToSearchMsg: an empty key changes only the tab state, an
	  * existing fragment is refreshed, and a new BaseListFragment gets requesttype 3 and the
	  * keyword.
	  */
	 void goToSearchUser() {
			tab_user.setSelected(true);
			tab_works.setSelected(false);
			status = 1;
			String key = search_tv.getText().toString();
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(
					SEACHE_USER_FRAGMENT);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			if (!TextUtils.isEmpty(key)) {
				if (fragment != null) {
					((BaseListFragment) fragment).refreshSearchData(key);
					StartFragment(fragment, transaction);
				} else {
					List<Object> params = new ArrayList<Object>();
					params.add(key);
					params.add(mCurrentPage);
					Bundle bundle = new Bundle();
					bundle.putInt("requesttype", 3);
					bundle.putString("keyword", key);
					fragment = new BaseListFragment();
					fragment.setArguments(bundle);
					transaction.add(R.id.fragment_container, fragment,
							SEACHE_USER_FRAGMENT);
					StartFragment(fragment, transaction);
				}
			}
		}
	 /**
	  * Only onTextChanged acts: when the box becomes empty, the history of the active side
	  * returns. For example, with status 1, deleting the last character calls goToUserHistory.
	  * Setting non-empty text does nothing here.
	  */
	 public class SearchListener implements TextWatcher {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() <= 0) {// 搜索框为空时
					if (status == 0) {
						goToContentHistory();
					} else if (status == 1) {
						goToUserHistory();
					}
				}
			}
		}
	 public void hideKbd() {
			hideSoftInput(search_tv);
		}

		/**
		 * Hides the keyboard using search_tv's window. On the works side, the result fragment is
		 * then resumed, since it was paused while the keyboard was up.
		 */
		public void hideSoftInput(TextView textView) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
			inputMethodManager.hideSoftInputFromWindow(
					search_tv.getWindowToken(), 0);
			Fragment fragment = null;
			switch (status) {
			case 0:
				fragment = getSupportFragmentManager().findFragmentByTag(SEACHE_MSG_FRAGMENT);
				if (fragment != null) {
					fragment.onResume();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Runs the search for the active side with the current text, then hides the keyboard.
		 */
		public void listener() {
			switch (status ) {
			case 0:
					goToSearchMsg();
				break;
			case 1:
				goToSearchUser();
				break;
			default:
				break;
			}
			hideSoftInput(search_tv);
		}

		/**
		 * Fills the box with the chosen keyword and puts the cursor at its end. Status 0 searches
		 * works; any other status searches users.
		 */
		public void onArticleSelected(int paramInt, String keyword) {
			search_lister = false;
			search_tv.setText(keyword);
			Editable editable = search_tv.getText();
			if ((editable instanceof Spannable)) {
				Selection.setSelection((Spannable) editable,
						editable.length());
			}
			switch (status ) {
			case 0:
					goToSearchMsg();
				break;
			default:
				goToSearchUser();
				break;
			}
			hideSoftInput(search_tv);
		}

		/**
		 * Focus is requested before showSoftInput, because the input method only opens for a
		 * focused view.
		 */
		private void showSoftInput(final TextView textView) {
		
			textView.setFocusable(true);
			textView.setFocusableInTouchMode(true);
			textView.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) textView
					.getContext().getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(textView, 0);
		}
		
}
