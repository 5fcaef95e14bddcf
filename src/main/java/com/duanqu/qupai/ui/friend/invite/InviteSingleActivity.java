/*
 * Hosts the screen for inviting friends from a social account. The launching intent's action and
 * code extras pick the mode, and onCreate adds a BaseGroupFragment that lists the friends.
 * Fragments fill inviteSelectList and inviteUnSelectList through the public getters, and
 * goToSearchOpenFriend shows a search dialog fragment over the list. Tapping the confirm text in
 * the action bar passes the selected nicknames to ShareActivity, with a message built from the
 * user's own nickname. Back and up navigation first reopen the home screen when NOTIFY_HOME is
 * set, then close with a slide-out animation.
 */
package com.duanqu.qupai.ui.friend.invite;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.OpenFriend;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.friend.BaseGroupFragment;
import com.duanqu.qupai.ui.friend.InviteFriendSearchFragment;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.share.ShareActivity;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;

import java.util.ArrayList;

public class InviteSingleActivity extends BaseActivity {
	public final static int REQUEST_TYPE_SINA = 1;
	public final static int REQUEST_TYPE_TXWEIBO = 2;
	public final static int REQUEST_TYPE_CONTACT = 3;
	public final static int REQUEST_TYPE_WEIXIN = 4;
	public final static int REQUEST_TYPE_DEFAULT = 5;
	public final static int REQUEST_TYPE_OPEN_FRAGMENT = 6;//各种社会化帐号好友fragment标记
	public final static int REQUEST_TYPE_OPEN_SEARCH_FRAGMENT = 7;//各种社会化帐号搜索fragment标记
	/**
	 * Static, so the value from the latest launch is shared by every instance and outlives the
	 * activity; getIntentData overwrites it on each onCreate.
	 */
	public static String code;
	private TokenClient mTokenClient;
    private int action=0;
    private ActionBar mActionBar;
    private int mCurrentFragment;
    private LinearLayout layout_custom_top;
    private TextView img_custom_top_confirm;
    private BaseGroupFragment mBaseGroupFragment;
	public InviteFriendSearchFragment searchfragment;
    private static ArrayList<String> inviteContactList=new ArrayList<String>();
    private int mIsShow = View.GONE;
	private boolean isSearch = false;
	/**
	 * Fragments fill this through getUserSelectList; inviteTopData reads its size and nicknames,
	 * so entries must be in place before the confirm tap.
	 */
	public ArrayList<OpenFriend> inviteSelectList = new ArrayList<OpenFriend>();
	public ArrayList<OpenFriend> inviteUnSelectList = new ArrayList<OpenFriend>();

	public ArrayList<OpenFriend> getUserSelectList() {
		return this.inviteSelectList;
	}
	
	public ArrayList<OpenFriend> getUserUnSelectList() {
		return this.inviteUnSelectList;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontUtil.applyFontByContentView(this, R.layout.activity_invite_friend);
        // Must run before setData, because goToOpenFriend sets the title on mActionBar and would
        // have no action bar to write to.
        initActionBar();

        mTokenClient = getTokenClient();
        // Reads extras before setData, because goToOpenFriend branches on action and passes it on
        // to the fragment.
        getIntentData();
        setData();
	}
    
	/**
	 * 获得外部数据
	 */
	private void getIntentData() {
		// Defaults to 0 when the extra is absent, which matches no branch in goToOpenFriend or
		// inviteTopData, so the title keeps its default and confirm does nothing.
		action = getIntent().getIntExtra("action",0);
		code = getIntent().getStringExtra("code");
	}

	private void setData() {
		goToOpenFriend();
	}
	
	/**
	 * 跳转到搜索
	 */
	public void goToSearchOpenFriend(String searchStr) {
		// The search fragment is shown as a dialog, so the BaseGroupFragment added by
		// goToOpenFriend stays in its container underneath; the dialog gets the same action value
		// under REQUEST_TYPE.
		isSearch = true;
		mCurrentFragment = REQUEST_TYPE_OPEN_SEARCH_FRAGMENT;
		searchfragment = new InviteFriendSearchFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("SEARCH_CONTENT", searchStr);
		bundle.putInt("REQUEST_TYPE", action);
		searchfragment.setArguments(bundle);
		searchfragment.show(getSupportFragmentManager(), "dialog"); 
	}

	/**
     * 跳转到各种帐号好友类别选择
     */
	public void goToOpenFriend() {
		isSearch = false;
		mCurrentFragment = REQUEST_TYPE_OPEN_FRAGMENT;
		// Only actions 1 and 6 set a title. Any other value keeps the default action bar title,
		// yet the fragment still receives it under "requesttype".
		if (action == 1) {
			mActionBar.setTitle(this.getResources().getString(R.string.title_invite_sina));
		} else if(action == 6) {
			mActionBar.setTitle(this.getResources().getString(R.string.title_invite_request));
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction(); 
		Bundle bundle = new Bundle();
		bundle.putInt("requesttype", action);
		mBaseGroupFragment = new BaseGroupFragment();
		mBaseGroupFragment.setArguments(bundle);
		// Uses add rather than replace, so each call puts another fragment into the same
		// container.
		transaction.add(R.id.fragment, mBaseGroupFragment);
		transaction.commit();
	}

	/**
	 *返回事件执行动画的相关设置
	 */
	private void finishActivity() {
		this.finish();
		//设置返回动画 
		overridePendingTransition(R.anim.fake_scale_no_move, R.anim.bottom_push_out);  
	}
	@Override
	public void bindComplete() {
		super.bindComplete();
	}
	
	@Override
	public void bindTokenFailed() {
		// Closes the screen when the token cannot be bound, before the base class handles the
		// failure.
		finish();
		super.bindTokenFailed();
	}
	
	/**
	 * actionBar的初始化
	 */
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}
	
