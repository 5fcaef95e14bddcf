/*
 * Shows a feed of posts in a TimelineFragment, for a tag, topic or listing chosen by the integer
 * EXTRA_TYPE extra. The static launchers put a title, topic id, position or inner extras into an
 * Intent. onCreate binds the tab views and then calls handlerIntent, which reads the Intent,
 * builds a fragment Bundle for that type and installs the fragment under the tag "msg" before
 * setting the action bar title. For type 6 with a topic id, a TopicLoader fetches the subject
 * first, and onLoadEnd finishes the same setup from the result. Certain results from screens
 * started here are passed back to the caller as result 40, and leaving through home or back
 * returns result 60.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.VideoRecordActivity;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.SubjectForm;
import com.duanqu.qupai.fragment.TimelineFragment;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.TopicLoader;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 从标签 #话题 进入相关动态列表的页面
 */
public class TagActivity extends BaseActivity implements DataLoader.LoadListenner{

	/**
	 * The tab strip and its two tabs with underlines are shown only for type 13; every other type
	 * hides channel_tab.
	 */
	FrameLayout channel_tab;
	TextView channel_recommend,channel_latest;
	View recommend_underline,latest_underline;
	
	/**
	 * The fragment tag used when the fragment is replaced and every time it is looked up later, in
	 * the tab clicks and in onActivityResult.
	 */
	String SEACHE_MSG_FRAGMENT = "msg";
	String	SEACHE_USER_FRAGMENT = "User";

	private static final int LATEST = 0;
	private static final int HOT = 1;
	/**
	 * Starts at HOT to match the recommend tab, which type 13 highlights at first.
	 */
	private int currentTab = HOT;
	
	/**
	 * Each launcher that expects a result uses request code 120.
	 */
	public static void showFromChannelForResult(Activity context, String info, int requestType) {
		Intent intent = new Intent();
		intent.setClass(context, TagActivity.class);
		intent.putExtra("EXTRA_TITLE", info);
		intent.putExtra("EXTRA_TYPE", requestType);
		context.startActivityForResult(intent,
				120);
	}
	
	public static void showForResult(Activity context, String info, int requestType) {
		Intent intent = new Intent();
		intent.setClass(context, TagActivity.class);
		intent.putExtra("EXTRA_TITLE", info);
		intent.putExtra("EXTRA_TYPE", requestType);
		context.startActivityForResult(intent,
				120);
	}
	
	/**
	 * Puts the value under EXTRA_TID rather than EXTRA_TITLE; handlerIntent reads it only for type
	 * 6 and parses it with Integer.valueOf, so a non-numeric id throws NumberFormatException.
	 */
	public static void showTopicTorResult(Activity context, String info, int requestType) {
		Intent intent = new Intent();
		intent.setClass(context, TagActivity.class);
		intent.putExtra("EXTRA_TID", info);
		intent.putExtra("EXTRA_TYPE", requestType);
		context.startActivityForResult(intent,
				120);
	}
	
	
	/**
	 * The inner and param extras are read only on the type 6 path with no topic id.
	 */
	public static void showForResult(Activity context, String info, int requestType,String inner,String param) {
		Intent intent = new Intent();
		intent.setClass(context, TagActivity.class);
		intent.putExtra("EXTRA_TITLE", info);
		intent.putExtra("EXTRA_TYPE", requestType);
		intent.putExtra("EXTRA_INNER", inner);
		intent.putExtra("EXTRA_PARAM", param);
		
		context.startActivityForResult(intent,
				120);
	}
	
	public static void show(Context context, String info, int requestType) {
		Intent intent = new Intent();
		intent.setClass(context, TagActivity.class);
		intent.putExtra("EXTRA_TITLE", info);
		intent.putExtra("EXTRA_TYPE", requestType);
		context.startActivity(intent);
	}

	/**
	 * Sends no title, so the keyword and action bar title are null unless the type sets its own,
	 * as type 8 does.
	 */
	public static void show(Activity context,int requestType) {
		Intent intent = new Intent();
		intent.setClass(context, TagActivity.class);
		intent.putExtra("EXTRA_TYPE", requestType);
		context.startActivity(intent);
	}
	
	/**
	 * EXTRA_POSITION is read only for type 4, where it becomes the fragment's showindex.
	 */
	public static void show(Activity context, int position, String info,int requestType) {
		Intent intent = new Intent();
		intent.setClass(context, TagActivity.class);
		intent.putExtra("EXTRA_TITLE", info);
		intent.putExtra("EXTRA_POSITION", position);
		intent.putExtra("EXTRA_TYPE", requestType);
		context.startActivity(intent);
	}
	
