/*
 * Hosts a one-to-one message screen. A caller starts it for a result with either a subscriber or a
 * content item. The activity reads that object from the intent, titles the action bar from it, and
 * passes the same object to a PersonalSmsFragment that it adds to the container. Emoji picks from
 * the grid are routed into the fragment's text field. MsgRemiderService runs only between onResume
 * and onPause. onCreate must call initActionBar before setData, because reading the intent already
 * writes to mActionBar.
 */
package com.duanqu.qupai.ui.message;

import com.duanqu.qupai.R;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.services.MsgRemiderService;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.emoji.EmojiGirdFragment;
import com.duanqu.qupai.ui.emoji.EmojiconsFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.FontUtil;

public class PersonalSmsActivity extends BaseActivity implements
		EmojiGirdFragment.OnEmojiconClickedListener {
	private SubscriberForm subForm;
	private SubstanceForm substance;
	private PersonalSmsFragment mPersonalSmsFragment;
	/**
	 * These two values are what isForm holds: SMS mode when a subscriber was passed, list mode
	 * when a content item was passed.
	 */
	public final int IS_FORM_LIST = 1;
	public final int IS_FORM_SMS = 2;
	private ActionBar mActionBar;
	private int relation;
	private String userNickName;
	private String memo;
	private String remark;
	private TokenClient mTokenClient;
	/**
	 * Set when a profile result arrives while the token manager is null; bindComplete then retries
	 * the title refresh.
	 */
	private boolean isNeedUp = false;
	private SubscriberDetailForm subDetail;
	/**
	 * Stays -1 until getItentData picks a mode.
	 */
	private int isForm = -1;

	/**
	 * Both launchers wrap the object in a nested bundle under "bundle" and use request code 200;
	 * this activity answers its caller with 160 when left by up or back.
	 */
	public static void show(final Activity context, final SubscriberForm subForm) {
		final Intent intent = new Intent();
		intent.setClass(context, PersonalSmsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("user", subForm);
		intent.putExtra("bundle", bundle);
		context.startActivityForResult(intent, 200);
	}

	public static void show(final Activity context,
			final SubstanceForm substance) {
		final Intent intent = new Intent();
		intent.setClass(context, PersonalSmsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("substance", substance);
		intent.putExtra("bundle", bundle);
		context.startActivityForResult(intent, 200);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontUtil.applyFontByContentView(this, R.layout.activity_personal_sms);
		mTokenClient = getTokenClient();
		initActionBar();
		setData();
	}

	/**
	 * getItentData runs first so that isForm is decided before the fragment arguments are built.
	 */
	public void setData() {
		getItentData();
		FragmentManager fm;
		FragmentTransaction transaction;
		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		// 通过bundle传递数据给fragment
		Bundle bundle = new Bundle();
		if (isForm == IS_FORM_SMS) {
			bundle.putSerializable("user", subForm);
			bundle.putInt("isForm", isForm);
		} else {
			bundle.putSerializable("substance", substance);
			bundle.putInt("isForm", isForm);
		}

		mPersonalSmsFragment = new PersonalSmsFragment();
		mPersonalSmsFragment.setArguments(bundle);
		transaction.add(R.id.personal_sms_fragment_container, mPersonalSmsFragment);
		transaction.commit();
	}

	private void getItentData() {
		// The presence of "user" selects SMS mode; otherwise the "substance" entry is read and its
		// subscriber supplies the names.
		if (getIntent().getBundleExtra("bundle").getSerializable("user") != null) {
			isForm = IS_FORM_SMS;
			subForm = (SubscriberForm) getIntent().getBundleExtra("bundle")
					.getSerializable("user");
			userNickName = subForm.getNickName();
			memo = subForm.getMemo();
			remark = subForm.getRemark();
			relation = subForm.getRelation();
		} else {
			isForm = IS_FORM_LIST;
			substance = (SubstanceForm) getIntent().getBundleExtra("bundle")
					.getSerializable("substance");
			userNickName = substance.getSubscriber().getNickName();
			memo = substance.getSubscriber().getMemo();
			remark = substance.getSubscriber().getRemark();
			relation = substance.getSubscriber().getRelation();
		}
		// The memo wins over the nickname in both branches; only relations other than 0 and 1 get
		// the remark as a subtitle. Example: relation 2, empty memo, nickname "Ann", remark "r"
		// gives title "Ann" and subtitle "r".
		if (relation == 0 || relation == 1) {
			if (TextUtils.isEmpty(memo)) {
				mActionBar.setTitle(userNickName);
			} else {
				mActionBar.setTitle(memo);
			}
		} else {
			if (TextUtils.isEmpty(memo)) {
				mActionBar.setTitle(userNickName);
			} else {
				mActionBar.setTitle(memo);
			}
			mActionBar.setSubtitle(remark);
		}
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnCode = false;
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			finishActivity();
			returnCode = true;
		} else {
			returnCode = super.onOptionsItemSelected(item);
		}
		return returnCode;
	}

	private void finishActivity() {
		// Back and home both end up here, so the caller always sees 160 on this path.
		setResult(160);
		this.finish();
		overridePendingTransition(R.anim.personal_sms_close_enter, R.anim.personal_sms_close_exit);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoji panel when isShowImm is false, and leaves only on a second
		// press. Keys other than back are passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 隐藏表情
			if (!mPersonalSmsFragment.isShowImm()) {
				mPersonalSmsFragment.hideFace();
			} else {
				finishActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// The first code point of the emoji string is compared with two fixed values: the first
		// deletes from the fragment's commentedit, the second does nothing, and any other value
		// inserts the emoji.
		int i = Character.codePointAt(emojicon.getEmoji(), 0);
		if (i == 126976) {
			EmojiconsFragment
					.backspace(mPersonalSmsFragment.commentedit);
		} else if (i == 126977) {
			return;
		} else
			EmojiconsFragment.input(
					mPersonalSmsFragment.commentedit, emojicon);
	}

	@Override
	public void onPause() {
		// The service is stopped here and restarted in onResume with type 1 and time 2000L.
		Intent intent = new Intent(this, MsgRemiderService.class);
		stopService(intent);
		super.onPause();
	}

	@Override
	public void onResume() {
		Intent intent = new Intent(
				this, MsgRemiderService.class);
		intent.putExtra("type", 1);
		intent.putExtra("time", 2000L);
		startService(intent);
		super.onResume();
	}

	@Override
	protected void registMessageLooper() {
		QupaiApplication
				.getMessageLooperSender(getApplicationContext())
				.registerMessageNotice(this);
	}

	@Override
	protected void unregisterMessageLopper() {
		QupaiApplication
				.getMessageLooperSender(getApplicationContext())
				.unregisterMessageNotice(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 200:

			// A result of 300 carries a SubscriberDetailForm under "user". The title is refreshed
			// only when its uid differs from the logged-in uid. When there is no token manager the
			// refresh is deferred through isNeedUp instead.
			if (resultCode == 300) {
				subDetail = (SubscriberDetailForm) data.getExtras().get("user");
				if (mTokenClient.getTokenManager() != null && subDetail != null) {
					if (subDetail.getUid() != mTokenClient.getUid()) {
						isNeedUpTitle();
					}
				} else {
					isNeedUp = true;
				}

			} else if (resultCode == 40) {
				// Results of 40 from the launched screen are forwarded unchanged, and this screen
				// closes as well.
				setResult(40, data);
				finish();
			}
			break;
		// Request codes 10030 and 65288 also close this screen, passing the returned data on as 40
		// and RESULT_OK.
		case 10030:
			setResult(40, data);
			finish();
			break;
		case 65288:
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void bindComplete() {
		super.bindComplete();
		// Applies the refresh deferred in onActivityResult. isNeedUp is never cleared, so every
		// later call repeats the refresh.
		if (isNeedUp && subDetail != null
				&& subDetail.getUid() != mTokenClient.getUid()) {
			isNeedUpTitle();
		}
	}

	private void isNeedUpTitle() {
		//是否需要跟新actionbar
		if (subDetail != null) {
			// Same rule as in getItentData. For relation 0 or 1 the subtitle is explicitly nulled
			// so that a remark shown earlier is cleared.
			if (subDetail.getRelation() != 0 && subDetail.getRelation() != 1) {
				if (TextUtils.isEmpty(subDetail.getMemo())) {
					mActionBar.setTitle(subDetail.getNickName());
					mActionBar.setSubtitle(subDetail.getRemark());
				} else {
					mActionBar.setTitle(subDetail.getMemo());
					mActionBar.setSubtitle(subDetail.getRemark());
				}
			} else {
				if (TextUtils.isEmpty(subDetail.getMemo())) {
					mActionBar.setTitle(subDetail.getNickName());
					mActionBar.setSubtitle(null);
				} else {
					mActionBar.setTitle(subDetail.getMemo());
					mActionBar.setSubtitle(null);
				}
			}
			// When the logged-in user's role id is 6, the subtitle is always removed, whatever the
			// branch above set.
			if (mTokenClient.getUserForm().getRoleId() == 6) {
				mActionBar.setSubtitle(null);
			}
		}
	}

}
