/*
 * Hosts a ProfileFragment for the user id carried in the launching intent and acts as the
 * controller around it. Callers start it through one of the show methods. onCreate applies the
 * theme, reads the uid and position extras and adds the fragment; later results are routed by
 * request code to the fragment, to the Tencent bind entry, or back to the caller. The options menu
 * shows a settings icon for other users and hides it for the signed-in user and the fixed account
 * ids. That icon opens SetLimitActivity, whose result makes the fragment refresh. Leaving by back
 * or the up button either starts QupaiActivity or returns result 18 with the position and the
 * fragment's user detail.
 */
package com.duanqu.qupai.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.friend.AtFriendsDialogFragment;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.preference.bind.TencentBindEntry;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ThemeUtils;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;

public class ProfileActivity extends BaseActivity{

	/**
	 * 启动Activity
	 * @param context
	 * @param uid	好友的id
	 */
	public static void show(Activity context,long uid){
		// Request code 200 comes back to the caller's onActivityResult. No position is sent, so
		// initIntent reads 0 here.
		Intent intent = new Intent();
		intent.setClass(context, ProfileActivity.class);
		intent.putExtra("uid", uid);
		context.startActivityForResult(intent, 200);
	}

	/**
	 * 启动Activity   需要返回值
	 * @param context
	 * @param uid	好友的id
	 * @param position	返回时带回的位置
	 */
	public static void show(Activity context,long uid,int position){
		Intent intent = new Intent();
		intent.setClass(context, ProfileActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("EXTRA_POSITION", position);
		context.startActivityForResult(intent, 18);
	}


	private long uid;

	/**
	 * Starts at -1, but initIntent replaces it with the EXTRA_POSITION extra, or 0 when the extra
	 * is absent. returnData sends it back so the caller receives the position it passed.
	 */
	public int position = -1;

	ImageView menuLimit;

	//token获取
	private TokenClient mTokenClient;

	private ProfileFragment mProfileFragment;

	public  TencentBindEntry tencentBind;
	public  SinaBindEntry sinaBind;

	private static final int QUPAI_TEAM = 1;
	private static final int QUPAI_OFFICIAL_ID = 1;
	/**
	 * Derived ids: QUPAI_ACTIVITY is 1 + 1518700 = 1518701, QUPAI_COLLECTION is 1518701 - 486 =
	 * 1518215 and QUPAI_HELPER is 1518701 - 441 = 1518260. Together with QUPAI_OFFICIAL_ID these
	 * are the uids for which the settings icon is hidden.
	 */
	private static final int QUPAI_ACTIVITY = QUPAI_OFFICIAL_ID + 1518700;
	private static final int QUPAI_COLLECTION = QUPAI_ACTIVITY - 486;
	private static final int QUPAI_HELPER = QUPAI_ACTIVITY - 441;

	private String mCurrentTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTokenClient = getTokenClient();
		tencentBind = TencentBindEntry.getInstance();
		// The theme is applied before the layout is set, and its name is remembered so onResume
		// can detect a later change.
		ThemeUtils.setCurrentTheme(this);
		mCurrentTheme = ThemeUtils.getCurrentTheme(this);
		FontUtil.applyFontByContentView(this, R.layout.activity_profile);
		initIntent();
		initFragment();
	}


	/**
	 * If the theme changed while this screen was in the background, restart it with the same intent
	 * so the new theme is applied.
	 */
	@Override
	protected void onResume() {
		String theme = ThemeUtils.getCurrentTheme(this);
		if(!mCurrentTheme.equals(theme)){
			// FLAG_ACTIVITY_FORWARD_RESULT makes the restarted instance deliver its result to the
			// activity that started this one, so the caller's request code still gets an answer.
			Intent restart = new Intent(getIntent());
			restart.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(restart);
			finish();
		}
		super.onResume();
	}

	/**
	 * 初始化intent
	 */
	private void initIntent(){
		Intent intent = getIntent();
		// A missing uid gives 0, and the fragment is then created for uid 0.
		uid = intent.getLongExtra("uid", 0);
		position = intent.getIntExtra("EXTRA_POSITION", 0);
	}


	/**
	 * 初始化fragment
	 */
	private void initFragment(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mProfileFragment = ProfileFragment.newInstance(uid,false);
		transaction.add(R.id.fl_profile_content, mProfileFragment);
		transaction.commitAllowingStateLoss();
		transaction.show(mProfileFragment);
	}


	@Override
	public void bindTokenFailed() {
		finish();
		super.bindTokenFailed();
	}

