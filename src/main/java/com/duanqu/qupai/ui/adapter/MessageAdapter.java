package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.DialogRelationForm;
import com.duanqu.qupai.bean.MsgSystemNoticeForm;
import com.duanqu.qupai.dao.bean.DynamicMessageForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * One adapter class serves three list modes: private messages, dynamic messages and system
 * notices. The mode is chosen by requestType. newView and bindView switch on the same value, so
 * each row is bound with the holder type that its own mode created.
 */
public class MessageAdapter extends CommentBaseAdapter {
	private CommonAdapterHelper commonAdapterHelper;

	private Context mContext;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions option;
	private DisplayImageOptions options;

	public final static int REQUEST_TYPE_PRIVATE = 2; // 私信
	public final static int REQUEST_TYPE_DYN = 3; //动态
	public final static int REQUEST_TYPE_SYS_NOTICE = 4; //系统消息
	private int mRequestType; // 区分请求更新的条件

	public MessageAdapter(Context fragment,
			CommonAdapterHelper commonAdapterHelper,int requestType) {
		option = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.avatar_default)
				.showImageOnLoading(R.drawable.avatar_default)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnFail(R.drawable.video_default)
				.showImageOnLoading(R.drawable.video_default)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).build();
		this.commonAdapterHelper = commonAdapterHelper;
		// The mode is fixed for the adapter's lifetime. The holder casts in the bind methods
		// depend on it never changing after rows have been created.
		this.mRequestType = requestType;
		mContext = fragment;

	}

	@Override
	public int getCount() {
		// Assumes the helper's list is non-null; size() is called on it directly.
		List<Object> list = (List<Object>) commonAdapterHelper.getItemList();
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		List<Object> list = (List<Object>) commonAdapterHelper.getItemList();
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts after onDeleteItemView.
		return position;
	}

	private void bindSystemNoticeView(int position, View view){
		int mPosition = position;
		MsgSystemNoticeForm msgSystemNoticeForm = (MsgSystemNoticeForm)getItem(mPosition);
		SysNoticeHolder holder = (SysNoticeHolder)view.getTag();
		if(null != msgSystemNoticeForm){
			holder.title.setText(msgSystemNoticeForm.getTitle().toString());
			SpannableStringBuilder spannableString = new SpannableStringBuilder();
			spannableString.append(msgSystemNoticeForm.getNoticeText().toString()).append("  查看详情 >>");
			// The notice text is painted gray from 0 to its length, and the appended suffix is
			// painted blue up to the end. For example, a 3-character notice gives gray over 0 to 3
			// and blue from 3 to the end.
			spannableString.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.default_gray_2)), 0, msgSystemNoticeForm.getNoticeText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(view.getResources().getColor(R.color.title_blue)),msgSystemNoticeForm.getNoticeText().toString().length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.desc.setText(spannableString);
			holder.time.setText(CommonDefine.getIsOtherYearTime(msgSystemNoticeForm.getCreateTime()).toString());
			holder.frament_msg_unread.setVisibility(msgSystemNoticeForm.isUnRead() ? View.VISIBLE : View.GONE);
			// The unread frame and the indicator always switch together.
			holder.message_unread_indicator_image.setVisibility(msgSystemNoticeForm.isUnRead() ? View.VISIBLE : View.GONE);		}
	}

	private void bindDynView(int position, View view){
		/**
		 * 动态消息
		 * */
		final int dynposition = position;
		final DynamicMessageForm dynForm = (DynamicMessageForm) getItem(dynposition);
		Holder holder = (Holder) view.getTag();
		if (null != dynForm) {
			String iconurl = dynForm.getActionUser().getAvatar();
			mImageLoader.displayImage(iconurl, new CircularImageViewAware(
					holder.onLyuserIcon), option);
			if(dynForm.getContent() != null){
				holder.videothumbnails.setVisibility(View.VISIBLE);
				String videothumbnail = dynForm.getContent().getThumbnailsUrl();
				// Keeps the RGB of the content's background colour but forces alpha to 127 out of
				// 255, which is about half transparent. For example, 0xFF336699 becomes
				// 0x7F336699.
				int bgColorWithAlpha = Color.argb(127,Color.red(dynForm.getContent().getBgColor()),Color.green(dynForm.getContent().getBgColor()),Color.blue(dynForm.getContent().getBgColor()));
					// Rebuilt for every row, so that the empty, loading and failure placeholders
					// use this row's own tinted colour.
					options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.showImageForEmptyUri(new ColorDrawable(bgColorWithAlpha))
							.showImageOnFail(new ColorDrawable(bgColorWithAlpha))
							.showImageOnLoading(new ColorDrawable(bgColorWithAlpha))
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							.bitmapConfig(Bitmap.Config.ARGB_8888).build();
				mImageLoader.displayImage(videothumbnail, holder.videothumbnails, options);
			}else{
				holder.videothumbnails.setVisibility(View.GONE);
			}
			holder.videothumbnails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only clickable when content is non-null, because the thumbnail is GONE
					// otherwise and GONE views get no clicks. Status 0 opens the detail page; any
					// other status shows the "content deleted" toast.
					if(dynForm.getContent().getcStatus() == 0){
						TimelineDetailPageActivity.show((BaseActivity) mContext, dynForm.getContent().getCid(), 3);
					}else{
						ToastUtil.showToastCanCancel(mContext, mContext.getResources().getString(R.string.content_delete), Toast.LENGTH_SHORT, Gravity.CENTER);
					}
				}
			});
			holder.onLyuserIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showProfilesActivity(dynForm.getActionUser());
				}
			});

			holder.tweetTime.setText(CommonDefine.getIsOtherYearTime(dynForm.getTime()));
			holder.userName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// For type 10, the name view shows the reverse user's name, so a click on it
					// opens that user's profile.
					if(dynForm.getActionType() == 10){
						showProfilesActivity(dynForm.getRevActionUser());
					}else{
						showProfilesActivity(dynForm.getActionUser());
					}
				}
			});
			if(dynForm.getIsNew() == 1){
				holder.message_isnew_image.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the marker's space, so the row layout does not shift.
				holder.message_isnew_image.setVisibility(View.INVISIBLE);
			}
			int action_text_color = R.color.message_action_text;
			int actiontype = dynForm.getActionType();
			String actionid = "";
			// Maps the action type to its label. Unlisted types leave the label empty.
			if(actiontype == 1)
			{
				actionid = "转发";
			}else if(actiontype == 2)
			{
				actionid = "赞";
			}else if(actiontype == 3)
			{
				actionid = "推荐";
			}else if(actiontype == 4)
			{
				actionid = "评论";
			}else if(actiontype == 6){
				actionid = "@";
			}else if(actiontype == 10){
				actionid = "成为了好友";
			}


			// Restored on every bind because a recycled row that last showed type 10 hid this
			// icon.
			holder.onLyuserIcon.setVisibility(View.VISIBLE);
			if(actiontype == 4)
			{
				String userNameTxt = "";
				// A non-empty memo is shown in place of the nickname. The same rule applies in
				// every branch below.
				if (!TextUtils.isEmpty(dynForm.getActionUser().getMemo())) {
					userNameTxt = dynForm.getActionUser().getMemo();
				} else {
					userNameTxt = dynForm.getActionUser().getNickName();
				}
				String dynamicText = String.format(
						mContext.getString(R.string.comment_user_dynamicID_srting), userNameTxt, dynForm.getCommentText());
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
				spanBuilder.append(dynamicText);
				ForegroundColorSpan foregroundColorSpanNickname = new ForegroundColorSpan(
						Color.argb(255, Color.red(0), Color.green(0),
								Color.blue(0)));
				// The span starts at the name's length. It only lines up if the formatted text
				// begins with the name. For example, the name "Ann" and the text "Ann hi" colour
				// characters 3 to 6.
				spanBuilder.setSpan(foregroundColorSpanNickname, userNameTxt.length(),
						dynamicText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.userName.setText(spanBuilder);
				holder.useraction.setVisibility(View.GONE);
				holder.commentreply.setVisibility(View.VISIBLE);
				// Comment rows put the comment text into the formatted line and the memo into
				// commentreply.
				holder.commentreply.setText(dynForm.getMemo());
			}else if(actiontype == 10){
				holder.userIcon.setVisibility(View.VISIBLE);
				holder.userRevIcon.setVisibility(View.VISIBLE);
				holder.onLyuserIcon.setVisibility(View.INVISIBLE);
				holder.and_tv.setVisibility(View.VISIBLE);
				holder.revUserName.setVisibility(View.VISIBLE);
				String revNickName = "";
				if (!TextUtils.isEmpty(dynForm.getActionUser().getMemo())) {
					revNickName = dynForm.getActionUser().getMemo();
				} else {
					revNickName = dynForm.getActionUser().getNickName();
				}
				String actionUser = "";
				if (!TextUtils.isEmpty(dynForm.getRevActionUser().getMemo())) {
					actionUser = dynForm.getRevActionUser().getMemo();
				} else {
					actionUser = dynForm.getRevActionUser().getNickName();
				}
				// The names are crossed over: userName shows the reverse action user, and
				// revUserName shows the action user.
				holder.userName.setText(actionUser);
				holder.revUserName.setText(revNickName);
				holder.useraction.setText(actionid);
				holder.commentreply.setVisibility(View.GONE);
				holder.useraction.setTextColor(mContext.getResources().getColor(action_text_color));
				mImageLoader.displayImage(dynForm.getRevActionUser().getAvatar(), new CircularImageViewAware(
                    holder.userRevIcon), option);

				mImageLoader.displayImage(dynForm.getActionUser().getAvatar(), new CircularImageViewAware(
						holder.userIcon), option);
			}else{
				String userNameTxt = "";
				if (!TextUtils.isEmpty(dynForm.getActionUser().getMemo())) {
					userNameTxt = dynForm.getActionUser().getMemo();
				} else {
					userNameTxt = dynForm.getActionUser().getNickName();
				}
				String dynamicText = String.format(
						mContext.getString(R.string.comment_user_dynamicID_srting), userNameTxt, dynForm.getMemo());
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
				spanBuilder.append(dynamicText);
				ForegroundColorSpan foregroundColorSpanNickname = new ForegroundColorSpan(
						Color.argb(255, Color.red(0), Color.green(0),
								Color.blue(0)));
				spanBuilder.setSpan(foregroundColorSpanNickname, userNameTxt.length(),
						dynamicText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.commentreply.setVisibility(View.GONE);
				if(TextUtils.isEmpty(actionid)){
					holder.userName.setText(spanBuilder);
					holder.useraction.setVisibility(View.GONE);
				}else{
					if(actiontype == 6){
						holder.userName.setText(spanBuilder);
						holder.useraction.setVisibility(View.GONE);
						holder.useraction.setCompoundDrawables(null,null,null, null);
					}else if(actiontype == 2)
					{
						holder.userName.setText(spanBuilder);
						holder.useraction.setVisibility(View.GONE);
						holder.useraction.setCompoundDrawables(null,null,null, null);
					}else{
						holder.userName.setText(spanBuilder);
						holder.useraction.setVisibility(View.GONE);
						holder.useraction.setCompoundDrawables(null,null,null, null);
					}
				}

			}
			}
	}

	private void bindPrivateMessageView(int position, View view){
		/**
		 * 私信
		 * */
		int pposition = position;
		DialogRelationForm df = (DialogRelationForm)getItem(pposition);
		SmsHolder holder = (SmsHolder)view.getTag();
		// Made visible before the null check, so a recycled row keeps its time view shown even
		// when the item is null.
		holder.tweetTime.setVisibility(View.VISIBLE);
		if(null != df){
			SubscriberForm suf = df.getUser();
			String iconurl = suf.getAvatar();
			mImageLoader.displayImage(iconurl, new CircularImageViewAware(
					holder.userIcon), options);
			holder.userName.setText(!TextUtils.isEmpty(suf.getMemo()) ? suf.getMemo() : suf.getNickName());
			holder.tweetTime.setText(CommonDefine.getIsOtherYearTime(df.getTime()).toString());
			if(df.getLastMessage() == null){
				holder.useraction.setText("");
			}else{
				holder.useraction.setText(df.getLastMessage());
			}
			int num = df.getNewNum();
			if(num > 0){//有未读消息
				holder.frament_msg_unread.setVisibility(View.VISIBLE);
				holder.message_unread_indicator_image.setVisibility(View.VISIBLE);
    			holder.private_message_isnew_text.setVisibility(View.VISIBLE);
    			// Counts of 99 or more are shown as "99+". Combined with setMessageBg, 7 gives the
    			// small badge, 12 gives the wide badge, and 150 gives the wide badge showing
    			// "99+".
    			if(num >= 99){
    				holder.private_message_isnew_text.setText("99+");
    			}else{
    				holder.private_message_isnew_text.setText(""+num);
    			}
    			setMessageBg(num, holder);
        	}else{
        		holder.message_unread_indicator_image.setVisibility(View.INVISIBLE);
        		holder.private_message_isnew_text.setVisibility(View.INVISIBLE);
        	}
			
		}
	}

	/**
	 * Counts of 10 and up, with two or more digits, get the wider badge background.
	 */
	private void setMessageBg(int num,SmsHolder holder){
		if(num >= 10){
			holder.message_unread_indicator_image.setBackgroundResource(R.drawable.bg_unread_message_numbig);
		}else{
			holder.message_unread_indicator_image.setBackgroundResource(R.drawable.bg_unread_message_numsmall);
		}
	}
	@Override
	public void bindView(int position, View view) {
		// An unknown mode binds nothing, just as newView returns null for it.
		if(mRequestType == REQUEST_TYPE_PRIVATE){
			bindPrivateMessageView(position, view);
		}else if(mRequestType == REQUEST_TYPE_SYS_NOTICE){
			bindSystemNoticeView(position, view);
		}else if(mRequestType == REQUEST_TYPE_DYN){
			bindDynView(position, view);
		}

	}

	@Override
	public View newView(ViewGroup parent) {

		if(mRequestType == REQUEST_TYPE_PRIVATE){
			return newSmsView();
		}else if(mRequestType == REQUEST_TYPE_SYS_NOTICE){
			return newSysNotice();
		}else if(mRequestType == REQUEST_TYPE_DYN){
			return newMeView();
		}
		return null;
	}

	private View newMeView() {
		// Inflated with a null parent, so the list attaches the row itself.
		View view = FontUtil.applyFontByInflate(mContext,R.layout.message_activity_item, null, false);
		Holder holder = new Holder();
		holder.onLyuserIcon = (CircularImageView) view.findViewById(R.id.onelylayout_imageView_usericn);
		holder.userName = (TextView) view.findViewById(R.id.comments_user_name);
		holder.tweetTime = (TextView) view
				.findViewById(R.id.message_item_time);
		holder.useraction = (EmojiconTextView) view.findViewById(R.id.message_item_action);
		holder.message_isnew_image = (ImageView) view.findViewById(R.id.message_isnew_image);
		holder.videothumbnails = (ImageView) view.findViewById(R.id.videothumbnails);
		holder.commentreply = (EmojiconTextView) view.findViewById(R.id.commentreply);
		holder.userIcon = (CircularImageView) view.findViewById(R.id.userIcon);
		holder.userRevIcon = (CircularImageView) view.findViewById(R.id.message_rev_user_icon);
		holder.and_tv = (TextView) view.findViewById(R.id.message_and);
		holder.revUserName = (TextView) view.findViewById(R.id.message_rev_user_name);
		view.setTag(holder);
		return view;
	}

	private View newSmsView() {
		View view = FontUtil.applyFontByInflate(mContext,R.layout.frament_private_message_item, null, false);
		SmsHolder holder=new SmsHolder();
		holder.userIcon = (CircularImageView) view
				.findViewById(R.id.comments_user_icon);
		holder.userName = (TextView) view.findViewById(R.id.comments_username);
		holder.tweetTime = (TextView) view
				.findViewById(R.id.sms_item_time);
		holder.useraction = (EmojiconTextView) view.findViewById(R.id.sms_item_action);
		holder.frament_msg_unread = (FrameLayout) view.findViewById(R.id.frament_msg_unread);
		holder.private_message_isnew_text = (TextView) view.findViewById(R.id.private_message_isnew_text);
		holder.message_unread_indicator_image = (ImageView) view.findViewById(R.id.message_unread_indicator_image);
		view.setTag(holder);
		return view;
	}

	private View newSysNotice(){
		View view = FontUtil.applyFontByInflate(mContext,R.layout.message_sys_notice_item, null, false);
		SysNoticeHolder holder=new SysNoticeHolder();
		holder.title = (TextView) view
				.findViewById(R.id.title);
		holder.desc = (TextView) view.findViewById(R.id.desc);
		holder.time = (TextView) view
				.findViewById(R.id.time);
		holder.frament_msg_unread = (FrameLayout) view.findViewById(R.id.frament_msg_unread);
		holder.message_unread_indicator_image = (ImageView) view.findViewById(R.id.message_unread_indicator_image);
		view.setTag(holder);
		return view;
	}

	@Override
	public void onDeleteItemView(int position) {
		// Deletes first, then notifies, so the list redraws without the removed row.
		commonAdapterHelper.deleteItem(position);
		commonAdapterHelper.notifyChange();
	}

	/**
	 * Types 1 to 5 each have their own resource; any other type falls back to the same one as type
	 * 1.
	 */
	private int getResourcrIdFromType(int type){
		int resId = 0;
		if(type == 1){
			resId = R.drawable.message_like_type_1;
		}else if(type == 2){
			resId = R.drawable.message_like_type_2;
		}else if(type == 5){
			resId = R.drawable.message_like_type_5;
		}else if(type == 3){
			resId = R.drawable.message_like_type_3;
		}else if(type == 4){
			resId = R.drawable.message_like_type_4;
		}else{
			resId = R.drawable.message_like_type_1;
		}
		return resId;
	}


	/**
	 * Holder for dynamic-message rows. userIcon, userRevIcon, and_tv and revUserName are only used
	 * by friend rows of type 10.
	 */
	static class Holder {
		EmojiconTextView commentreply;
		ImageView likeTypeImage;
		CircularImageView onLyuserIcon;

    TextView userName;
    EmojiconTextView useraction;
    ImageView videothumbnails;

    TextView tweetTime;
		TextView message_isnew_text;
    ImageView message_isnew_image;

    CircularImageView userIcon;
	CircularImageView userRevIcon;
	TextView and_tv;
	TextView revUserName;
}

	static class SysNoticeHolder {
		TextView title;
		TextView desc;
		TextView time;
		FrameLayout frament_msg_unread;
		ImageView message_unread_indicator_image;
	}
	static class SmsHolder {
		CircularImageView userIcon;
		TextView userName;
		TextView tweetTime;
		EmojiconTextView useraction;
		FrameLayout frament_msg_unread;
		TextView private_message_isnew_text;
		ImageView message_unread_indicator_image;
	}

	/**
	 * mContext must be a BaseActivity, or the cast throws.
	 */
	public void showProfilesActivity(SubscriberForm suf){
		ProfileActivity.show((BaseActivity) mContext, suf.getUid());
	}
}
