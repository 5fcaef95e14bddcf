/*
 * Lets the user enter up to three hashtag labels for a video. Hot labels come from
 * ReleaseLabelLoader, and the user's saved labels are read from AppGlobalSetting per uid; both are
 * shown as coloured chips. Tapping a chip appends "#label#" to the text box unless that label is
 * already there or three are already counted. A saved chip's delete icon removes the label from
 * storage. Confirm validates the text and returns it under "labeltag". Root-layout resizes are
 * routed through mHandler to show or hide labelLayout.
 */
package com.duanqu.qupai.ui.release;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.duanqu.qupai.request.ReleaseLabelLoader;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.FlowLayout;
import com.duanqu.qupai.widget.ResizeLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频添加标签
 */
public class QupaiReleaseLabelActivity extends BaseActivity {

	private static final String TAG = QupaiReleaseLabelActivity.class
			.getSimpleName();

	/**
	 * arg1 values for MSG_RESIZE: BIGGER when the height grew or stayed the same, SMALLER when it
	 * shrank.
	 */
	private final static int SMALLER = 2;
	private final static int BIGGER = 1;

	private LinearLayout myLabelLayout;
	private LinearLayout labelLayout;

	private FlowLayout myLabelFlow;

	private FlowLayout hotLabelFlow;
	private TokenManager mTokenManager;

	private List<String> hotlabel;
	private EditText labelText;

	private TextView labelBtn;
	/**
	 * Passed to setResult as the result code, not as a request code.
	 */
	private static final int GET_LABEL_TAG = 300;

	private List<String> myLabel = new ArrayList<String>();

	private Context mContext;

	/**
	 * Chip backgrounds are chosen by index modulo 6, so the seventh label (i = 6) gets red again.
	 */
	private int taggrounds[] = new int[] {
			R.color.top_channel_tag_red,
			R.color.top_channel_tag_orange,
			R.color.top_channel_tag_green,
			R.color.top_channel_tag_blue,
			R.color.top_channel_tag_cyan,
			R.color.top_channel_tag_purple};

	private final static int MSG_RESIZE = 10;

	/**
	 * Shrinking the root layout shows labelLayout, and growing it or leaving it unchanged hides
	 * it.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					labelLayout.setVisibility(View.GONE);
				} else {
					labelLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	/** 拿到热门标签 */
	private DataLoader.LoadListenner releaseLabelListener = new DataLoader.LoadListenner() {

		@Override
		public void onLoadStart(int operation) {
		}
		@Override
		public void onLoadError(Object data, int errorCode, int operation) {
			// The operation value is used directly as a string resource id for the toast.
			ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources()
					.getString(operation).toString());
		}