    //发送请求已选的用户ID
    public ArrayList<Long> sendRequestIDs = new ArrayList<Long>();
    public void addSendRequestUID(long uid ){
        sendRequestIDs.add(uid);
    }
    
	/**
	 * NOTIFY_HOME为true时先返回首页
	 */
	@Override
	public void onBackPressed() {
		// Home is started before this activity finishes, so the user lands there instead of on the
		// screen below.
		boolean backHome = getIntent().getBooleanExtra("NOTIFY_HOME", false);
		if (backHome) {
			QupaiActivity.startActivity(getApplicationContext());
		}
		finishActivity();
		super.onBackPressed();
	}
	
	/**
	 * 设置右上角区域显隐
	 * @param isShow
	 */
	public void showInviteTop(int isShow) {
		mIsShow = isShow;
	}
	
	/**
	 * actionbar 中menu点击事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// NOTIFY_HOME为true时先返回首页
				boolean backHome = getIntent().getBooleanExtra("NOTIFY_HOME", false);
				if (backHome) {
					QupaiActivity.startActivity(getApplicationContext());
				}
				finishActivity();
				result = true;
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.invite, menu);
		// These views exist only inside the menu's action view, so they can be found and the
		// confirm listener attached only after inflation.
		layout_custom_top = (LinearLayout) menu.findItem(R.id.invite_friend_layout_top).getActionView();
		img_custom_top_confirm = (TextView) layout_custom_top.findViewById(R.id.txt_custom_top_confirm);

		SpannableString titleString = new SpannableString(
				getResources().getText(R.string.invite_title_comfirm));
		com.duanqu.qupai.widget.TypefaceSpan ts = new com.duanqu.qupai.widget.TypefaceSpan(
				this, "fonts/LanTingJH.ttf");
		// Both spans cover the whole string, from 0 to its length; the true flag makes 20 a size
		// in dip.
		titleString.setSpan(ts, 0, titleString.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleString.setSpan(new AbsoluteSizeSpan(20, true), 0,
				titleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		img_custom_top_confirm.setText(titleString);
		img_custom_top_confirm.setOnClickListener(inviteFriendsLister);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 点击顶部确定按钮，跳转到发微博页面
	 */
	public String inviteTopData() {
		// Actions 1 and 6 take the same path and differ only in the type passed to ShareActivity
		// and in the toast shown when nothing is selected. With a null token manager nothing
		// happens. Example: two selected friends give a two-nickname array and open ShareActivity
		// once. The method always returns null.
		if(action == 1) {
			if(mTokenClient.getTokenManager() != null){
				if (inviteSelectList.size()>0) {
					// This local shadows the static code field; it holds the user's own nickname,
					// which fills the invite_sina_info template.
					String code = mTokenClient.getTokenManager().getUserForm().getNickName();
					String format = getResources().getString(R.string.invite_sina_info);
					ShareActivity.show(this, -1L, 1, 1, listToString(inviteSelectList), String.format(format, code), "");
				} else {
					ToastUtil.showToast(this,
							this.getResources().getString(R.string.invite_not_select));
					}
				}
		} else if(action == 6) {
			if(mTokenClient.getTokenManager() != null){
				if (inviteSelectList.size()>0) {
					String code = mTokenClient.getTokenManager().getUserForm().getNickName();
					String format = getResources().getString(R.string.invite_sina_info);
					ShareActivity.show(this, -1L, 6, 1, listToString(inviteSelectList), String.format(format, code), "");
					} else {
					ToastUtil.showToast(this,
							this.getResources().getString(R.string.invite_request_not_select));
					}
				}

		}
		return null;
	}
	
	/**
	 * Keeps list order: friends with nicknames A and B give {A, B}, and an empty list gives an
	 * empty array.
	 */
	private String[] listToString(ArrayList<OpenFriend> of) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < of.size(); i++) {
			list.add(of.get(i).getOpenNickName());
		}
		
		String[] array=new String[list.size()];
		String[] result = list.toArray(array);
		return result;
	}
	

	// 确定按钮的监听事件，如果有选择好友则跳转到发送微博页面，如果没有选择好友，则提示没有选择好友
	View.OnClickListener inviteFriendsLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			inviteTopData();
		}
	};

	
	// invite finish btn  
	View.OnClickListener finishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};
	 
	/**
	 * 发送短信
	 * @param phoneNumber 手机号码
	 * @param msg         填入短信模板的昵称
	 */
	private void sendSMS( String phoneNumber,String msg){
		// The smsto: URI addresses the SMS app to the number, and sms_body pre-fills the text from
		// the same template used for shares.
		Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		String format = getResources().getString(R.string.invite_sina_info);
		intent.putExtra("sms_body", String.format(format, msg));
		startActivity(intent);
	}
	
	/**
	 * Puts in the two extras that getIntentData reads; _code ends up in the static code field.
	 */
	public static void show(Context _context,int _action, String _code) {
	    Intent intent = new Intent();
	    intent.setClass(_context, InviteSingleActivity.class);
	    intent.putExtra("action", _action);
	    intent.putExtra("code", _code);
	    _context.startActivity(intent);
	}
}
