/*
 * Builds the grid of actions for a video's bottom dialog and carries out the action the user taps.
 * The constructor first reads the user's bound accounts into four flags. It then fills mList with
 * GridItems, where retCode identifies each action and the icon shows whether the action is
 * available. onClick later switches on that same retCode and the same flags. Sharing to a bound
 * account and reporting both go through server posts in the inner classes, and their responses end
 * in reportMessageCallBack, which shows a toast and asks the BottomOpHelper to resume playback.
 * mContext must be an Activity for the share actions and a FragmentActivity for the save and
 * report dialogs.
 */
package com.duanqu.qupai.fragment.channel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.AtFriendsActivity;
import com.duanqu.qupai.activity.RenRenBindEntryActivity;
import com.duanqu.qupai.activity.SinaBindEntryActivity;
import com.duanqu.qupai.activity.TencentBindEntryActivity;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.GridItem;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.fragment.MyDialogFragment;
import com.duanqu.qupai.fragment.TimelineBottomOpFragment;
import com.duanqu.qupai.share.LWUtils;
import com.duanqu.qupai.share.QzoneUtils;
import com.duanqu.qupai.share.ShareLauncherFactory;
import com.duanqu.qupai.share.WeChatEntity;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

public class BottomOp implements TimelineBottomOpFragment.BottomDialogFragmentHelper {
	/**
	 * These values of operation select the mode. With any other value, the constructor adds no
	 * items and onClick returns false.
	 */
	public static final int SHARE = 5;
	public static final int MORE = 6;
	private String mVideoUrl;
	private String mShareUrl;
	private String mThumbnail;
	private Context mContext;
	private int operation;
	private long mCid;
	private int position;
	private BottomOpHelper mBottomOpHelper;
	private int isPrivate;
	private int upload;
	private long uid;
	private String description;
	private float playtime;
	private String nickName;

	/**
	 * Only getBindTypeList sets these flags, and it never resets them to false. They decide both
	 * the share icons and whether a share tap posts to the server or opens a bind screen.
	 */
	private boolean isTencentBind = false;
	private boolean isTenCentWeiboBind = false;
	private boolean isSinaWeiboBind = false;
	private boolean isRenrenBind = false;