		@Override
		public void onLoadEnd(Object data, Object pageinfo, int operation) {
			// A null list shows the failure toast; an empty list reaches initHotLabelLayout, which
			// adds nothing.
			hotlabel = (List<String>) data;
			if (hotlabel != null) {
				initHotLabelLayout();
			} else {
				ToastUtil.showToast(
						QupaiReleaseLabelActivity.this,
						getResources().getString(
								R.string.me_setting_get_info_failed)
								.toString());
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FontUtil.applyFontByContentView(this,
				R.layout.record_release_label_activity);

		// The application context is used for creating chip views and reading colours.
		mContext = getApplicationContext();
		mTokenManager = QupaiApplication.getTokenManager(this);

		initActionBar();

		init();

		initLabelData();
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

	private void init() {

		myLabelLayout = (LinearLayout) findViewById(R.id.release_my_label_layout);
		labelLayout = (LinearLayout) findViewById(R.id.release_label_layout);
		// Setting a listener makes the layout clickable, so taps on it are consumed rather than
		// passed to views behind it.
		labelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		ResizeLayout rootLayout = (ResizeLayout) findViewById(R.id.release_label_root_layout);
		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void onResize(int w, int h, int oldw, int oldh) {

				int change = BIGGER;
				// Equal heights count as BIGGER, which hides labelLayout.
				if (h < oldh) {
					change = SMALLER;
				}

				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});

		labelText = (EditText) findViewById(R.id.release_label_input);
		labelText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		myLabelFlow = (FlowLayout) findViewById(R.id.my_label_flow);
		hotLabelFlow = (FlowLayout) findViewById(R.id.hot_label_flow);
		initMyLabelLayout();

		labelBtn = (TextView) findViewById(R.id.release_label_text);
		labelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Puts the cursor between the two signs: "a" becomes "a##" (length 3), and the
				// selection goes to 2.
				labelText.getText().append("##");
				labelText.setSelection(labelText.getText().length() - 1);
			}
		});
	}
	
	private void initLabelData(){
		
		/* 热门标签 */
		ReleaseLabelLoader mLabelLoader = new ReleaseLabelLoader(mTokenManager);
		mLabelLoader.setLoadListener(releaseLabelListener);
		mLabelLoader.reload();
	}

	private void initHotLabelLayout() {

		if (hotlabel == null || hotlabel.size() <= 0) {
			return;
		}
		for (int i = 0; i < hotlabel.size(); i++) {
			TextView mLabel = new TextView(mContext);
			mLabel.setBackgroundColor(mContext.getResources().getColor(
					taggrounds[i % taggrounds.length]));
			mLabel.setTextColor(mContext.getResources().getColor(R.color.white));
			mLabel.setTextSize(18f);
			mLabel.setPadding(8, 8, 30, 8);
			mLabel.setText("#" + hotlabel.get(i) + "#");
			// For the duplicate check, every '#' is stripped from tag and the result is compared
			// with each entry of DataUtils.getTagsList, e.g. "#cat#" is compared as "cat".
			final String tag = "#" + hotlabel.get(i) + "#";
			mLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(TextUtils.isEmpty(tag)){
						return;
					}
					List<String> tags = DataUtils.getTagsList(labelText.getText()
							.toString());
					for(String str:tags){
						if(str.equals(tag.replaceAll("#", ""))){
							ToastUtil.showToast(
									QupaiReleaseLabelActivity.this,
									getResources()
											.getString(R.string.release_label_not_duplicate).toString());
							return;
						}
					}
					// Appends only while fewer than 3 tags are counted, so chip taps stop at
					// three.
					if(DataUtils.getTagsCount(labelText.getText()
							.toString()) < 3){
						labelText.getText().append(tag);
					}else{
						ToastUtil.showToast(
								QupaiReleaseLabelActivity.this,
								getResources()
										.getString(R.string.release_label_count_less_than_4).toString());
					}
					
				}
			});
			hotLabelFlow.addView(mLabel);
		}
	}

	private void initMyLabelLayout() {
		// 获取用户标签
		AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
		// Storage holds a count under "myLabelSize" and labels under "myLabel_0" to
		// "myLabel_{size-1}", all scoped by uid. The loop reads from the highest index down, so
		// myLabel holds them in reverse key order.
		int size = sp.getIntConfigItem("myLabelSize", 0, mTokenManager
				.getUserForm().getUid());
		for (int j = size - 1; j >= 0; j--) {
			String s = sp.getStringConfigItem("myLabel_" + j, "", mTokenManager
					.getUserForm().getUid());
			myLabel.add(s);
		}

		// myLabel is never null here; an empty list hides the whole section.
		if (myLabel != null && myLabel.size() > 0) {
			for (int i = 0; i < myLabel.size(); i++) {

				final LinearLayout view = (LinearLayout) FontUtil
						.applyFontByInflate(mContext,
								R.layout.label_used_item, null, false);
				final TextView tv = (TextView) view
						.findViewById(R.id.label_item_text);
				final ImageView iv = (ImageView) view
						.findViewById(R.id.label_item_del_image);
				iv.setBackgroundColor(mContext.getResources().getColor(
						taggrounds[i % taggrounds.length]));
				tv.setBackgroundColor(mContext.getResources().getColor(
						taggrounds[i % taggrounds.length]));
				tv.setTextColor(mContext.getResources().getColor(R.color.white));
				tv.setTextSize(18f);
				tv.setPadding(8, 8, 30, 8);
				tv.setText("#" + myLabel.get(i) + "#");
				final String tag = "#" + myLabel.get(i) + "#";
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(TextUtils.isEmpty(tag)){
							return;
						}
						List<String> tags = DataUtils.getTagsList(labelText.getText()
								.toString());
						for(String str:tags){
							if(str.equals(tag.replaceAll("#", ""))){
								ToastUtil.showToast(
										QupaiReleaseLabelActivity.this,
										getResources()
												.getString(R.string.release_label_not_duplicate).toString());
								return;
							}
						}
						if(DataUtils.getTagsCount(labelText.getText()
								.toString()) < 3){
							labelText.getText().append(tag);
						}else{
							ToastUtil.showToast(
									QupaiReleaseLabelActivity.this,
									getResources()
											.getString(R.string.release_label_count_less_than_4).toString());
						}
					}
				});

				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Scans the stored keys in order. On the matching key, it lowers the count
						// and removes that key; each later key j is then rewritten at j-1, closing
						// the gap. Example with labels a, b, c and b deleted: j = 1 matches, so
						// the count becomes 2; j = 2 copies c into myLabel_1. Keys before the
						// match are left untouched because delKey is still -1.
						int delKey = -1;
						AppGlobalSetting sp = new AppGlobalSetting(
								getApplicationContext());
						int size = sp.getIntConfigItem("myLabelSize", 0,
								mTokenManager.getUserForm().getUid());
						for (int j = 0; j < size; j++) {
							String s = sp.getStringConfigItem(
									"myLabel_" + j,
									"",
									mTokenManager.getUserForm()
											.getUid());
							String label = "#" + s + "#";
							if (tag.equals(label)) {
								delKey = j;
								sp.saveConfigItem("myLabelSize", (size - 1),
										mTokenManager.getUserForm()
												.getUid());
								sp.removeConfigItem("myLabel_" + j,
										mTokenManager.getUserForm()
												.getUid());
							} else if (j > delKey && delKey >= 0) {
								sp.saveConfigItem("myLabel_" + (j - 1), s,
										mTokenManager.getUserForm()
												.getUid());
							}
						}
						// Removes only the chip; the in-memory myLabel list keeps the entry.
						myLabelFlow.removeView(view);
					}
				});
				myLabelFlow.addView(view);
			}
		} else {
			myLabelLayout.setVisibility(View.GONE);
		}

	}

	private void initActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(R.string.release_label);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_menu, menu);

		// The confirm image sits inside the menu item's action view.
		LinearLayout confirmBtn = (LinearLayout) menu.findItem(R.id.menu_edit)
				.getActionView();
		ImageView mConfirm = (ImageView) confirmBtn.findViewById(R.id.btn_edit);
		mConfirm.setImageResource(R.drawable.btn_confirm_selelctor);
		mConfirm.setOnClickListener(confirmBtnListener);

		return true;
	}

	private View.OnClickListener confirmBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: any label longer than 15 characters, then more than 3 labels,
			// then DataUtils.match. The first failure shows a toast and keeps the activity open.
			List<String> tags = DataUtils.getTagsList(labelText.getText()
					.toString());
			for(String str:tags){
				if(str.length() > 15){
					ToastUtil.showToast(
							QupaiReleaseLabelActivity.this,
							getResources()
									.getString(R.string.release_label_num_more_than_15).toString());
					return;
				}
			}
			// Typing can exceed the three-label limit that chip taps respect, so the count is
			// checked again here.
			if(DataUtils.getTagsCount(labelText.getText()
					.toString()) > 3){
				ToastUtil.showToast(
						QupaiReleaseLabelActivity.this,
						getResources()
								.getString(R.string.release_label_count_less_than_4).toString());
				return;
			}
			if(DataUtils.match(labelText.getText().toString())){
				Intent data = new Intent();
				data.putExtra("labeltag", labelText.getText().toString());
				// The caller must compare the resultCode with GET_LABEL_TAG (300), not with
				// RESULT_OK.
				setResult(GET_LABEL_TAG, data);
				finish();
			}else{
				ToastUtil.showToast(
						QupaiReleaseLabelActivity.this,
						getResources()
								.getString(R.string.release_label_num_less_than_1).toString());
				return;
			}
			
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Finishes without setting a result, so the caller gets the default RESULT_CANCELED.
			finish();
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public void bindComplete() {

	}

}
