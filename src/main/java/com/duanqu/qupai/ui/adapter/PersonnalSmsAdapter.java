/*
 * Renders one private-message conversation as list rows and deletes single messages. Rows come
 * from the CommonAdapterHelper's item list. getView picks a left layout for other senders and a
 * right layout, with a send-progress bar, for the signed-in user, then fills either the
 * plain-message block or the activity block depending on attType. Long-pressing a plain message
 * opens a confirmation dialog. Confirming removes the item from the helper's list, refreshes the
 * rows, then sends a MsgDeleteSingleSms request with the uid and message id and shows a toast for
 * the outcome. The context is cast to BaseActivity for navigation, dialogs and resources, so it
 * must be one.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.bean.MessageForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.loader.MsgDeleteSingleSms;
import com.duanqu.qupai.receiver.TransitActivity;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.web.WebContainerActivity;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PersonnalSmsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Shared loader for both the avatars and the message images.
	 */
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Avatar options, built in the constructor, with the header drawable as the empty, failed and
	 * loading placeholder.
	 */
	private DisplayImageOptions headoptions;
	/**
	 * Options for the images attached to messages, using the default_video drawable as every
	 * placeholder and stretching to the view size.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_video)
			.showImageOnFail(R.drawable.default_video)
			.showImageOnLoading(R.drawable.default_video)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	/**
	 * A null token manager means no session. It forces the left layout and blocks deletion.
	 */
	private TokenClient mTokenClient;
	/**
	 * Replaced by a new loader on every deleteSms call.
	 */
	private DataLoader mMsgDeleteSingleSms;
	private CommonAdapterHelper commonAdapterHelper;
	/**
	 * Sent as the first request parameter when a message is deleted.
	 */
	private long uid;
	private static final int ATT_TYPE_DEFAULT = 0;// 消息普通类型
	private static final int ATT_TYPE_ACTIVITY = 1;// 消息是活动类型

	public PersonnalSmsAdapter(Context context,
			CommonAdapterHelper commonAdapterHelper, int type,
			TokenClient tokenClient, long uid) {
		headoptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.header)
		.showImageOnFail(R.drawable.header)
		.showImageOnLoading(R.drawable.header)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		this.commonAdapterHelper = commonAdapterHelper;
		this.mContext = context;
		this.mTokenClient = tokenClient;
		this.uid = uid;
	}
	@Override
	public int getCount() {
		// The raw cast assumes the helper returns a non-null List. The count follows whatever the
		// helper holds at call time.
		List list = (List) commonAdapterHelper.getItemList();
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		List list = (List) commonAdapterHelper.getItemList();
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after a deletion.
		return position;
	}

	/**
	 * A fresh row is inflated on every call and the incoming convertView is not reused, because
	 * the layout depends on the sender. Without a token manager the left layout is used.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageForm msf = (MessageForm) (getItem(position));
		// The sender's uid, compared with the signed-in uid to pick the row side.
		Long comUid = msf.getUser().getUid();
		// A new holder per call, since the row view is never recycled.
		Holder viewHolder = new Holder();
		if (mTokenClient.getTokenManager() != null) {
			// Any sender other than the signed-in user gets the left layout, which has no progress
			// bar.
			if (mTokenClient.getUid() != comUid) {
				convertView = FontUtil.applyFontByInflate(mContext,
						R.layout.sms_friend_list_item_left, null, false);
			} else {
				convertView = FontUtil.applyFontByInflate(mContext,
						R.layout.sms_friend_list_item_double_right, null, false);
				viewHolder.sendProgress = (ProgressBar) convertView
						.findViewById(R.id.private_sms_list_right_send_progress);
				// Only right-side rows show progress: visible while the message is still sending,
				// INVISIBLE afterwards so the row keeps its width.
				if (msf != null) {
					if (msf.isSending()) {
						viewHolder.sendProgress.setVisibility(View.VISIBLE);
					} else {
						viewHolder.sendProgress.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			convertView = FontUtil.applyFontByInflate(mContext,
					R.layout.sms_friend_list_item_left, null, false);
		}

		// Every lookup runs against the freshly inflated row. Views missing from a layout come
		// back null.
		viewHolder.sms_layout_content = (LinearLayout) convertView
				.findViewById(R.id.sms_content_layout);
		viewHolder.userImage = (CircularImageView) convertView
				.findViewById(R.id.sms_item_iv_user);
		viewHolder.smsContent = (TextView) convertView
				.findViewById(R.id.sms_item_sms_context);
		viewHolder.smsTime = (TextView) convertView
				.findViewById(R.id.private_sms_list_item_date);
		viewHolder.layout_subinstace_content = (LinearLayout) convertView
				.findViewById(R.id.layout_subinstace_content);
		viewHolder.subinstance_img = (ImageView) convertView
				.findViewById(R.id.subinstance_img);
		viewHolder.subinstance_remark = (EmojiconTextView) convertView
				.findViewById(R.id.subinstance_remark);
		viewHolder.layout_content = (LinearLayout) convertView
				.findViewById(R.id.layout_content);// 普通消息内容
		viewHolder.content_to_activity = (LinearLayout) convertView
				.findViewById(R.id.content_to_activity);// 发给活动的消息内容
		viewHolder.img_content_activity = (ImageView) convertView
				.findViewById(R.id.img_content_activity);// 发给活动消息中的图片
		viewHolder.tv_content_activity = (EmojiconTextView) convertView
				.findViewById(R.id.tv_content_activity);// 发给活动消息中的文字

		convertView.setTag(viewHolder);
		
		if (msf != null ) {
			// Plain messages show layout_content and hide the activity block. attType values other
			// than 0 and 1 leave both blocks as the layout inflates them.
			if (msf.getAttType() == ATT_TYPE_DEFAULT) {
				viewHolder.layout_content.setVisibility(View.VISIBLE);
				viewHolder.content_to_activity.setVisibility(View.GONE);
				String thumbnail = msf.getUser().getAvatar();
				// With an empty avatar URL no load is started, and the layout's own image stays.
				if (!TextUtils.isEmpty(thumbnail)) {
					mImageLoader.displayImage(thumbnail, new CircularImageViewAware(viewHolder.userImage),
							headoptions);
				}

				// The attachment block is shown only when the message has an image URL, and the
				// remark text goes with it.
				if (TextUtils.isEmpty(msf.getImageUrl())) {
					viewHolder.layout_subinstace_content.setVisibility(View.GONE);
				} else {
					viewHolder.layout_subinstace_content.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(msf.getImageUrl(),
							viewHolder.subinstance_img, options);
					viewHolder.subinstance_remark.setText(msf.getRemark());
				}
				
				// 头像跳转
				viewHolder.userImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProfileActivity.show((BaseActivity)mContext, msf.getUser().getUid());
					}
				});

				// 跳转
				viewHolder.layout_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rows without a jump URL ignore taps. Otherwise the URL and the request
						// code derived from it go to TransitActivity.
						if (!TextUtils.isEmpty(msf.getJumpUrl())) {
							TransitActivity.show((BaseActivity)mContext, msf.getJumpUrl(), false, 
									TransitActivity.setRequestCode(msf.getJumpUrl()));
						}

					}
				});
				// 长按删除
				viewHolder.layout_content.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						deleteSmsDialog(msf);
						// Returning true consumes the long press, so the click listener does not
						// also fire.
						return true;
					}
				});

				// 时间的显示
				long createTime = msf.getCreateTime();
				long group = msf.getGroup();
				// The time is shown only on a message whose group equals its creation time. With
				// group 1000, the message created at 1000 shows its time and one created at 1005
				// hides it. INVISIBLE keeps the row height the same.
				if (group == createTime) {
					viewHolder.smsTime.setVisibility(View.VISIBLE);
					viewHolder.smsTime.setText(CommonDefine.getTime(msf
							.getCreateTime()));
				} else {
					viewHolder.smsTime.setVisibility(View.INVISIBLE);
				}

				// Appending an empty string turns the text into a String before display, so a null
				// text is rendered through string concatenation.
				viewHolder.smsContent.setText(msf.getMessageText() + "");
			} else if (msf.getAttType() == ATT_TYPE_ACTIVITY) {
				// Activity messages use content_to_activity instead. No long-press delete is
				// attached in this branch.
				viewHolder.layout_content.setVisibility(View.GONE);
				viewHolder.content_to_activity.setVisibility(View.VISIBLE);
				String thumbnail = msf.getUser().getAvatar();
				if (!TextUtils.isEmpty(thumbnail)) {
					mImageLoader.displayImage(thumbnail, new CircularImageViewAware(viewHolder.userImage),
							headoptions);
				}
				// Without an image URL the whole activity block is hidden again, leaving only the
				// avatar and the time.
				if (TextUtils.isEmpty(msf.getImageUrl())) {
					viewHolder.content_to_activity.setVisibility(View.GONE);
				} else {
					viewHolder.content_to_activity.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(
							msf.getImageUrl(), viewHolder.img_content_activity,
							options);
					viewHolder.tv_content_activity.setText(msf.getMessageText());
				}
				// 时间的显示

				long group = msf.getGroup();
				long createTime = msf.getCreateTime();
				if (group == createTime) {
					viewHolder.smsTime.setVisibility(View.VISIBLE);
					viewHolder.smsTime.setText(CommonDefine.getTime(msf
							.getCreateTime()));
				} else {
					viewHolder.smsTime.setVisibility(View.INVISIBLE);
				}

				// 文字点击事件
				viewHolder.tv_content_activity
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(msf.getJumpUrl())) {
									// For request code 10030, the part of the jump URL after the
									// last '=' goes to WebContainerActivity. "k=v" gives "v". With
									// no '=', lastIndexOf returns -1 and the whole string is
									// passed.
									if (TransitActivity.setRequestCode(
											msf.getJumpUrl()) == 10030) {
										String flag = msf.getJumpUrl();
										String activity = flag.substring(flag.lastIndexOf("=") + 1,flag.length());
										WebContainerActivity.startActivity((BaseActivity)mContext, activity);
									}else {
										// Every other request code is handled by TransitActivity,
										// as for plain messages.
										TransitActivity
												.show((BaseActivity)mContext, msf
														.getJumpUrl(), false, TransitActivity
														.setRequestCode(msf.getJumpUrl()));
									}
								}
							}
						});
				// 图片点击事件
				viewHolder.img_content_activity
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The image tap follows the same routing as the text tap above.
								if (!TextUtils.isEmpty(msf.getJumpUrl())) {

									if (TransitActivity.setRequestCode(
											msf.getJumpUrl()) == 10030) {
										String flag = msf.getJumpUrl();
										flag.replace("qupai://", "");
										String activity = flag.substring(flag.lastIndexOf("=") + 1,flag.length());
										WebContainerActivity.startActivity((BaseActivity)mContext, activity);
									} else {
										TransitActivity
												.show((BaseActivity)mContext, msf
														.getJumpUrl(), false, TransitActivity
														.setRequestCode(msf.getJumpUrl()));
									}

								}
							}
						});
			}

		}
		return convertView;
	}

	/**
	 * Builds the confirm dialog from string resources. The -1 arguments and the null are passed
	 * for slots this dialog leaves out.
	 */
	private void deleteSmsDialog(final MessageForm mf) {
		MyDialogFragment dialogFrament = MyDialogFragment
				.newInstance(
						-1,
						R.string.delete_message_title,
						"",
						R.string.delete_sms_confirm,
						-1,
						R.string.cancel,
						null, true);
		dialogFrament.setPositiveClick(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only with a session does confirming delete the message and close the dialog.
				if (mTokenClient != null
						&& mTokenClient.getTokenManager() != null) {
					// The item is removed locally before the request is sent, so the row
					// disappears at once. A failed request only shows a toast and does not put the
					// item back.
					commonAdapterHelper.deleteItem(mf);
					PersonnalSmsAdapter.this.notifyDataSetChanged();
					deleteSms(uid, mf.getId());
					dialog.dismiss();
				}
			}
		});
		dialogFrament.setNegativeClick(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Shown through the activity's support fragment manager under the tag "dialog".
		dialogFrament.show(((BaseActivity)mContext).getSupportFragmentManager(), "dialog");
	}

	/**
	 * Parameters go in the order uid, then message id. A new loader is built for each deletion.
	 */
	private void deleteSms(Long uid, Long msgId) {
		mMsgDeleteSingleSms = new MsgDeleteSingleSms(mTokenClient);
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(uid);
		parameters.add(msgId);
		mMsgDeleteSingleSms.init(new LoadListenner() {
			@Override
			public void onLoadError(int stateCode, Object error,
					DataLoader.LoadType loadType) {
				ToastUtil.showToast(mContext, ((BaseActivity)mContext).getResources()
						.getString(R.string.delete_sms_failed));
			}

			@Override
			public void onLoadEnd(Object obj, int stateCode, DataLoader.LoadType loadType) {

				// Only state code 200 shows the success toast. Other codes that reach onLoadEnd
				// show nothing.
				if (stateCode == 200) {
					ToastUtil.showToast(mContext, ((BaseActivity)mContext).getResources()
							.getString(R.string.delete_sms_sucess));
				}
			}
		}, null, parameters);

		// RELOAD sends the request for this one deletion.
		mMsgDeleteSingleSms.loadData(DataLoader.LoadType.RELOAD);
	}

	/**
	 * View references for a single row. They are filled on each getView call, and sendProgress
	 * stays null on left-side rows.
	 */
	static class Holder {
		LinearLayout sms_layout_content;// 外层整体布局
		LinearLayout layout_content;// 普通消息布局
		CircularImageView userImage;
		TextView smsContent;
		TextView smsTime;
		ProgressBar sendProgress;
		LinearLayout layout_subinstace_content;
		ImageView subinstance_img;
		EmojiconTextView subinstance_remark;
		LinearLayout content_to_activity;// 发给活动的消息内容
		ImageView img_content_activity;
		EmojiconTextView tv_content_activity;
	}
}