	public BottomOp(String videoUrl, String shareUrl, String thumbnail,
			int operation, long cid, int actiontype, int position, int upload,
			Context ctx, BottomOpHelper bottomOpHelper, int isprivate,
			long uid, String desc, float time, String nickName) {
		this.mThumbnail = thumbnail;
		this.mVideoUrl = videoUrl;
		this.mShareUrl = shareUrl;
		this.mBottomOpHelper = bottomOpHelper;
		this.mContext = ctx;
		this.operation = operation;
		this.mCid = cid;
		this.position = position;
		this.isPrivate = isprivate;
		this.uid = uid;
		this.description = desc;
		this.playtime = time;
		this.nickName = nickName;
		this.upload = upload;

		// mBindList, mUserForm and mList are field initializers, which Java runs before this
		// constructor body, so they are already set here. The flags must be filled before the
		// SHARE icons are chosen below.
		getBindTypeList();

		// Share mode uses retCodes 1 to 6 in grid order. Each entry gets its selector drawable
		// when the app is installed (the first two) or the account is bound (the last four), and a
		// fixed drawable otherwise. The item is added either way, so onClick still receives its
		// code.
		if (this.operation == SHARE) {

			GridItem gridLaiW = new GridItem();
			gridLaiW.name = R.string.laiwangaction;
			if (LWUtils.isLwInstall(mContext)) {
				gridLaiW.resId = R.drawable.laiwang_share_selector;

			} else {
				gridLaiW.resId = R.drawable.share_laiw_b;

			}
			gridLaiW.retCode = 1;
			mList.add(gridLaiW);

			GridItem gridFriends = new GridItem();
			gridFriends.name = R.string.frendscircle;
			if (WeChatEntity.isWxInstall(mContext)) {
				gridFriends.resId = R.drawable.friends_share_selector;
			} else {
				gridFriends.resId = R.drawable.share_wxgroup_b;

			}
			gridFriends.retCode = 2;
			mList.add(gridFriends);

			GridItem gridQQZone = new GridItem();
			gridQQZone.name = R.string.qqQzone;
			if (isTencentBind) {
				gridQQZone.resId = R.drawable.qqzone_share_selector;
			} else {
				gridQQZone.resId = R.drawable.share_qz_b;

			}
			gridQQZone.retCode = 3;
			mList.add(gridQQZone);

			GridItem gridSina = new GridItem();
			gridSina.name = R.string.setting_bind_sina;
			if (isSinaWeiboBind) {
				gridSina.resId = R.drawable.sinaweibo_share_selector;
			} else {
				gridSina.resId = R.drawable.share_sina_b;

			}
			gridSina.retCode = 4;
			mList.add(gridSina);

			GridItem gridTenCent = new GridItem();
			gridTenCent.name = R.string.tencentmicro;
			if (isTenCentWeiboBind) {
				gridTenCent.resId = R.drawable.qqweibo_share_selector;
			} else {
				gridTenCent.resId = R.drawable.share_txweibo_b;

			}
			gridTenCent.retCode = 5;
			mList.add(gridTenCent);

			GridItem gridRenRen = new GridItem();
			gridRenRen.name = R.string.renren;
			if (isRenrenBind) {
				gridRenRen.resId = R.drawable.rr_share_selector;
			} else {
				gridRenRen.resId = R.drawable.share_rr_b;

			}
			gridRenRen.retCode = 6;
			mList.add(gridRenRen);
		} else if (operation == MORE) {
			GridItem gridFriends = new GridItem();
			gridFriends.name = R.string.friends;
			// The fixed drawable is used when the video is private or upload is 3, -1 or 1. For
			// example, isPrivate 0 with upload 2 gets the selector. onClick allows these four
			// actions only when isPrivate is not 1 and upload is 2 or 0.
			if (isPrivate == 1 || upload == 3 || upload == -1 || upload == 1) {
				gridFriends.resId = R.drawable.more_friends_b;
			} else {
				gridFriends.resId = R.drawable.more_friend_selector;
			}
			gridFriends.retCode = 1;
			mList.add(gridFriends);
			GridItem gridlsLaiWFriends = new GridItem();
			gridlsLaiWFriends.name = R.string.laiwangfriends;
			if (isPrivate == 1 || upload == 3 || upload == -1 || upload == 1) {
				gridlsLaiWFriends.resId = R.drawable.more_laiwfriends_b;
			} else {
				gridlsLaiWFriends.resId = R.drawable.more_laiwang_selector;
			}
			gridlsLaiWFriends.retCode = 2;
			mList.add(gridlsLaiWFriends);

			GridItem gridWxFriends = new GridItem();
			gridWxFriends.name = R.string.weixinfriends;
			if (isPrivate == 1 || upload == 3 || upload == -1 || upload == 1) {
				gridWxFriends.resId = R.drawable.more_wxfriends_b;
			} else {
				gridWxFriends.resId = R.drawable.more_weixin_selector;
			}
			gridWxFriends.retCode = 3;
			mList.add(gridWxFriends);

			GridItem gridSvatoLocal = new GridItem();
			gridSvatoLocal.name = R.string.savetolocal;
			if (isPrivate == 1 || upload == 3 || upload == -1 || upload == 1) {
				gridSvatoLocal.resId = R.drawable.more_conserve_b;
			} else {
				gridSvatoLocal.resId = R.drawable.more_svatolocal_selector;
			}
			gridSvatoLocal.retCode = 4;
			mList.add(gridSvatoLocal);

			GridItem gridReport = new GridItem();
			// The fifth item depends on ownership: the owner gets delete with retCode 7, and
			// anyone else gets report with retCode 5, so retCode 6 never occurs in this mode. The
			// report icon checks only upload, not isPrivate.
			if (mUserForm.getUid() == this.uid) {
				gridReport.name = R.string.delete;
				gridReport.resId = R.drawable.more_delete_selector;
				gridReport.retCode = 7;
			} else {

				if (upload == 3 || upload == -1 || upload == 1) {
					gridReport.resId = R.drawable.more_report_a;
				} else {
					gridReport.resId = R.drawable.more_report_selector;
				}
				gridReport.name = R.string.report;
				gridReport.retCode = 5;
			}

			mList.add(gridReport);

		}

	}

	/**
	 * Asks the server to share the content identified by cid to the account type openType. onClick
	 * passes 1, 6 or 7, matching the bind types read in getBindTypeList. sendReqData returns 0 at
	 * once, and the outcome arrives later through the handler.
	 */
	public class ShareToWeb {
		private static final String apiName = "/content/share";

