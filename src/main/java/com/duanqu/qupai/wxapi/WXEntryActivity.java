/*
 * Receives WeChat SDK callbacks for this app: share results and incoming message requests.
 * onCreate hands the launch intent to WeChatEntity with this activity as the event handler. A
 * share response shows one toast and may unlock an asset kind based on the transaction prefix; the
 * activity then finishes. An incoming ShowMessageFromWX request waits in showreq until
 * bindComplete opens a profile screen. Returning from that screen relaunches the welcome screen.
 */
package com.duanqu.qupai.wxapi;

import com.duanqu.qupai.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.assetstore.AssetStoreComponent;
import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.login.QupaiWelcomeActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.umeng.analytics.MobclickAgent;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private String TAG = "WXEntryActivity";
	
	/**
	 * Application context, kept so onActivityResult can still start the welcome screen after this
	 * activity has called finish().
	 */
	private Context mContext;
	
	private DataProvider2 _AssetRepo;
	
	/**
	 * Set only by onReq. It stays null for share responses, so bindComplete opens a profile only
	 * for a pending message request.
	 */
	private ShowMessageFromWX.Req showreq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		_AssetRepo = AssetStoreComponent.get(this).getRepository();
		WeChatEntity.initInstance(this).handleIntent(getIntent(), this);
	}

	@Override
	public void bindComplete() {
		super.bindComplete();
		Log.d(TAG, "bindComplete");
		if (showreq != null) {
			goToGetMsg(showreq);
		}
	}

	@Override
	public void bindTokenFailed() {
		super.bindTokenFailed();
		Log.d(TAG, "bindTokenFailed");
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "onReq" +  req.getType());
		if (req instanceof ShowMessageFromWX.Req) {
			showreq = (ShowMessageFromWX.Req) req;
		}
		Bundle b = new Bundle();  
        req.toBundle(b);  
        

        // Reads the request id from the serialized request; the literal text "null" is shown when
        // the key is absent.
        String string = b.getString("id", "null");  
        
        ToastUtil.showToast(getApplicationContext(), "id : " + string);
	}
	
	private void goToGetMsg(ShowMessageFromWX.Req req) {    
        
        WXMediaMessage wxMsg = req.message;    
        // Assumes the media object is an app-extend object whose extInfo holds a decimal user id;
        // Long.parseLong throws NumberFormatException otherwise.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;    
        
        Log.d("req", "" + Long.parseLong(obj.extInfo));
        
        Intent intent = new Intent();
        intent.setClass(this, ProfileActivity.class);
        Bundle xBundle = new Bundle();
        xBundle.putLong("uid",  Long.parseLong(obj.extInfo));
        intent.putExtras(xBundle);
        intent.putExtra("NOTIFY_HOME", false);
       
        // Request code 200 routes the profile screen's return to onActivityResult, which ends this
        // activity.
        startActivityForResult(intent, 200);
    }  

	@Override
	public void onResp(BaseResp resp) {
		
		// Every branch shows exactly one toast and then reaches finish() below, so this activity
		// never stays open after a share response.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// diyCategory and font transactions are the unlock shares, so a denial for them gets
			// the unlock-specific message.
			if(!TextUtils.isEmpty(resp.transaction) && 
					(resp.transaction.startsWith("diyCategory") || resp.transaction.startsWith("font"))) {
				ToastUtil
						.showToast(
								getApplicationContext(),
								getResources()
										.getString(
												R.string.wechat_share_unlock_denied));
			} else {
				ToastUtil
						.showToast(
								getApplicationContext(),
								getResources()
										.getString(
												R.string.wechat_share_denied));
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			ToastUtil
					.showToast(
							getApplicationContext(),
							getResources()
									.getString(
											R.string.wechat_share_cancelled));
			break;
		case BaseResp.ErrCode.ERR_OK:
			Log.d("onResp", "" + resp.transaction);
			
			Log.d("LOCK", "share paster weixin onresponse : " + resp.transaction);
			
			MobclickAgent.onEvent(this, "sum_Share");
			if (!TextUtils.isEmpty(resp.transaction)) {
				// An "mv" transaction unlocks the whole MV kind with a null id; it matches neither
				// branch below, so the plain success toast follows.
				if(resp.transaction.startsWith("mv")) {
					_AssetRepo.unlockKind(AssetRepository.Kind.MV, null);
				}
				//分享materialId
				if(resp.transaction.startsWith("diyCategory")) {
					// Transaction format is prefix:id. For example, "diyCategory:17" splits into
					// two parts and unlocks DIY id "17", while "diyCategory:1:2" splits into
					// three, unlocks nothing, yet still shows the unlocked toast.
					String[] property = resp.transaction.split(":");
					if(property.length == 2) {
						_AssetRepo.unlockKind(AssetRepository.Kind.DIY, property[1]);
					}
					
					ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.wechat_share_unlocked));
				} else if(resp.transaction.startsWith("font")) {
					String[] property = resp.transaction.split(":");
					if(property.length == 2) {
						_AssetRepo.unlockKind(AssetRepository.Kind.FONT, property[1]);
					}
					ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.wechat_share_unlocked));
				} else {
					ToastUtil
					.showToast(
							getApplicationContext(),
							getResources()
									.getString(
											R.string.wechat_share_success));
					
				}
			} else {
				ToastUtil
						.showToast(
								getApplicationContext(),
								getResources()
										.getString(
												R.string.wechat_share_success));
			}
			break;
		default:
			ToastUtil
					.showToast(
							getApplicationContext(),
							getResources()
									.getString(
											R.string.wechat_share_failed));
			break;
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
		Intent intent = new Intent("android.intent.action.MAIN");
		// mContext is an application context, so FLAG_ACTIVITY_NEW_TASK is required to start an
		// activity from it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(mContext, QupaiWelcomeActivity.class);
		intent.addCategory("android.intent.category.LAUNCHER");
		startActivity(intent);
	}

}