	public static void showForResult(Fragment fragment, int position, String info,int requestType) {
		Intent intent = new Intent();
		intent.setClass(fragment.getActivity(), TagActivity.class);
		intent.putExtra("EXTRA_TITLE", info);
		intent.putExtra("EXTRA_POSITION", position);
		intent.putExtra("EXTRA_TYPE", requestType);
		fragment.startActivityForResult(intent,
				120);
	}
	
	public static void showForResult(Activity context, int position, String info,int requestType) {
		Intent intent = new Intent();
		intent.setClass(context, TagActivity.class);
		intent.putExtra("EXTRA_TITLE", info);
		intent.putExtra("EXTRA_POSITION", position);
		intent.putExtra("EXTRA_TYPE", requestType);
		context.startActivityForResult(intent,
				120);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first because handlerIntent reads getIntent(); the new extras then
		// replace the current fragment.
		setIntent(intent);
		handlerIntent();
		super.onNewIntent(intent);
	}
	
	/**
	 * Chooses the fragment arguments by type, commits the fragment, then sets the title; type 6
	 * with a topic id returns early and leaves both steps to onLoadEnd.
	 */
	private void handlerIntent(){
		Intent intent = getIntent();
		TimelineFragment psInfoFragment = null;
		if (null != intent) {
			String info = intent.getStringExtra("EXTRA_TITLE");
			if(info!=null){
				// Strips every '#', so "#cat#" becomes the plain keyword "cat"; types 13, 2 and 6
				// wrap it again as "#cat#" for the title only.
				info = info.replaceAll("#","");
			}
			
			int type = intent.getIntExtra("EXTRA_TYPE",-1);
			// Kept in a field so that onCreateOptionsMenu and onLoadEnd can see the type later.
			requesttype = type;
			// -1 is the default, so a missing type extra ends up here.
			if(type==-1){
				ToastUtil.showToast(this, "未知来源");
				finish();
			}else {
				if(type==3){
					channel_tab.setVisibility(View.GONE);
					Bundle bundle = new Bundle();
					bundle.putInt("requesttype", type);
					bundle.putString("keyword", info);
					psInfoFragment = TimelineFragment.newInstance();
					psInfoFragment.setArguments(bundle);
				}else if(type==4){
					// Defaults to the first item when no position was passed.
					int position = intent.getIntExtra("EXTRA_POSITION", 0);
					channel_tab.setVisibility(View.GONE);
					Bundle bundle = new Bundle();
					bundle.putInt("requesttype", type);
					bundle.putInt("showindex", position);
					psInfoFragment = TimelineFragment.newInstance();
					psInfoFragment.setArguments(bundle);
				} else if(type == 13) {
					// Resets the highlight to the recommend tab each time this branch runs.
					channel_tab.setVisibility(View.VISIBLE);
					
					channel_latest.setTextColor(getResources().getColor(R.color.tab_text_normal));
	        		channel_recommend.setTextColor(getResources().getColor(R.color.tab_text_selected));
	        		latest_underline.setVisibility(View.GONE);
	        		recommend_underline.setVisibility(View.VISIBLE);

					channel_recommend.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Clicking the tab that is already active does nothing; the fragment
							// is looked up by tag at click time, so it is always the one installed
							// last.
							if(currentTab != HOT) {
								currentTab = HOT;
								channel_latest.setTextColor(getResources().getColor(R.color.tab_text_normal));
			            		channel_recommend.setTextColor(getResources().getColor(R.color.tab_text_selected));
			            		latest_underline.setVisibility(View.GONE);
			            		recommend_underline.setVisibility(View.VISIBLE);
			            		
			            		TimelineFragment tf = (TimelineFragment) getSupportFragmentManager().
										findFragmentByTag(SEACHE_MSG_FRAGMENT);
								if(null != tf) {
									// "recommend" is sent for the hot tab and "time" for the
									// latest tab.
									tf.switchHotAndRecommend("recommend");
								}
							}
						}
					});
					channel_latest.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(currentTab != LATEST) {
								currentTab = LATEST;
								channel_latest.setTextColor(getResources().getColor(R.color.tab_text_selected));
			            		channel_recommend.setTextColor(getResources().getColor(R.color.tab_text_normal));
			            		latest_underline.setVisibility(View.VISIBLE);
			            		recommend_underline.setVisibility(View.GONE);
			            		
			            		TimelineFragment tf = (TimelineFragment) getSupportFragmentManager().
										findFragmentByTag(SEACHE_MSG_FRAGMENT);
								if(null != tf) {
									tf.switchHotAndRecommend("time");
								}
							}
						}
					});
					
					Bundle bundle = new Bundle();
					bundle.putInt("requesttype", type);
					bundle.putString("keyword", info);
					psInfoFragment = TimelineFragment.newInstance();
					psInfoFragment.setArguments(bundle);
					info = "#"+info+"#";
				}else if(type==2){
					channel_tab.setVisibility(View.GONE);
					Bundle bundle = new Bundle();
					bundle.putInt("requesttype", type);
					bundle.putString("keyword", info);
					psInfoFragment = TimelineFragment.newInstance();
					psInfoFragment.setArguments(bundle);
					info = "#"+info+"#";
				}else if(type==6){
					channel_tab.setVisibility(View.GONE);
					String tid = intent.getStringExtra("EXTRA_TID");
					// With a topic id, the subject loads asynchronously and this method returns
					// before any fragment or title is set.
					if(!TextUtils.isEmpty(tid)){
						mLoader = new TopicLoader(QupaiApplication.getTokenManager(this));
						mLoader.init(this, null, Integer.valueOf(tid));
						mLoader.reload();
						return;
					}
					inner = intent.getStringExtra("EXTRA_INNER");
					Bundle bundle = new Bundle();
					bundle.putInt("requesttype", type);
					bundle.putString("keyword", info);
					if(!TextUtils.isEmpty(inner)){
						bundle.putString("innerphoto", inner);
						bundle.putString("innerparam", intent.getStringExtra("EXTRA_PARAM"));
					}
					psInfoFragment = TimelineFragment.newInstance();
					psInfoFragment.setArguments(bundle);
					info = "#"+info+"#";
				}else if(type==8){
					channel_tab.setVisibility(View.GONE);
					// Ignores the passed title and uses the string resource as both keyword and
					// title.
					info = getResources().getString(R.string.latest);
					Bundle bundle = new Bundle();
					bundle.putInt("requesttype", type);
					bundle.putString("keyword", info);
					psInfoFragment = TimelineFragment.newInstance();
					psInfoFragment.setArguments(bundle);
				}

				// Null when the type is none of 2, 3, 4, 6, 8 or 13.
				if (null == psInfoFragment) {
					ToastUtil.showToast(this, "创建失败");
					finish();
				} else {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					transaction.replace(R.id.fragment_container, psInfoFragment, SEACHE_MSG_FRAGMENT);
					transaction.show(psInfoFragment);
					transaction.commit();
				}
				
				initActionBar(info);
			}
		}else{
			ToastUtil.showToast(this, "没有参数");
			finish();
			
		}
	}

	private void initActionBar(String actiontitle){
		ActionBar mActionBar = getActionBar();
		mActionBar.setTitle(actiontitle);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}
	
	/**
	 * Only created on the type 6 path that has a topic id.
	 */
	private DataLoader mLoader;
	private int requesttype;
	String inner;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_timeline_tagpage);
		channel_tab = (FrameLayout) findViewById(R.id.channel_tab);
		channel_recommend = (TextView) findViewById(R.id.channel_recommend);
		channel_latest = (TextView) findViewById(R.id.channel_latest);
		recommend_underline = findViewById(R.id.channel_recommend_line);
		latest_underline = findViewById(R.id.channel_latest_line);
		// Must run after the views are bound, because handlerIntent changes channel_tab and the
		// tab views.
		handlerIntent();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The record menu is shown only for types 2, 6 and 13; the menu is built after onCreate,
		// so requesttype is already set.
		if ((requesttype == 2) || (requesttype == 6) || (requesttype == 13)) {
			getMenuInflater().inflate(R.menu.actionbar_tag, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == android.R.id.home){
			// Home returns result 60 through finishActivity instead of the default up handling.
			finishActivity();
			return true;
		}else if (id == R.id.menu_item_action_record) {
			startRecordActivity();
		}

		return super.onOptionsItemSelected(item);
	}

	private void finishActivity(){
		QupaiApplication app = ((QupaiApplication)getApplication());
		// Clears the application's share list before leaving with result 60.
		app.setSharelist(null);
		
		setResult(60);
		finish();
	}

	@Override
	protected void onActivityResult(int reqestcode, int resultcode, Intent data) {
		switch (reqestcode) {
		case 15:
			if(resultcode == 20){
				// -1 means the returned data has no position.
				int pos = data.getIntExtra("EXTRA_POSITION", -1);
				if(pos == -1){
					break;
				}
				TimelineFragment ab = (TimelineFragment) getSupportFragmentManager().
						findFragmentByTag(SEACHE_MSG_FRAGMENT);
				if(null == ab){
					break;
				}
				// Cast to a raw List so the returned ActionForm can be put into the fragment's own
				// item list.
				List<Object> olist = (List) ab.getItemList();
				if(olist==null||olist.size()==0){
					return;
				}
				// A position past the end is ignored; returning here also skips the super call
				// below.
				if(pos>=olist.size()){
					return;
				}
				// 用返回的动态替换列表中对应位置的项
				ActionForm af = (ActionForm) data.getSerializableExtra("EXTRA_SOURCE");
				// Remove then add at the same index keeps the size; for example, in a 5-item list,
				// pos 2 swaps only the third item.
				olist.remove(pos);
				olist.add(pos, af);
				ab.notifyChange();
				break;
			}else if(resultcode == 40){
				// Result 40 is passed straight back to this screen's caller along with its data.
				setResult(40, data);
				finish();
			}
			break;
		case 120:
			if(resultcode == 40){
				setResult(40, data);
				finish();
			}
			break;
		case 200:
			if(resultcode == 40){
				setResult(40, data);
				finish();
			}
			break;
		// 65283 is the request code startRecordActivity uses.
		case 65283:
			if(resultcode == Activity.RESULT_OK){
				// Reads the raw title extra, which onLoadEnd may have overwritten with the loaded
				// subject title, and adds it to the returned data as LABLE_KEY.
				String lablekey = getIntent().getStringExtra("EXTRA_TITLE");
				data.putExtra("LABLE_KEY",lablekey);
				setResult(40,data);
				finish();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(reqestcode, resultcode, data);
	}
	
	@Override
	public void onBackPressed() {
		// Sets result 60 and finishes before the default back handling runs.
		finishActivity();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
    protected void onPause() {
        // Analytics are paused before super.onPause and resumed after super.onResume.
        MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
	}
	private void startRecordActivity() {
		// The new-user flag and user id come from the shared UserContext and are handed to the
		// recorder.
		int is_new = UserContext.getInstance().getIsNew();
		long uid = UserContext.getInstance().getUserForm().getUid();
		VideoRecordActivity.launch(this, 65283, is_new,
				uid, null);
	}


	@Override
	public void onLoadStart(int reqeustType) {
		
	}
	@Override
	public void onLoadEnd(Object values, Object pageInfo, int reqeustType) {
	// A null result leaves the screen with no fragment.
	if(values!=null){
			SubjectForm sbf = (SubjectForm)values;
			String info = sbf.getTitle();
			String inner = sbf.getExplainUrl();
			String pram = sbf.getInnerParam();
			

			// Writes the loaded title into the Intent so that a later record result can return it
			// as LABLE_KEY.
			getIntent().putExtra("EXTRA_TITLE", info);
			TimelineFragment psInfoFragment = null;

			channel_tab.setVisibility(View.GONE);
			Bundle bundle = new Bundle();
			// requesttype is 6 here, because the loader is only created on the type 6 path.
			bundle.putInt("requesttype", requesttype);
			bundle.putString("keyword", info);
			if(!TextUtils.isEmpty(inner)){
				bundle.putString("innerphoto", inner);
				bundle.putString("innerparam", pram);
			}
			psInfoFragment = TimelineFragment.newInstance();
			psInfoFragment.setArguments(bundle);

			if (null == psInfoFragment) {
				ToastUtil.showToast(this, "创建失败");
				finish();
			} else {
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.fragment_container, psInfoFragment, SEACHE_MSG_FRAGMENT);
				transaction.show(psInfoFragment);
				// The load can finish after the activity has saved its state, where a plain commit
				// would throw IllegalStateException.
				transaction.commitAllowingStateLoss();
			}
			
			// The server title is not stripped of '#' before it is wrapped.
			initActionBar("#"+info+"#");
			
		}
	}
	@Override
	public void onLoadError(Object values, int pageInfo, int reqeustType) {
		
	}

}