		public int sendReqData(long cid, int openType) {
			RequestParams params = new RequestParams();
			params.put("cid", "" + cid);
			params.put("openType", "" + openType);

			MicroChannelHttpClient.post(apiName, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {

							// A non-null result from CommonDefine.checkResponse counts as success.
							// Success records the sum_Share analytics event and reports code 2
							// with the share_success text; failure reports code -2.
							boolean isok = false;
							try {
								isok = CommonDefine.checkResponse(content) == null ? false
										: true;
							} catch (JSONException e) {
								isok = false;
								reportMessageCallBack(-2,
										mContext.getString(R.string.slow_network));
								e.printStackTrace();
							}
							if (isok) {
								MobclickAgent.onEvent(mContext,
										"sum_Share");
								reportMessageCallBack(2,
										mContext.getString(R.string.share_success));
							} else {
								// On failure, the server's "data" field is shown as the message; a
								// body that is not JSON shows the slow-network message instead.
								String errorinfo = mContext.getString(R.string.slow_network);
								try {
									errorinfo = JSONObject
											.parseObject(content).getString(
													"data");
								} catch (Exception e) {
									e.printStackTrace();
								}
								reportMessageCallBack(-2, errorinfo);
							}

							super.onSuccess(content);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								String content) {
							// A transport failure carries no server message, so the slow-network
							// text is shown.
							reportMessageCallBack(-2,
									mContext.getString(R.string.slow_network));
							super.onFailure(statusCode, headers, throwable,
									content);
						}

					});

