/*
 * Shows a tag chooser where the user picks interest tags. When the token manager becomes
 * available, it loads the available tags from the server and marks the user's saved tags as
 * selected; on an error or a non-array reply it uses a default array. The top button skips when no
 * tags are selected, or else saves the selection locally and then on the server, finishing after
 * either server response. Back press and every finish path set RESULT_OK. Listed device models get
 * a full-screen window, and others get a translucent status bar with a taller title.
 */
package com.duanqu.qupai.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.RESTClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity.OnTokenManagerAvailable;
import com.duanqu.qupai.ui.login.NewTagChooserControl.selectTagCount;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FontUtil;

public class NewTagChooserActivity extends BaseActivity implements OnTokenManagerAvailable{
		
	private RESTClient 				_Client;
	/**
	 * Wraps the tag view and reports selection count changes through selectTagCountCallBack.
	 */
	private NewTagChooserControl 	_NewTagChooser;
	private TextView 				_CancelTxt;
	private FrameLayout 			_TitleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		registerOnTokenManagerAvailable(this);
		//隐藏虚拟按键代码
		if(isFullScreen()){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		FontUtil.applyFontByContentView(this, R.layout.activity_newinterest_interest);
		// 取消按钮
		_CancelTxt = (TextView)findViewById(R.id.uxa_nati_cancel);
		_CancelTxt.setOnClickListener(cancelClickListener);
		
		View tag_chooser_view = findViewById(R.id.view_nati_interests);
		_NewTagChooser = new NewTagChooserControl(tag_chooser_view);
		_NewTagChooser.setCallBack(selectTagCountCallBack);
		
		_TitleLayout = (FrameLayout)findViewById(R.id.uxa_nati_title_layout);
		
		_Client = new RESTClient(getTokenClient());
		
		// When the extra is false the button always reads done, because getTagCount never changes
		// it.
		if(!isButtonCanCancel()){
			_CancelTxt.setText(getResources().getString(R.string.tag_chooser_done));
		}
		//沉浸状态栏
		if(!isFullScreen()){
			setSystemBar();
		}
	}
	
	private boolean isButtonCanCancel(){
		// Defaults to true when the extra is absent.
		return getIntent().getBooleanExtra("is_button_can_cancel", true);
	}
	
	//沉浸状态栏
		@SuppressLint("NewApi")
		private void setSystemBar(){
			getActionBar().hide();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				getWindow()
						.addFlags(
								WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// 16dp is added to both the title height and its top margin, so the title clears
				// the translucent status bar.
				int topPadding = DataUtils.dip2px(this, 16f);
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)_TitleLayout.getLayoutParams();
				lp.height += topPadding;
				lp.topMargin += topPadding;
				_TitleLayout.setLayoutParams(lp);
			}
		}
	
	private void updateTagList(String[] list){
		_NewTagChooser.setData(list);
		// The user's stored tags from the token client become the initial selection.
		String[] selection = getTokenClient().getUserTagList();
		
		_NewTagChooser.setSelection(selection);
	}
	
	private void updateWithDefaultTagList(){
		String[] defList = getResources().getStringArray(R.array.default_interest_list);
		updateTagList(defList);
	}
	
	@Override
	public void onTokenManagerAvailable() {
		// The tag request is skipped when the chooser already reports that it is enabled.
		if(!_NewTagChooser.isEnabled()){
			LoadListenner listener = new LoadListenner(){
				@Override
				public void onLoadError(int errorcode, Object errorbody, LoadType operation) {
					updateWithDefaultTagList();
				}
				@Override
				public void onLoadEnd(Object data, int statecode, LoadType operation) {
					// A reply that is not a String array is handled the same way as an error.
					if(data instanceof String[]){
						updateTagList((String[])data);
					}else{
						updateWithDefaultTagList();
					}
				}
			};
			
			_Client.getAvailableTagList(listener);
		}
	}
	
	private void commitSelection(){
		final Context c = this.getApplicationContext();
		
		final String[] selection = _NewTagChooser.getSelection();
		
		// Localize change
		getTokenClient().setUserTagList(selection);
		
		// Async change
		final LoadListenner listener = new LoadListenner() {
			@Override
			public void onLoadError(int errorcode, Object errorbody, LoadType operation) {
				// Uses the application context captured above, because the activity finishes right
				// after the toast.
				String message = c.getString(R.string.uxa_nati_server_error);
				Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
				
				setResultAndFinish();
			}
			@Override
			public void onLoadEnd(Object data, int statecode, LoadType operation) {
				setResultAndFinish();
			}
		};
		_Client.setUserTagList(selection, listener);
	}
	
	private OnClickListener cancelClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks are ignored while the chooser is not enabled.
			if(_NewTagChooser.isEnabled()){
				// The button's current text, set by getTagCount, decides between skipping and
				// committing.
				if(_CancelTxt.getText().equals(getResources().getString(R.string.uxa_nati_skip))){
					UmengTrackingAgent.getInstance(NewTagChooserActivity.this).sendEvent("info_tag_skip");
					setResult(RESULT_OK);
					finish();
				}else{
					UmengTrackingAgent.getInstance(NewTagChooserActivity.this).sendEvent("info_tag_done");
					commitSelection();
				}
			}
		}
	};
	
	private selectTagCount selectTagCountCallBack = new selectTagCount() {
		
		@Override
		public void getTagCount(int count) {
			if(isButtonCanCancel()){
				// For example, a count of 0 shows skip and a count of 3 shows done, but only when
				// cancelling is allowed.
				if(count == 0){
					_CancelTxt.setText(getResources().getString(R.string.uxa_nati_skip));
				}else{
					_CancelTxt.setText(getResources().getString(R.string.tag_chooser_done));
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// The result is set before super handles the back press, so the caller still receives
		// RESULT_OK.
		setResultAndFinish();
		super.onBackPressed();
	}
	
	private void setResultAndFinish(){
		setResult(RESULT_OK);
		finish();
	}
	
	private boolean isFullScreen(){
		boolean res = false;
		// Only these exact model strings turn on full-screen mode.
		if(android.os.Build.MODEL.equals("M351")
				||android.os.Build.MODEL.equals("M353")
				||android.os.Build.MODEL.equals("M356")
				||android.os.Build.MODEL.equals("MX4")
				||android.os.Build.MODEL.equals("M460")
				||android.os.Build.MODEL.equals("M460A")
				||android.os.Build.MODEL.equals("M461")
				|| android.os.Build.MODEL.equals("M462")
				|| android.os.Build.MODEL.equals("M462U")){
			res = true;
		}
		return res;
	}
}
