package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.FeedBackLoader;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class PersonalSettingFeedBackActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private final static String TAG = "PersonalSettingFeedBackActivity";

	private TextView feedBackTxtCnt;

	private EditText feedBackTxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_feed_back);
		initActionBar();
		init();
	}

	private void init() {
		feedBackTxtCnt = (TextView) findViewById(R.id.setting_feedback_text_number);
		feedBackTxt = (EditText) findViewById(R.id.setting_feedback_edit);
		feedBackTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String textStr = feedBackTxt.getText().toString();
				// 剩余可输入字数，上限 60
				int textCount = 60 - textStr.length();
				feedBackTxtCnt.setText(String.valueOf(textCount));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 上传意见反馈
	 * */
	private void uploadFeedBack() {
		String str = feedBackTxt.getText().toString();
		// Only spaces are stripped for the emptiness check, so tabs or newlines count as content.
		// The original text is sent untrimmed.
		if (!TextUtils.isEmpty(str.replaceAll(" ", ""))) {
			FeedBackLoader feedbackLoader = new FeedBackLoader(
					QupaiApplication.getTokenManager(this));
			feedbackLoader.setLoadListener(feedbackListener);
			// Every tap on confirm starts a new request; nothing blocks repeat sends while one is
			// pending.
			feedbackLoader.reload(str);
		} else {
			ToastUtil.showToast(this, getResources().getString(
					R.string.setting_feedback_content_not_empty));
		}
	}

	/**
	 * 反馈意见返回
	 * */
	private DataLoader.LoadListenner feedbackListener = new DataLoader.LoadListenner() {

		@Override
		public void onLoadStart(int type) {
		}

		@Override
		public void onLoadError(Object data, int type, int des) {
			ToastUtil.showToast(PersonalSettingFeedBackActivity.this,
					getResources().getString(des));
		}

		@Override
		public void onLoadEnd(Object data, Object page,
				int stringId) {
			// Success is reported and the screen closes whatever data holds.
			ToastUtil.showToast(
					PersonalSettingFeedBackActivity.this,
					getResources()
							.getText(R.string.setting_feedback_send_success)
							.toString());
			finish();
		}
	};

	private void initActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(R.string.setting_feed_back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_menu, menu);
		LinearLayout rightView = (LinearLayout) menu.findItem(R.id.menu_edit)
				.getActionView();
		ImageView saveBtn = (ImageView) rightView.findViewById(R.id.btn_edit);
		saveBtn.setImageResource(R.drawable.btn_confirm_selelctor);
		// The confirm button is an action view, so its taps go to saveBtnListener, not
		// onOptionsItemSelected.
		saveBtn.setOnClickListener(saveBtnListener);
		return true;
	}

	private View.OnClickListener saveBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			uploadFeedBack();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