			return 0;
		}
	}

	/**
	 * Follows the same request pattern as ShareToWeb but posts only cid to the report endpoint.
	 * Every outcome ends in code 1 or -1, which reportMessageCallBack turns into fixed report
	 * toasts, so the "error" text itself is never displayed.
	 */
	public class ReportMessage {
		private static final String apiName = "/content/report";

		public int sendReqData(long cid) {
			RequestParams params = new RequestParams();
			params.put("cid", "" + cid);

			MicroChannelHttpClient.post(apiName, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {

							boolean isok = false;
							try {
								isok = CommonDefine.checkResponse(content) == null ? false
										: true;
							} catch (JSONException e) {
								isok = false;
								reportMessageCallBack(-1, "error");
								e.printStackTrace();
							}

							if (isok) {
								reportMessageCallBack(1, "");
							} else {
								reportMessageCallBack(-1, "error");
							}
							super.onSuccess(content);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								String content) {
							reportMessageCallBack(-1, "error");
							super.onFailure(statusCode, headers, throwable,
									content);
						}

					});

			return 0;
		}
	}

	public ImageLoader mImageLoader = ImageLoader.getInstance();
	public UserForm mUserForm = UserContext.getInstance().getUserForm();
	public List<BindForm> mBindList = UserContext.getInstance().getBindList();
	public ArrayList<GridItem> mList = new ArrayList<GridItem>();

	/**
	 * Maps each bound account's open type to the flags: 1 sets isSinaWeiboBind, 2 sets both
	 * isTencentBind and isTenCentWeiboBind, 6 sets only isTenCentWeiboBind, and 7 sets
	 * isRenrenBind. Other types and duplicates change nothing, and an empty list leaves all four
	 * flags false.
	 */
	private void getBindTypeList() {
		for (BindForm bind : mBindList) {
			if (bind.getOpenType() == 1) {
				isSinaWeiboBind = true;
			} else if (bind.getOpenType() == 2) {
				isTencentBind = true;
				isTenCentWeiboBind = true;
			} else if (bind.getOpenType() == 6) {
				isTenCentWeiboBind = true;
			} else if (bind.getOpenType() == 7) {
				isRenrenBind = true;
			}
		}
	}

	/**
	 * Codes 1 and -1 show fixed report strings, codes 2 and -2 show the caller's info text, and
	 * any other code shows nothing. Playback is resumed in every case, including after a failure.
	 */
	private void reportMessageCallBack(int code, String info) {
		if (code == 1) {
			ToastUtil.showToast(mContext, R.string.report_success);
		} else if (code == 2) {
			ToastUtil.showToast(mContext, info);
		} else if (code == -1) {
			ToastUtil.showToast(mContext, R.string.report_filed);
		} else if (code == -2) {
			ToastUtil.showToast(mContext, info);
		}
		mBottomOpHelper.rePlay();
	}

	@Override
	public boolean onClick(int retcode) {
		boolean bRetcode = false;
		if (operation == SHARE) {

			switch (retcode) {
			case 1:
				// The install check is repeated at tap time, so the result reflects the current
				// state rather than the state when the grid was built.
				if (LWUtils.isLwInstall(mContext)) {
					MobclickAgent
							.onEvent(mContext, "sum_Share");
					new ShareLauncherFactory().newInstance(1)
							.shareTo((Activity) mContext, "",
									mVideoUrl, mThumbnail, playtime,
									description, null, "",
									"");
					bRetcode = true;
				} else {
					ToastUtil.showToast(mContext,
							R.string.release_app_not_install);
				}
				break;
			case 2:
				if (WeChatEntity.isWxInstall(mContext)) {
					// Launcher type 4 receives the share page URL and -1f in place of the play
					// time. Case 1, by contrast, passes the video URL and playtime.
					new ShareLauncherFactory().newInstance(4)
							.shareTo((Activity) mContext, "",
									mShareUrl, mThumbnail, -1f, description,
									null, "",
									"");
					bRetcode = true;
				} else {

					ToastUtil.showToast(mContext,
							R.string.release_app_not_install);
				}

				break;
			case 3:{					
				// The composed text replaces the description field itself, so it stays on this
				// object for later taps. An empty description uses a fixed note. Otherwise the
				// text is prefixed with the current user's nickname (for the owner) or the
				// nickName field (for others), followed by the dequpai string. For example,
				// description "abc" becomes nickname + dequpai + "abc".
				if (uid == UserContext.getInstance().getUserForm().getUid()) {

					description = description.toString().equals("") ? mContext
							.getResources().getString(
									R.string.release_share_note)
							: UserContext.getInstance().getUserForm()
									.getNickName()
									+ mContext.getString(R.string.dequpai)
									+ description.toString();
				} else {
					description = description.toString().equals("") ? mContext
							.getResources().getString(R.string.wx_share_desc)
							:nickName+mContext.getString(R.string.dequpai)
							+ description.toString();
				}

				// When QzoneUtils.isInstall is false, nothing happens and no toast is shown.
				if(QzoneUtils.isInstall((Activity) mContext)){
					QzoneUtils.doQzoneShare((Activity)mContext,mContext.getResources().getString(R.string.release_qzone_share_title),
							description.toString(), mThumbnail, mShareUrl ,"home");
				}
			}
				break;
			case 4:
				// Cases 4 to 6 share through the server with open types 1, 6 and 7 when the
				// account is bound. When it is not bound, they open the matching bind screen
				// instead.
				if (isSinaWeiboBind) {
					new ShareToWeb().sendReqData(mCid, 1);
				} else {
					Intent sinaIn = new Intent();
					sinaIn.setClass(mContext, SinaBindEntryActivity.class);
					mContext.startActivity(sinaIn);
					bRetcode = true;
				}
				break;
			case 5:
				if (isTenCentWeiboBind) {
					new ShareToWeb().sendReqData(mCid,
							6);
				} else {
					Intent tenwbIn = new Intent();
					tenwbIn.setClass(mContext, TencentBindEntryActivity.class);
					mContext.startActivity(tenwbIn);
					bRetcode = true;
				}
				break;
			case 6:
				if (isRenrenBind) {
					new ShareToWeb().sendReqData(mCid, 7);
				} else {
					Intent renIn = new Intent();
					renIn.setClass(mContext, RenRenBindEntryActivity.class);
					mContext.startActivity(renIn);
					bRetcode = true;
				}
				break;
			}

		} else if (operation == MORE) {

			switch (retcode) {
			case 1:
				// All four actions need a public video with upload 2 or 0. A private video gets
				// the private toast before upload is checked; for example, isPrivate 1 with upload
				// 2 shows privatevideo_noshare.
				if (isPrivate != 1 && (upload == 2 || upload == 0)) {
					Intent intent = new Intent();
					intent.setClass(mContext, AtFriendsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("mCid", mCid);
					intent.putExtra("bundle", bundle);
					mContext.startActivity(intent);
					bRetcode = true;
				} else if (isPrivate == 1) {
					ToastUtil.showToast(mContext, R.string.privatevideo_noshare);
				} else {
					ToastUtil.showToast(mContext,
							R.string.noreleasevideo_noshare);
				}

				break;
			case 2:
				if (isPrivate != 1 && (upload == 2 || upload == 0)) {
					if (LWUtils.isLwInstall(mContext)) {
						MobclickAgent.onEvent(mContext,
								"sum_Share");
						new ShareLauncherFactory().newInstance(2)
								.shareTo((Activity) mContext,
										"", mVideoUrl,
										mThumbnail, playtime, description,
										null, "",
										"");
						bRetcode = true;
					} else {
						ToastUtil.showToast(mContext,
								R.string.release_app_not_install);
					}
				} else if (isPrivate == 1) {
					ToastUtil.showToast(mContext, R.string.privatevideo_noshare);
				} else {
					ToastUtil.showToast(mContext,
							R.string.noreleasevideo_noshare);
				}

				break;
			case 3:
				if (isPrivate != 1 && (upload == 2 || upload == 0)) {
					if (WeChatEntity.isWxInstall(mContext)) {
						new ShareLauncherFactory().newInstance(5)
								.shareTo((Activity) mContext,
										"", mShareUrl,
										mThumbnail, -1f, description, null,
										"",
										"");
						bRetcode = true;
					} else {
						ToastUtil.showToast(mContext,
								R.string.release_app_not_install);
					}
				} else if (isPrivate == 1) {
					ToastUtil.showToast(mContext, R.string.privatevideo_noshare);
				} else {
					ToastUtil.showToast(mContext,
							R.string.noreleasevideo_noshare);
				}

				break;
			case 4:
				if (isPrivate != 1 && (upload == 2 || upload == 0)) {
					// The dialog resumes playback through the helper when it is dismissed, and it
					// reports the download result here as a centered toast.
					SaveVideoDialog dialog = SaveVideoDialog.newInstance(mVideoUrl);
					dialog.setHelper(new SaveVideoDialog.PlayHelper() {
						@Override
						public void resumePlay() {
							if (mBottomOpHelper != null)
								mBottomOpHelper.rePlay();
						}
					});
					dialog.setSaveThumbnail(new SaveVideoDialog.SaveThumbnail() {
						@Override
						public void notifySaveVideoResult(boolean isSuccess) {
							if(isSuccess){
								ToastUtil.showToast(mContext, R.string.save_success, Gravity.CENTER);
							}else{
								ToastUtil.showToast(mContext, R.string.save_failed, Gravity.CENTER);
							}
						}
					});
					dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
							"dialog");
					bRetcode = true;
				} else if (isPrivate == 1) {
					ToastUtil.showToast(mContext, R.string.privatevideo_nosave);
				} else {
					ToastUtil.showToast(mContext, R.string.noreleasevideo_nosave);
				}

				break;
			case 5:

				// Report is blocked for the same upload values that give the report item its fixed
				// icon. Otherwise the user must confirm in a dialog first.
				if (upload == 3 || upload == -1 || upload == 1) {
					ToastUtil.showToast(mContext, R.string.noreleasevideo_noreport);
				} else {
					sureReportMsg(mCid);
					bRetcode = true;
				}
				break;
			case 7:
				// Ownership is checked again before deleting. The helper receives the grid
				// position, the upload state and cid.
				if (mUserForm.getUid() == this.uid) {
					mBottomOpHelper.deleteListViewItem(mContext, position,
							upload, mCid);
					bRetcode = true;
				}
				break;
			}
		}

		return bRetcode;
	}

	/**
	 * Shows a confirm dialog for reporting cid. Both buttons resume playback at once. Confirming
	 * also posts the report, and its response later resumes playback again through
	 * reportMessageCallBack.
	 */
	public void sureReportMsg(final long cid) {
		MyDialogFragment dialog = MyDialogFragment
				.newInstance(-1, R.string.sure_report_work,
						"", R.string.ok, -1, R.string.cancel, null, true);
		dialog.setNegativeClick(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if (mBottomOpHelper != null)
					mBottomOpHelper.rePlay();
			}
		});

		dialog.setPositiveClick(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				new ReportMessage().sendReqData(cid);
				if (mBottomOpHelper != null)
					mBottomOpHelper.rePlay();
			}
		});
		dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(),
				"dialog");

	}

	/**
	 * Implemented by the host screen. deleteListViewItem receives the owner's delete request, and
	 * rePlay is called after each toast and dialog outcome here.
	 */
	public interface BottomOpHelper {

		public void deleteListViewItem(Context cont, int position,
				int upload, long cid);

		public void rePlay();
	}

}
