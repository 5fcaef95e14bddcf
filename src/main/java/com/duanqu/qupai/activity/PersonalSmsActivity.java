/*
 * Opens a private-message screen for one user. It reads the user's id and nickname from the
 * launching intent, titles the action bar with the nickname, and adds a PersonalSmsFragment that
 * gets the id as a string argument. Emoji taps from EmojiGirdFragment are written into that
 * fragment's commentedit field. Back and the home icon both leave through finishActivity.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.duanqu.qupai.R;
import com.duanqu.qupai.emoji.Emojicon;
import com.duanqu.qupai.ui.emoji.EmojiGirdFragment;
import com.duanqu.qupai.ui.emoji.EmojiconsFragment;
import com.duanqu.qupai.fragment.PersonalSmsFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

public class PersonalSmsActivity extends BaseActivity implements EmojiGirdFragment.OnEmojiconClickedListener {
	 private PersonalSmsFragment mPersonalSmsFragment;
	 private ActionBar mActionBar;
	 private Long personUid;
	 private String userNickName;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_personal_sms);
		initActionBar();
		setData();
	}

	public void setData() {
		
        // Needs a Bundle extra named "bundle" that holds a string under "NickName"; if the bundle
        // or the nickname is missing this throws NullPointerException, while a missing "Uid"
        // yields 0.
        personUid=getIntent().getBundleExtra("bundle").getLong("Uid");
        userNickName=getIntent().getBundleExtra("bundle").getString("NickName").toString();
        // mActionBar is only set in initActionBar, so onCreate must call that before setData.
        mActionBar.setTitle(userNickName);
        FragmentTransaction mTransaction = getSupportFragmentManager()
				.beginTransaction();
        Bundle mBundle = new Bundle();
		// The id is passed as decimal text, e.g. 42 becomes "42".
		mBundle.putString("personalid", String.valueOf(personUid));
		mPersonalSmsFragment = new PersonalSmsFragment();
		mPersonalSmsFragment.setArguments(mBundle);
		mTransaction.add(R.id.personal_sms_container, mPersonalSmsFragment);
		mTransaction.commit();
		
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retVal = false;
		switch (item.getItemId()) {
		case android.R.id.home: // 返回键"<-"图标
			finishActivity();
			retVal = true;
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	private void finishActivity() {
		// Both the back key and the home icon end here, so the caller always receives result code
		// 160 and sees the same slide-out animation.
		setResult(160);
		finish();
		overridePendingTransition(R.anim.anim_activity_left_in,
				R.anim.anim_activity_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When isShowImm returns false, back only calls hideFace and the screen stays open;
			// otherwise it finishes. Returning true in both cases stops the default back action
			// from also closing the activity.
			if (!mPersonalSmsFragment.isShowImm()) {
				mPersonalSmsFragment.hideFace();
			} else {
				finishActivity();
			}
			return true;
		}

		// Keys other than back are passed on to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// codePointAt reads a surrogate pair as one value, so emoji above U+FFFF compare correctly
		// against the marker values.
		int first = Character.codePointAt(emojicon.getEmoji(), 0);
		// 126976 marks the backspace key; 126977 is ignored
		if (first == 126976) {
			EmojiconsFragment.backspace(mPersonalSmsFragment.commentedit);
		} else if (first == 126977) {
		} else {
			EmojiconsFragment.input(mPersonalSmsFragment.commentedit, emojicon);
		}
	}
}
