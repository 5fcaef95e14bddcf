/*
 * Lets the user edit a message and share a content item to a social platform, then submits it
 * through ContentShareLoader. show() packs the arguments into a nested "bundle" extra. onCreate
 * binds the views, reads that bundle, fills the text with the memo plus @names, loads the preview
 * image, and titles the action bar by platform and button type. The submit menu item sends the
 * share, and success closes the screen. Error 20408 starts a Sina or Tencent binding flow: its
 * callbacks drive a progress dialog, and a successful bind sends the share again.
 */
package com.duanqu.qupai.ui.share;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindSubmit;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.ContentShareLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.preference.bind.BaseBind;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.preference.bind.TencentBindEntry;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity implements BaseBind {
	/**
	 * CONTENT_SHARE and INVITE_SHARE are button-type values, but INVITE_SHARE is also compared
	 * with openType in setContentData and is the default openType in getIntentData.
	 */
	public static final int CONTENT_SHARE = 0;
	
	public static final int INVITE_SHARE = 1;
	
	/**
	 * Platform codes are passed as openType to the share request and to bindOpenType; SINA has the
	 * same value, 1, as INVITE_SHARE.
	 */
	public static final int SINA = 1;
	
	public static final int TXWEIBO = 6;
	
	public static final int RENREN = 7;
	
	/**
	 * Limit used only by the remaining-characters counter; the text field itself is not capped
	 * here.
	 */
	private static final int MAX_CONTENT_SIZE = 140;
	
	private ActionBar mActionBar;

	public EditText edit_share_content;

	public ImageView share_img;

	private String mTitle;

	private TextView tv_share_count;
	
	private long cid;
	
	private int openType;
	
	private int type;
	
	private String shareImageUri;
	
	private String memo;
	
	private String[] share_content;
	
	/**
	 * Set when submit is pressed with no token manager, so that bindComplete sends the deferred
	 * share once binding finishes.
	 */
	private boolean isBind = false;

	private TokenClient tokenClient;
	
	private ContentShareLoader mContentShareLoader;
	
	private TencentBindEntry tencentBind;
	
	private SinaBindEntry sinaBind;
	
	public ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Preview images are cached in memory and on disk, scaled by integer sample size and decoded
     * as ARGB_8888.
     */
    public DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    
    /**
     * Created on first need by startShowDialog and then reused by the bind callbacks.
     */
    private ProgressDialog mBindDialog;
	
	/**
	 * @param context
	 * @param cid　内容id
	 * @param openType 分享类型
	 * @param type 分享按钮类型
	 * @param share_content @好友
	 */
	public static void show(Activity context, long cid, int openType, int type, String[] share_content, String memo, String shareImageUri) {
		// Every argument goes into an inner Bundle under the key "bundle", and getIntentData reads
		// from that same key, so the two must change together; note that type is stored as
		// "share_type".
		Intent intent=new Intent();
		intent.setClass(context, ShareActivity.class);
		Bundle bundle=new Bundle();
		bundle.putLong("cid", cid);
		bundle.putInt("openType", openType);
		bundle.putInt("share_type", type);
		bundle.putStringArray("share_content", share_content);
		bundle.putString("memo", memo);
		bundle.putString("shareImageUri", shareImageUri);
		intent.putExtra("bundle", bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the content view, which must happen before init looks views up with findViewById.
		FontUtil.applyFontByContentView(this, R.layout.activity_content_share);
		
		tokenClient=getTokenClient();
		
		// init runs before getIntentData because getShareContent writes into edit_share_content
		// and the preview loads into share_img; initActionBar runs before setContentData, which
		// uses mActionBar.
		init();
		
		getIntentData();
		
		initActionBar();
		
		setContentData();
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}
	
	private void getIntentData() {
		// Missing extras default to cid 0, openType INVITE_SHARE and type CONTENT_SHARE.
		cid=getIntent().getBundleExtra("bundle").getLong("cid", 0);
		openType=getIntent().getBundleExtra("bundle").getInt("openType",INVITE_SHARE);
		type=getIntent().getBundleExtra("bundle").getInt("share_type",CONTENT_SHARE);
		share_content=getIntent().getBundleExtra("bundle").getStringArray("share_content");
		memo=getIntent().getBundleExtra("bundle").getString("memo");
		// After trimming, an empty URI skips the image load below.
		shareImageUri=getIntent().getBundleExtra("bundle").getString("shareImageUri").toString().trim();
		getShareContent();
		if(!TextUtils.isEmpty(shareImageUri)){
			mImageLoader.displayImage(shareImageUri, share_img, mOptionsUserIcon);
		}
	}

	private void getShareContent() {
		// With a null name array, the field stays empty and the memo is not shown either.
		if(share_content!=null){
			StringBuilder sb=new StringBuilder();
			for(String name:share_content){
				sb.append(" @"+name);
			}
			// Example: memo "Hi" with names {"a","b"} gives "Hi @a @b"; the caret is then moved to
			// the end of the text.
			edit_share_content.setText(memo+sb.toString());
			edit_share_content.setSelection(edit_share_content.getText().length());
		}
	}
	
	private void init() {
		share_img = (ImageView) findViewById(R.id.share_img);
		edit_share_content = (EditText) findViewById(R.id.edit_share_content);
		
		tv_share_count=(TextView) findViewById(R.id.tv_share_count);

		// Attached before getShareContent fills the field, so the prefilled text already updates
		// the counter.
		edit_share_content.addTextChangedListener(textWatcher);
	}
	
	private TextWatcher textWatcher=new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Caches the full current text in mTitle, which getLeftTextNum measures.
			mTitle = edit_share_content.getText().toString();
			tv_share_count.setText("还可以输入:" + getLeftTextNum() + "个字");
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	private int getLeftTextNum() {
		// Example: "Hi @a @b" is 8 characters, leaving 132; past 140 characters the result is
		// negative and is only displayed.
		return MAX_CONTENT_SIZE - mTitle.length();
	}
	
	private void setContentData() {
		// openType 1 picks the Sina titles, and TXWEIBO and RENREN pick their own; within each
		// platform, type chooses the share_ or the status_ string, and any other value leaves the
		// title unchanged.
		if(openType==INVITE_SHARE){
			if(type==INVITE_SHARE){
				mActionBar.setTitle(getResources().getString(R.string.share_sina));
			}else if(type==CONTENT_SHARE){
				mActionBar.setTitle(getResources().getString(R.string.status_sina));
			}
		}else if(openType==TXWEIBO){
			if(type==INVITE_SHARE){
				mActionBar.setTitle(getResources().getString(R.string.share_txweibo));
			}else if(type==CONTENT_SHARE){
				mActionBar.setTitle(getResources().getString(R.string.status_txweibo));
			}
		}else if(openType==RENREN){
			if(type==INVITE_SHARE){
				mActionBar.setTitle(getResources().getString(R.string.share_renren));
			}else if(type==CONTENT_SHARE){
				mActionBar.setTitle(getResources().getString(R.string.status_renren));
			}
		}
	}


	@Override
	protected void onPause() {
		// Umeng session tracking is paused and resumed alongside the activity lifecycle.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result=true;
		
		if(id==R.id.action_share_submit){
			// With a token manager the share is sent at once; otherwise only isBind is set, and
			// bindComplete sends it later. In both cases the item still falls through to super.
			if(tokenClient.getTokenManager()!=null){
				shareConment(cid, openType, edit_share_content.getText().toString().trim(), type);
			}else{
				isBind=true;
			}
		}else if (id == android.R.id.home) {
			// Home returns true right away without calling super.
			finishActivity();

			return result;
		}
		result = super.onOptionsItemSelected(item);
		
		return result;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_upload_submit, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void finishActivity(){
		finish();
		// Replaces the default exit animation with a fade.
		overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
	}
	/**
	 * 分享接口实现方法
	 * @param cid 内容任务id
	 * @param openType 分享平台，6:腾讯微博分享；1：新浪分享；7：人人分享
	 * @param action 分享的内容
	 * @param type 分享按钮类型
	 */
	private void shareConment(long cid,int openType,String action,int type){
		// A new loader is built for each submit, with arguments in the order cid, openType,
		// trimmed text, type.
		mContentShareLoader=new ContentShareLoader(tokenClient);
		List<Object> args=new ArrayList<Object>();
		args.add(cid);
		args.add(openType);
		args.add(action);
		args.add(type);
		mContentShareLoader.init(new LoadListenner() {
			
			@Override
			public void onLoadError(int errorCode, Object extra, DataLoader.LoadType operation) {
				// Code 20408 shows share_error and starts binding for the same platform; 30001
				// shows share_change; every other code shows share_tips.
				if (errorCode == 20408){
					ToastUtil.showToast(ShareActivity.this,getResources().getString(R.string.share_error));
					bindOpenType(openType);
				} else if(errorCode == 30001){
					ToastUtil.showToast(ShareActivity.this,getResources().getString(R.string.share_change));
				} else {
					ToastUtil.showToast(ShareActivity.this,getResources().getString(R.string.share_tips));
				}
			}
			
			@Override
			public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
				// On success, logs the "sum_Share" event, closes the screen, then shows the
				// success toast.
				MobclickAgent.onEvent(ShareActivity.this,"sum_Share");
				finishActivity();
				ToastUtil.showToast(ShareActivity.this,getResources().getString(R.string.share_success));
			}
		}, null, args);
		mContentShareLoader.loadData(DataLoader.LoadType.RELOAD);
	}

	@Override
	public void bindComplete() {
		super.bindComplete();
		
		// Clearing the flag before resending means a deferred share is sent only once.
		if(isBind){
			isBind=false;
			shareConment(cid, openType, edit_share_content.getText().toString().trim(), type);
		}
	}
	
	private void bindOpenType(int requestType) {
		// Only SINA and TXWEIBO start a bind; other platforms get just the error toast. Sina uses
		// a new entry, while Tencent uses the instance from getInstance; both report back to this
		// activity.
		if(requestType==SINA){
			sinaBind=new SinaBindEntry();
			sinaBind.setBindSuccess(this);
			sinaBind.onCreate(this, tokenClient);
		}else if(requestType==TXWEIBO){
			tencentBind=TencentBindEntry.getInstance();
			tencentBind.setBindSuccess(this);
			tencentBind.onCreate(this, tokenClient);
		}
	}

	@Override
	public void bindSuccess(BindSubmit bindSubmit) {
		
	}

	@Override
	public void bindSuccess(int plat) {
		// Dismisses the dialog, creating one first if bindStart never did, then resends the share
		// with the current text.
		if (mBindDialog != null) {
			mBindDialog.dismiss();
		} else {
			startShowDialog();
			mBindDialog.dismiss();
		}
		
		shareConment(cid, openType, edit_share_content.getText().toString().trim(), type);
	}

	@Override
	public void bindFailed() {
		// Failure only dismisses the dialog; the share is not retried.
		if (mBindDialog != null) {
			mBindDialog.dismiss();
		} else {
			startShowDialog();
			mBindDialog.dismiss();
		}
	}

	@Override
	public void bindStart() {
		// Shows the binding dialog, building it on first use.
		if (mBindDialog != null) {
			mBindDialog.show();
		} else {
			startShowDialog();
			mBindDialog.show();
		}
	}

	
	private ProgressDialog startShowDialog(){
		// Each call builds a fresh dialog with the is_binding message that cannot be dismissed by
		// touching outside, and replaces any earlier one in mBindDialog.
		mBindDialog = new ProgressDialog(this);
		mBindDialog.setMessage(getResources().getText(R.string.is_binding));
		mBindDialog.setCanceledOnTouchOutside(false);
		return mBindDialog;
	}
	
}