	@Override
	public void bindComplete() {
		super.bindComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes map as follows: 10 is the at-friends selection, 15 is a return from a
		// detail page with result 20, and 16 is a return from SetLimitActivity with result 700.
		// For 900 the result is passed on to the caller as 40, and 10100 is a Tencent login with
		// result 10101.
		switch (requestCode) {
			case 10:
				//窗口选择返回
				if (resultCode == RESULT_OK) {
					ArrayList<SubscriberForm> atSelectList = (ArrayList<SubscriberForm>) data.getSerializableExtra("at_friend_select_list");
					String video_thumbnail_url = data.getStringExtra("video_url");
					String video_desc = data.getStringExtra("video_desc");
					long mCid = data.getLongExtra("mCid", -1);
					int type = data.getIntExtra("contentType", 0);
					AtFriendsDialogFragment dialog = AtFriendsDialogFragment.newInstance(video_thumbnail_url, video_desc, type, atSelectList, mCid);
					dialog.setmAtFriendsListener(new AtFriendsDialogFragment.AtFriendsListener() {
						@Override
						public void onAtloadFailed(int stateCode) {
							// State code 30001 shows the no-such-user message; any other failure
							// gets the generic load-failed message.
							if (stateCode == 30001) {
								ToastUtil.showToast(ProfileActivity.this, getResources().getString(R.string.at_no_user_exist));
							} else {
								ToastUtil.showToast(ProfileActivity.this, getResources().getString(R.string.at_load_failed));
							}
						}

						@Override
						public void onAtCompleted(int stateCode) {
							ToastUtil.showToast(ProfileActivity.this, getResources().getString(R.string.at_load_complete));
						}
					});
					dialog.show(getFragmentManager(), null);
				}
				break;
			case 15:
				if (resultCode == 20 && mProfileFragment!=null && data!=null) {
					mProfileFragment.handlerBackFromDetailPage(data);
				}

				break;
			case 16:
				if (resultCode == 700 && mProfileFragment!=null) {
					mProfileFragment.refreshAll();
				}
				break;
			case 900:
				if (resultCode == RESULT_OK) {
					// Passes the data upward as result 40 and closes, so the result continues past
					// this screen to its caller.
					setResult(40, data);
					finish();
				}
				break;
			case 10100:
				if (resultCode == 10101) {
					tencentBind.handleLoginData(data);
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {

		// With NOTIFY_HOME set, the home screen is started instead of returning data. Otherwise
		// returnData runs before finish so the result is set while it can still reach the caller.
		boolean backHome = getIntent().getBooleanExtra("NOTIFY_HOME", false);
		if(backHome){
			QupaiActivity.startActivity(getApplicationContext());
		} else{
			returnData();
			finish();
		}
		super.onBackPressed();
	}

	private void returnData() {
		Intent intent = new Intent();
		intent.putExtra("EXTRA_POSITION", position);
		// Sends the fragment's current userDtail under EXTRA_SOURCE, alongside the position, with
		// result code 18.
		intent.putExtra("EXTRA_SOURCE",mProfileFragment.userDtail);
		setResult(18,intent);
	}

	public SinaBindEntry getSinaEntry(){
		return sinaBind;
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.menu_my_profile_set:
					// The settings screen opens only once the fragment holds a user detail to pass
					// along.
					if (mProfileFragment.userDtail!=null)
						SetLimitActivity.show(ProfileActivity.this, mProfileFragment.userDtail);
					break;
				default:
					break;
			}
		}
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_profile, menu);
		menuLimit = (ImageView) ((LinearLayout)menu.findItem(R.id.menu_profile_more).getActionView()).findViewById(R.id.menu_my_profile_set);
		menuLimit.setOnClickListener(onClick);

		// If the token manager is not ready yet, visibility is decided in a callback once it
		// becomes available. Otherwise it is decided now, and only when a user form exists.
		if(mTokenClient.getTokenManager()==null){
			registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
				@Override
				public void onTokenManagerAvailable() {
					// Example: viewing uid 1518215 (QUPAI_COLLECTION) hides the icon, as does
					// viewing the signed-in user's own uid. Any other uid shows it.
					if (uid != mTokenClient.getUid()&&uid!=QUPAI_OFFICIAL_ID&&uid!=QUPAI_ACTIVITY&&uid!=QUPAI_COLLECTION&&uid!=QUPAI_HELPER){
						menuLimit.setVisibility(View.VISIBLE);
					}else {
						menuLimit.setVisibility(View.GONE);
					}
				}
			});
		}else {
			if (mTokenClient.getTokenManager().getUserForm() != null) {
				if (uid != mTokenClient.getUid()&&uid!=QUPAI_OFFICIAL_ID&&uid!=QUPAI_ACTIVITY&&uid!=QUPAI_COLLECTION&&uid!=QUPAI_HELPER) {
					if (uid==QUPAI_TEAM || uid==QUPAI_OFFICIAL_ID || uid==QUPAI_ACTIVITY || uid==QUPAI_COLLECTION||uid==QUPAI_HELPER)
						menuLimit.setVisibility(View.GONE);
					else
						menuLimit.setVisibility(View.VISIBLE);
				}else {
					menuLimit.setVisibility(View.GONE);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// The up button behaves like back, but it returns true itself instead of calling super.
		if (item.getItemId() == android.R.id.home)
		{
			boolean backHome = getIntent().getBooleanExtra("NOTIFY_HOME", false);
			if(backHome){
				QupaiActivity.startActivity(getApplicationContext());
			} else{
				returnData();
				finish();
			}
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

}
