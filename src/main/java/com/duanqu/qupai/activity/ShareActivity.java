/*
 * Shows a share/invite screen whose kind comes from the "share_type" extra. For "0" or "1" it adds
 * a ShareFragment with requesttype 0 or 1 plus the code and share_content extras, and titles the
 * bar to match. The share menu action posts the fragment's edited text to /content/share with
 * openType 1 or 2. The server reply is handled asynchronously; on success a toast shows and the
 * screen closes.
 */
package com.duanqu.qupai.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.R;
import com.duanqu.qupai.fragment.ShareFragment;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class ShareActivity extends BaseActivity{

	/**
	 * Names from the "share_content" extra, also joined into name by setContentData.
	 */
	private String[] share_content;
	private String name;
	private String share_type = "";
	private String code = "";
	
	private ActionBar mActionBar;
	/**
	 * Compared as text against the share_type extra, so "0" selects SINA and "1" selects TXWEIBO.
	 */
	public  static final int SINA = 0;
	public  static final int TXWEIBO = 1;
	private ShareFragment   mShareFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_content);
	    initActionBar();
	    setContentData();
	}
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
	}
	private void setContentData(){
		// toString is called on the share_type and code extras, so both must be present.
		share_type = getIntent().getStringExtra("share_type").toString();
		share_content = getIntent().getExtras().getStringArray("share_content");
		code = getIntent().getStringExtra("code").toString();
		if(share_type.toString()!=null){
			if(share_type.equals(String.valueOf(SINA))){
				mActionBar.setTitle(getResources().getString(R.string.invite_sina_friends));
				FragmentManager fragmentManager=getSupportFragmentManager();
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				Bundle bundle=new Bundle();
				bundle.putInt("requesttype",0);
				bundle.putString("code",code);
				bundle.putStringArray("share_content",share_content);
				mShareFragment = new ShareFragment();
				mShareFragment.setArguments(bundle);
				transaction.add(R.id.share_container,mShareFragment );
				transaction.commit();
			}else if (share_type.equals(String.valueOf(TXWEIBO))) {
				mActionBar.setTitle(getResources().getString(R.string.invite_tx_friends));
				FragmentManager fragmentManager=getSupportFragmentManager();
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				Bundle bundle=new Bundle();
				bundle.putInt("requesttype", 1);
				bundle.putString("code",code);
				bundle.putStringArray("share_content",share_content);
				mShareFragment = new ShareFragment();
				mShareFragment.setArguments(bundle);
				transaction.add(R.id.share_container,mShareFragment );
				transaction.commit();
			}
		}
		// Joins each entry as "@entry ": {"a","b"} gives "@a @b ".
		if (share_content!=null) {
			List<String>list = Arrays.asList(share_content);
			String str="";
			for (int i = 0; i < list.size(); i++) {
				str=str+"@"+list.get(i).toString()+" ";
		}
			name = str;
		  }
	}
	
	@Override
	protected void onPause() {
		// Analytics are paused before super.onPause runs.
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
		 	boolean isHandled;
		 	int id = item.getItemId();
		 	// The share action sends the trimmed fragment text with openType 1 for SINA and 2 for
		 	// TXWEIBO. Other share types send nothing. Either way, control falls through to super.
		 	if (id==R.id.menu_item_action_share_friend) {
		 		ShareFragment shareFragment =(ShareFragment) getSupportFragmentManager().
		 				 findFragmentById(R.id.share_container);
		 		  if(share_type.equals(String.valueOf(SINA))){
					    new ShareToWeb().sendReqData(shareFragment.edit_share_content.
								    	  getText().toString().trim(),1);

				  }else if(share_type.equals(String.valueOf(TXWEIBO))){
					    new ShareToWeb().sendReqData(shareFragment.edit_share_content.
									  getText().toString().trim(),2);
					  
				  }
			}else if(id == android.R.id.home){
					finishActivity();
					isHandled = true;
					return isHandled;
			}
				isHandled = super.onOptionsItemSelected(item);
		     return isHandled;
		    }
		
		  public class ShareToWeb{
		    private static final String apiName = "/content/share";

		    /**
		     * Returns 0 at once, and the outcome is handled asynchronously. On code 200 the
		     * server's message is shown and the activity closes; any other code, or a body that is
		     * not JSON, shows a fixed failure toast and stays open.
		     */
		    public int sendReqData(String Name,int openType) {
		    	// Every value is sent as a string; type is fixed at "1".
		    	RequestParams params = new RequestParams();
		    	params.put("memo", ""+Name);
		    	params.toString();
		    	params.put("openType", ""+openType);
		    	params.toString();
		    	params.put("type", "1");
	    	    MicroChannelHttpClient.post(apiName, params, new AsyncHttpResponseHandler(){
		    		@Override
		    		public void onSuccess(String response) {
		    			JSONObject localjsonObject = null;
		    			try {
		    				localjsonObject =JSONObject.parseObject(response);
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    			// Success needs both a parsed body and a code of 200; the server's own
		    			// message is shown.
		    			if (localjsonObject != null && localjsonObject.getInteger("code")==200)
		    			{
		    				ToastUtil.showToast(getApplicationContext(), localjsonObject.getString("message"));
		    		        ShareActivity.this.finish();
		    			}else {
		    				ToastUtil.showToast(getApplicationContext(), "分享失败.");
		    			}
		    				
		    			super.onSuccess(response);
		    		}
		    	});
		        
		    	return 0;
		    }
		  }
	 /**
	  * overridePendingTransition right after finish sets the exit animation for this close.
	  */
	 private void finishActivity() {
		finish();
		overridePendingTransition(R.anim.anim_activity_left_in,
					R.anim.anim_activity_right_out);
		}
	 
	     public boolean onCreateOptionsMenu(Menu menu) {
	    	getMenuInflater().inflate(R.menu.actionbar_share_friends, menu);
	    	return super.onCreateOptionsMenu(menu);
	      }
}
