/*
 * Asks the user to confirm blocking or unblocking another user and, on confirmation, sends the
 * change through a SettingBlack loader. startChangeUserCover stores the caller's handler and token
 * client, then imageChooseItem shows a two-button dialog whose outcome is reported through
 * BlackCallbackHandler: onPositive before the request starts, onSaveFinish when it ends, or
 * onCancel.
 */
package com.duanqu.qupai.ui.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.SettingBlack;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class BlackListCover {

	private Context mFragment;
	private int isRemoveBlackList;
	private long uId;
	public final int REMOVE_BLACK_LIST=0;
	public final int ADD_BLACK_LIST =1;
	private BlackCallbackHandler handler;
	private TokenClient mTokenClient;
	private DataLoader mLoader;
	
	public void startChangeUserCover(Context praFragment,BlackCallbackHandler callbackHandler,TokenClient mTokenClient,long uId,int isRemoveBlackList) {
		this.mFragment = praFragment;
		this.handler = callbackHandler;
		//用户 是否解除黑名单
		this.isRemoveBlackList=isRemoveBlackList;
		this.mTokenClient = mTokenClient;
		this.uId=uId;
		imageChooseItem(mFragment,uId,isRemoveBlackList);
	}
	
	
	public void imageChooseItem(final Context mContext,final long uId,final int isRemoveBlackList) {
		int message = R.string.block_users_confirm_unblock_messge;
		// A flag of 0 (REMOVE_BLACK_LIST) selects the block confirmation text; any other value,
		// including 1, selects the unblock text.
		if(isRemoveBlackList==REMOVE_BLACK_LIST){
			message = R.string.block_users_confirm_block_messge;
		}else{
			message = R.string.block_users_confirm_unblock_messge;
		}
		MyDialogFragment dialog =MyDialogFragment.newInstance(-1,message , "",R.string.dialog_remove_positive,
				-1,R.string.dialog_remove_negative, null, true);
		dialog.setPositiveClick(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				handler.onPositive(isRemoveBlackList,uId);
				// The loader receives the user id first and then the flag, in that order, as its
				// argument list.
				List<Object> args = new ArrayList<Object>();
				args.add(uId);
				args.add(isRemoveBlackList);
				mLoader = new SettingBlack(mTokenClient);
				mLoader.init(new LoadListenner() {
					@Override
					public void onLoadError(int errorCode, Object obj,
							DataLoader.LoadType operation) {
						handler.onSaveFinish(false, isRemoveBlackList);
					}

					@Override
					public void onLoadEnd(Object result, int statecode,
							DataLoader.LoadType operation) {
						// Success is reported for any load that ends here; the status code is not
						// checked.
						handler.onSaveFinish(true, isRemoveBlackList);
					}
				}, null, args);
				mLoader.loadData(DataLoader.LoadType.RELOAD);
			}
		});
		dialog.setNegativeClick(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				handler.onCancel(isRemoveBlackList);
				arg0.dismiss();
			}
		});
		// The context must be a BaseActivity, otherwise this cast throws ClassCastException.
		dialog.show(((BaseActivity) mContext).getSupportFragmentManager(), null);
	}

	public static interface BlackCallbackHandler {
		void onSaveFinish(boolean success,int isRemoveBlackList);
		void onCancel(int isRemoveBlackList);  //取消
		void onPositive(int isRemoveBlackList,long uId);

	}

}
