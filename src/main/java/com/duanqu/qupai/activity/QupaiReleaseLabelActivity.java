/*
 * Screen for choosing up to three '#'-wrapped labels: an input field, chips for the user's saved
 * labels read from app settings, and chips for hot labels loaded asynchronously. onCreate sets up
 * the action bar, then binds the views and builds the saved-label chips in init, then starts the
 * hot-label load, whose listener builds those chips on success. Tapping a chip appends its tag to
 * the input after a duplicate and count check. The confirm menu action validates the whole text
 * and hands it back as the activity result, while root-layout resize events pass through mHandler
 * to show or hide the label panel.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.FlowLayout;
import com.duanqu.qupai.widget.ResizeLayout;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class QupaiReleaseLabelActivity extends BaseActivity{
	
	private static final String TAG = "QupaiReleaseLabelActivity";
	
	private Context mContext;
	private LinearLayout myLabelLayout;
	private FlowLayout myLabelFlow;
	private FlowLayout hotLabelFlow;
	/**
	 * Filled once from settings in initMyLabelLayout; deleting a chip removes its view and stored
	 * entry but leaves this list unchanged.
	 */
	private List<String> myLabel = new ArrayList<String>();
	/**
	 * Set from the loader's result in onLoadEnd; stays null until then or if the load returns
	 * nothing.
	 */
	private List<String> hotlabel;
	private LinearLayout labelLayout;
	private TextView labelBtn;
	private EditText labelText;
	
	/**
	 * Chip background colours, picked by index modulo 6, so the seventh chip reuses the first
	 * colour.
	 */
	private int[] taggrounds = {R.color.top_channel_tag_red,R.color.top_channel_tag_orange,R.color.top_channel_tag_green,
			R.color.top_channel_tag_blue,R.color.top_channel_tag_cyan,R.color.top_channel_tag_purple};
	
	private static final int MSG_RESIZE = 10;
	/**
	 * Result code passed to setResult when the confirmed label text is returned.
	 */
	private static final int GET_LABEL_TAG = 300;
	
	/**
	 * Carried in arg1 of MSG_RESIZE: BIGGER when the root height did not shrink, SMALLER when it
	 * did.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A BIGGER resize hides the label panel and a SMALLER one shows it again.
			switch(msg.what){
			case MSG_RESIZE:
				if(msg.arg1 == BIGGER){
					labelLayout.setVisibility(View.GONE);
				}else{
					labelLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_release_label_activity);
		mContext = getApplicationContext();
		initActionBar();
		// Runs before initLabelData, so labelText and hotLabelFlow are bound before the load
		// listener can use them.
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
	
	private void init(){
		myLabelLayout = (LinearLayout)findViewById(R.id.release_my_label_layout);
		labelLayout = (LinearLayout)findViewById(R.id.release_label_layout);
		// The empty listener makes the panel clickable, so taps on its blank area are consumed
		// there.
		labelLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			}
		});
		ResizeLayout rootLayout = (ResizeLayout)findViewById(R.id.release_label_root_layout);
		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			public void onResize(int w, int h, int oldw, int oldh) {
				// Equal heights count as BIGGER, e.g. h == oldh hides the panel.
				int change = BIGGER;
				if(h < oldh){
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
			
		});
		labelText = (EditText)findViewById(R.id.release_label_input);
		labelText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
		
		myLabelFlow = (FlowLayout)findViewById(R.id.my_label_flow);
		hotLabelFlow = (FlowLayout)findViewById(R.id.hot_label_flow);
		initMyLabelLayout();
		labelBtn = (TextView)findViewById(R.id.release_label_text);
		labelBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Places the cursor between the two signs: "ab" becomes "ab##" of length 4, and
				// selection 3 sits between them.
				labelText.getText().append("##");
				labelText.setSelection(labelText.getText().length() - 1);
			}
		});
	}
	
	private void initLabelData(){
		// The result arrives through releaseLabelListener, not as a return value.
		ReleaseLabelLoader releaseLabelLoader = new ReleaseLabelLoader(QupaiApplication.getTokenManager(this));
		releaseLabelLoader.setLoadListener(releaseLabelListener);
		releaseLabelLoader.reload();
	}
	
	private DataLoader.LoadListenner releaseLabelListener = new DataLoader.LoadListenner() {
		
		public void onLoadStart(int operation) {
		}
		
		public void onLoadError(Object data, int errorCode, int operation) {
			// The operation code is passed straight to getString, so it is used as a string
			// resource id.
			ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources().getString(operation).toString());
		}
		
		public void onLoadEnd(Object data, Object pageInfo, int operation) {
			// A null result is reported with a toast and no hot-label chips are built.
			hotlabel = (List<String>)data;
			if(hotlabel != null){
				initHotLabelLayout();
			}else{
				ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources().getString(R.string.me_setting_get_info_failed).toString());
			}
		}
	};
	
	private void initHotLabelLayout(){
		if(hotlabel != null && hotlabel.size() > 0){
			for(int i = 0 ; i < hotlabel.size() ; i++){
				TextView tv = new TextView(mContext);
				// Colour index cycles: i = 7 gives 7 % 6 = 1, the orange entry.
				tv.setBackgroundColor(mContext.getResources().getColor(taggrounds[i%taggrounds.length]));
				tv.setTextColor(mContext.getResources().getColor(R.color.white));
				tv.setTextSize(18);
				tv.setPadding(8, 8, 30, 8);
				tv.setText("#"+hotlabel.get(i)+"#");
				final String tag = "#"+hotlabel.get(i)+"#";
				tv.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if(!TextUtils.isEmpty(tag)){
							// Existing tags are compared with the chip text stripped of its '#'
							// signs; an exact match blocks the append.
							List<String> tags = DataUtils.getTagsList(labelText.getText().toString());
							for(String str : tags){
								if(str.equals(tag.replaceAll("#", ""))){
									ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources().getString(R.string.release_label_not_duplicate).toString());
									return;
								}
							}
							// Appends only while fewer than three tags are present, so chip taps
							// alone never go past three.
							if(DataUtils.getTagsCount(labelText.getText().toString()) < 3){
								labelText.getText().append(tag);
							}else{
								ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources().getString(R.string.release_label_count_less_than_4).toString());
							}
						}
					}
				});
				hotLabelFlow.addView(tv);
			}
		}
	}
	
	private void initMyLabelLayout(){
		final AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
		int size = sp.getIntConfigItem("myLabelSize", 0);
		// Reads indices from highest to lowest, so with size 3 the list order is myLabel_2,
		// myLabel_1, myLabel_0.
		for(int j = size - 1 ;j >= 0 ;j--){
			String s = sp.getStringConfigItem("myLabel_"+j, "");
			myLabel.add(s);
		}
		if(myLabel != null && myLabel.size() > 0){
			for(int i = 0 ; i < myLabel.size(); i++){
				final LinearLayout view = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.label_used_item, null);
				TextView tv = (TextView)view.findViewById(R.id.label_item_text);
				ImageView iv = (ImageView)view.findViewById(R.id.label_item_del_image);
				iv.setBackgroundColor(mContext.getResources().getColor(taggrounds[i%taggrounds.length]));
				tv.setBackgroundColor(mContext.getResources().getColor(taggrounds[i%taggrounds.length]));
				tv.setTextColor(mContext.getResources().getColor(R.color.white));
				tv.setTextSize(18);
				tv.setPadding(8, 8, 30, 8);
				tv.setText("#"+myLabel.get(i)+"#");
				final String tag = "#"+myLabel.get(i)+"#";
				tv.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if(!TextUtils.isEmpty(tag)){
							// Same duplicate and three-tag rule as the hot-label chips.
							List<String> tags = DataUtils.getTagsList(labelText.getText().toString());
							for(String str : tags){
								if(str.equals(tag.replaceAll("#", ""))){
									ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources().getString(R.string.release_label_not_duplicate).toString());
									return;
								}
							}
							if(DataUtils.getTagsCount(labelText.getText().toString()) < 3){
								labelText.getText().append(tag);
							}else{
								ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources().getString(R.string.release_label_count_less_than_4).toString());
							}
						}
					}
				});
				iv.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// The stored index of the matching label; -1 means no match yet, so
						// entries before the match are left alone.
						int delKey = -1;
						AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
						int size = sp.getIntConfigItem("myLabelSize", 0);
						// remove the matching entry and shift the following ones down by one
						for(int j = 0; j < size; j++){
							String s = sp.getStringConfigItem("myLabel_"+j, "");
							String label = "#"+s+"#";
							if(tag.equals(label)){
								delKey = j;
								// With size 3 and a match at index 1, the size becomes 2, key 1 is
								// removed, and then entry 2 is written into key 1.
								sp.saveConfigItem("myLabelSize", size-1);
								sp.removeConfigItem("myLabel_"+j);
							}
							else if(j > delKey && delKey >= 0){
								sp.saveConfigItem("myLabel_"+(j-1), s);
							}
						}
						// Removes only this chip; the other chips keep their original colours and
						// order.
						myLabelFlow.removeView(view);
					}
				});
				myLabelFlow.addView(view);
			}
		}else{
			// Hides the saved-label section when no labels are stored.
			myLabelLayout.setVisibility(View.GONE);
		}
		
	}
	
	private void initActionBar() {
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		mActionBar.setTitle(R.string.release_label);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_menu, menu);
		// The confirm button is the custom action view of the menu_edit item, so its click
		// listener is attached here rather than through onOptionsItemSelected.
		LinearLayout layout_confirm = (LinearLayout)menu.findItem(R.id.menu_edit).getActionView();
		ImageView confirmBtn = (ImageView)layout_confirm.findViewById(R.id.btn_edit);
		confirmBtn.setImageResource(R.drawable.btn_confirm_selelctor);
		confirmBtn.setOnClickListener(confirmBtnListener);
		return true;
	}
	
	private View.OnClickListener confirmBtnListener = new View.OnClickListener(){
		public void onClick(View v){
			// Checks run in order: any tag over 15 characters, then more than three tags, then
			// DataUtils.match; the first failure shows a toast and the screen stays open.
			List<String> tags = DataUtils.getTagsList(labelText.getText().toString());
			for(String str : tags){
				if(str.length() > 15){
					ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources().getString(R.string.release_label_num_more_than_15).toString());
					return;
				}
			}
			// Typed text can exceed three tags even though chip taps cannot, so the count is
			// checked again here.
			if(DataUtils.getTagsCount(labelText.getText().toString()) > 3){
				ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources().getString(R.string.release_label_count_less_than_4).toString());
			}else if(!DataUtils.match(labelText.getText().toString())){
				ToastUtil.showToast(QupaiReleaseLabelActivity.this, getResources().getString(R.string.release_label_num_less_than_1).toString());
			}else{
				Intent data = new Intent();
				data.putExtra("labeltag", labelText.getText().toString());
				// The raw input text is returned under "labeltag", including the '#' signs.
				setResult(GET_LABEL_TAG, data);
				finish();
			}
		}
	};
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int menuItemId = item.getItemId();
		switch(menuItemId){
		// The up arrow closes the screen without setting a result.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
