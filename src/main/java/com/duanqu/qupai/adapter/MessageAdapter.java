package com.duanqu.qupai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.ProfileActivitys;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.bean.AtMessageForm;
import com.duanqu.qupai.bean.CommentMessageForm;
import com.duanqu.qupai.bean.DialogForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.widget.EmojiconTextView;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 消息列表: @我的, 评论, 私信
 */
public class MessageAdapter extends CommentBaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private CommonAdapterHelper commonAdapterHelper;
	private int mRequestType;
	private final int COMMENT_TYPE=0;//评论
	private final int REPLY_TYPE=1;//回复
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	Fragment fragment;
	private DisplayImageOptions optionsuser = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.showImageOnFail(R.drawable.user_icon_loading_small)
	.showImageOnLoading(R.drawable.user_icon_loading_small)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.showImageOnFail(R.drawable.video_thumbnails_loading_126)
	.showImageOnLoading(R.drawable.video_thumbnails_loading_126)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();  
	/**
	 * The context is taken from getActivity() here, so the fragment must already be attached. The
	 * same fragment is later used to open the detail page.
	 */
	public MessageAdapter(Fragment fragment,CommonAdapterHelper commonAdapterHelper,int requestType) {
		super();
		this.commonAdapterHelper=commonAdapterHelper;
		this.mRequestType = requestType;
		this.fragment = fragment;
		this.mContext = this.fragment.getActivity();
		this.mInflater = LayoutInflater.from(this.mContext);
	}
	// 2: 私信, 其余: @我的 / 评论
	@Override
	public View newView(ViewGroup parent) {
		// Type 2 gets the private-message layout; every other type uses the shared @ and comment
		// layout.
		if(mRequestType == 2){
			return newSmsView();
		}
		return newMeView();
	}
	
	@Override
	public int getCount() {
		List<Object> list=(List<Object>) commonAdapterHelper.getItemList();
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		List<Object> list=(List<Object>) commonAdapterHelper.getItemList();
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	private void bindMessageView(final int position, View convertView){
		final AtMessageForm amf = (AtMessageForm)getItem(position);
		Holder holder = (Holder)convertView.getTag();
		// Visibility is set on every bind so state left by an earlier item does not carry over.
		// This row kind hides the reply area and the talent flag.
		holder.commentreplylayout.setVisibility(View.GONE);
		holder.tweetTime.setVisibility(View.VISIBLE);
		holder.daren_flag.setVisibility(View.GONE);
		if(amf != null){
			final Long uid = amf.getUser().getUid();
			final String nickName = amf.getUser().getNickName();
		 	String iconurl = amf.getUser().getAvatar();
		 	mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon),optionsuser);
		 	String videothumbnail = amf.getAction().getContent().getThumbnailsUrl();
		 	mImageLoader.displayImage(videothumbnail, holder.videothumbnails, options);
		 	holder.videothumbnails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail page opens only when the content status is 0; any other status
					// shows the deleted-video toast instead.
					if(amf.getAction().getContent().getCStatus()==0){
						TimelineDetailPageActivity.show(fragment,amf.getAction()
								, 1, position, 1);
					}else{
						ToastUtil.showToast(mContext, "该视频已被删除");
					}
				}
			});
		 	holder.userIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProfilesActivity(uid, nickName);
				}
			});
			int isTalent= amf.getUser().getIsTalent();
			// Here a talent is marked with a drawable beside the name rather than daren_flag, and
			// the else branch clears it for other users.
			if(isTalent ==1){
				 Drawable d=mContext.getResources().getDrawable(R.drawable.personal_hp_daren);
				 holder.userName.setCompoundDrawablePadding(9);
				 holder.userName.setCompoundDrawables(d,null,null,null);
			}else{
				holder.userName.setCompoundDrawables(null, null, null, null);
				holder.userName.setCompoundDrawablePadding(0);
			}
			holder.userName.setText(amf.getUser().getNickName());
			holder.tweetTime.setText(CommonDefine.getDataFormat(amf.getTime()));
			holder.userName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showProfilesActivity(uid, nickName);
				}
			});
			//1转发,2赞,3推荐,4评论,6@
			int actiontype = amf.getActionType();
			String actionid = "";
			if(actiontype == 1){
				actionid = "转发";
			}else if(actiontype == 2){
				actionid = "赞";
			}else if(actiontype == 3){
				actionid = "推荐";
			}else if(actiontype == 4){
				actionid = "评论";
			}
			else if(actiontype== 5){
				
				
			}else if(actiontype== 6){   //At标识
				actionid = "@";
			}
			// actionid stays empty for type 5 and for unknown types, so those get the plain or
			// private-video wording with no action word in front.
			if(TextUtils.isEmpty(actionid)){
				 if (amf.getAction().getContent().getIsPrivate()!=0) { //私密视频
					 SpannableString text=new SpannableString("了我一个 私密视频");
					 // The span covers the last 4 characters. The text is 9 characters long, so
					 // indices 5 to 9, the four characters after the space, are coloured.
					 text.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7e29")), text.length()-4, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					 holder.useraction.setText(TextUtils.concat(actionid, text));
				} else {
					holder.useraction.setText(actionid+"了我的视频");
				}
			}else{
				// Type 6 is an @ mention, so its text leaves out 的视频.
				if(actiontype == 6){
					holder.useraction.setCompoundDrawables(null, null, null, null);
					holder.useraction.setText(actionid+"了我");
				}else{
					holder.useraction.setCompoundDrawables(null, null, null, null);
					holder.useraction.setText(actionid+"了我的视频");
				}
				
			}
			//是否是新消息0，非新消息，1新消息
			if(amf.getIsNew() == 1){
				holder.message_isnew_image.setVisibility(View.VISIBLE);
			}else {
				holder.message_isnew_image.setVisibility(View.INVISIBLE);
			}
		}
	}
	private void bindCommentView(final int position, View convertView){
		final CommentMessageForm cmf = (CommentMessageForm)getItem(position);
		Holder holder = (Holder)convertView.getTag();
		holder.commentreplylayout.setVisibility(View.VISIBLE);
		holder.tweetTime.setVisibility(View.VISIBLE);
		if(cmf != null){		    
			final ActionForm faf= cmf.getAction();
			final ActionForm af = cmf.getAction();
			final SimpleUserForm suf = cmf.getUser();
			String iconurl = suf.getAvatar();//评论用户头像
			final Long uid = cmf.getUser().getUid();
			final String nickName = cmf.getUser().getNickName();
			mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), options);
			holder.userIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,ProfileActivitys.class);
					intent.setClass(mContext, ProfileActivitys.class);
					Bundle bundle=new Bundle();  
					bundle.putLong("UID",uid);
					bundle.putString("NickName",nickName);
		 			intent.putExtra("bundle", bundle);
		 			mContext.startActivity(intent);
				}
			});
		 	String videothumbnail = af.getContent().getThumbnailsUrl();//评论视频截图
		 	mImageLoader.displayImage(videothumbnail, holder.videothumbnails, options);
		 	//点击视频详情
		 	holder.videothumbnails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(faf.getContent().getCStatus()==0){
						TimelineDetailPageActivity.show(fragment,faf
							, 1, position, 2);
					}else{
						ToastUtil.showToast(mContext, "该视频已被删除");
					}
				}
			});
			String name ;
			// 昵称过长时截断显示
			if(suf.getNickName().toString().trim().getBytes().length>=21){
				name=suf.getNickName().substring(0, 5)+"...";
			}else{
				name = suf.getNickName().toString().trim();
			}
			// Cleared before any reply text is added, so reply views from an earlier bind do not
			// pile up.
			holder.commentreplylayout.removeAllViews();
			// Type 0 shows the memo and the comment on one line. Any other type is a reply: the
			// memo goes here and the comment text goes in a padded view inside the reply area.
			if(cmf.getType()==COMMENT_TYPE){
				holder.commentreplylayout.setVisibility(View.GONE);
				holder.useraction.setText(cmf.getMemo()+":"+cmf.getCommentText());
			}else{
				holder.commentreplylayout.setVisibility(View.VISIBLE);
				holder.useraction.setText(cmf.getMemo());
				EmojiconTextView text=new EmojiconTextView(mContext);
				text.setText(cmf.getCommentText());
				text.setTextColor(mContext.getResources().getColor(R.color.font_gray));
				text.setPadding(18, 18, 18, 18);
				holder.commentreplylayout.addView(text);
			}
			
			holder.userName.setText(name);
			holder.tweetTime.setText(CommonDefine.getDataFormat(cmf.getTime()));
			
			//是否是新消息0，非新消息，1新消息
			if(cmf.getIsNew() == 1){
				holder.message_isnew_image.setVisibility(View.VISIBLE);
			}else {
				holder.message_isnew_image.setVisibility(View.INVISIBLE);
			}
			
			int isTalent= suf.getIsTalent();
			// Only 1 and 0 change the flag; any other value keeps the visibility the view already
			// had.
			if(isTalent ==1){
				holder.daren_flag.setVisibility(View.VISIBLE);
			}else if(isTalent == 0){
				holder.daren_flag.setVisibility(View.GONE);
			}
		}
	}
	
	private void bindPrivateMessageView(int position, View convertView) {
		DialogForm df = (DialogForm)getItem(position);
		Holder holder = (Holder)convertView.getTag();
		holder.tweetTime.setVisibility(View.VISIBLE);
		if(df != null){
			SimpleUserForm suf = df.getUser();
			String iconurl = suf.getAvatar();
			final Long uid = df.getUser().getUid();
			final String nickName = df.getUser().getNickName();
			mImageLoader.displayImage(iconurl, new CircularImageViewAware(holder.userIcon), options);
			holder.userIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,ProfileActivitys.class);
					intent.setClass(mContext, ProfileActivitys.class);
					Bundle bundle=new Bundle();  
					bundle.putLong("UID",uid);
					bundle.putString("NickName",nickName);
		 			intent.putExtra("bundle", bundle);
		 			mContext.startActivity(intent);
				}
			});
			holder.userName.setText(suf.getNickName());
			holder.tweetTime.setText(CommonDefine.getDataFormat(df.getTime()).toString());
			holder.useraction.setText(df.getLastMessage());
			int isTalent= suf.getIsTalent();
			if(isTalent ==1){
				holder.daren_flag.setVisibility(View.VISIBLE);
			}else if(isTalent == 0){
				holder.daren_flag.setVisibility(View.GONE);
			}
			// A newNum above 0 shows the badge. Zero or a negative value hides both the badge and
			// the count.
			int num = df.getNewNum();
			if(num > 0){
				holder.message_unread_indicator_image.setVisibility(View.VISIBLE);
				holder.private_message_isnew_text.setVisibility(View.VISIBLE);
				// Values of 99 and above display as "99+", so the badge text is at most three
				// characters.
				if(num >= 99){
					holder.private_message_isnew_text.setText("99+");
				}else{
					holder.private_message_isnew_text.setText(num + "");
				}
				setMessageBg(num,holder);
			}else {
				holder.message_unread_indicator_image.setVisibility(View.INVISIBLE);
				holder.private_message_isnew_text.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setMessageBg(int num, Holder holder) {
		// Counts of 10 and above get the rectangle background; single digits get the oval.
		if(num >= 10){
			holder.message_unread_indicator_image.setBackgroundResource(R.drawable.shape_rect);
		}else{
			holder.message_unread_indicator_image.setBackgroundResource(R.drawable.shape_oval_16);
		}
		
	}
	// 1: 评论, 0: @我的, 2: 私信
	@Override
	public void bindView(int position, View convertView) {
		// Request types other than 0, 1 and 2 are built by newMeView but never bound.
		if(mRequestType == 1){
			bindCommentView(position,convertView);
		}else if(mRequestType == 0){
			bindMessageView(position,convertView);
		}else if(mRequestType == 2){
			bindPrivateMessageView(position,convertView);
		}
	}

	/**
	 * Shared by @ and comment rows. The private-message fields are not looked up and stay null, so
	 * only the matching bind methods may use this holder.
	 */
	private View newMeView(){
		View convertView = mInflater.inflate(R.layout.list_item_message_me, null);
		Holder holder = new Holder();
		holder.userIcon = (CircularImageView)convertView.findViewById(R.id.userIcon);
		holder.userName = (TextView)convertView.findViewById(R.id.userName);
		holder.tweetTime = (TextView)convertView.findViewById(R.id.tweetTime);
		holder.useraction = (TextView)convertView.findViewById(R.id.useraction);
		holder.message_isnew_text = (TextView)convertView.findViewById(R.id.message_isnew_text);
		holder.message_isnew_image = (ImageView)convertView.findViewById(R.id.message_isnew_image);
		holder.videothumbnails = (ImageView)convertView.findViewById(R.id.videothumbnails); 
		holder.commentreplylayout = (LinearLayout)convertView.findViewById(R.id.comment_reply_layout); 
		holder.daren_flag = (ImageView)convertView.findViewById(R.id.daren_flag);
		convertView.setTag(holder);
		return convertView;
	}
	/**
	 * Private-message rows. The @ and comment fields, such as videothumbnails, message_isnew_image
	 * and commentreplylayout, stay null in this holder.
	 */
	private View newSmsView(){
		View convertView = mInflater.inflate(R.layout.list_item_message_sms, null);
		Holder holder = new Holder();
		holder.userIcon = (CircularImageView)convertView.findViewById(R.id.private_userIcon);
		holder.userName = (TextView)convertView.findViewById(R.id.private_userName);
		holder.tweetTime = (TextView)convertView.findViewById(R.id.private_tweetTime);
		holder.useraction = (TextView)convertView.findViewById(R.id.private_useraction);
		holder.private_message_isnew_text = (TextView)convertView.findViewById(R.id.private_msg_isnew_text); 
		holder.message_unread_indicator_image = (ImageView)convertView.findViewById(R.id.msg_unread_indicator_image); 
		holder.daren_flag = (ImageView)convertView.findViewById(R.id.private_daren_flag);
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onDeleteItemView(int position) {
		
	}

	static class Holder{
		public TextView private_message_isnew_text ;
		public TextView tweetTime;
		public ImageView daren_flag;
		CircularImageView userIcon;
		TextView userName;
		TextView useraction;
		TextView message_isnew_text;
		ImageView message_isnew_image;
		ImageView videothumbnails;
		LinearLayout commentreplylayout;//评论父布局
		ImageView message_unread_indicator_image; //私信未读消息图标
	}
	
	/**
	 * Opens the profile with UID and NickName packed in a Bundle under the "bundle" extra.
	 */
	public  void showProfilesActivity(long uid ,String nickName){
		Intent intent=new Intent(mContext,ProfileActivitys.class);
		intent.setClass(mContext, ProfileActivitys.class);
		Bundle bundle=new Bundle();  
		bundle.putLong("UID",uid);
		bundle.putString("NickName",nickName);
		intent.putExtra("bundle", bundle);
		mContext.startActivity(intent); 
	}

}
