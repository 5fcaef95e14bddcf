/*
 * Builds the header card of a user profile screen: it inflates the cover layout, fills in name,
 * signature, avatar, tags and counts from a SubscriberDetailForm, and wires the buttons to follow,
 * friend-request, chat, blacklist and navigation actions. The host fragment constructs it and then
 * calls setData, which stores the user, token client and home/edit flags before fillUI and
 * setOnClick read them. fillUI branches on the role id and the relation value to choose which
 * buttons, counts and action-bar titles appear. The network callbacks and the blacklist handler
 * re-run parts of that logic to refresh the card after a change. clipView and fillView switch the
 * ClipView and fade the avatar group with two animators that HolderCover creates.
 */
package com.duanqu.qupai.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.FunnyFollowLoader;
import com.duanqu.qupai.dao.http.loader.FunnyUnFollowLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.dao.http.loader.UserUnFollowLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.friend.FansFollowListActivity;
import com.duanqu.qupai.ui.friend.FriendsFriendsActivity;
import com.duanqu.qupai.ui.message.PersonalSmsActivity;
import com.duanqu.qupai.ui.preference.PersonalChangeThemeActivity;
import com.duanqu.qupai.ui.preference.PersonalSettingActivity;
import com.duanqu.qupai.ui.profile.PersonalEditInfoActivity;
import com.duanqu.qupai.ui.profile.ProfileFragment;
import com.duanqu.qupai.ui.profile.ProfileHeadShowActivity;
import com.duanqu.qupai.ui.utils.BlackListCover;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ProfileCover extends LinearLayout{

	private SubscriberDetailForm mUserInfo=null;
	private TokenClient mTokenClient;
	/**
	 * Set to true only after a friend request returns 200, after which modifyFriendRelation sends
	 * nothing more for this instance.
	 */
	private boolean isFollow =false;
	private boolean isHome=false;
	/**
	 * When true, the relation-0 and role-6 branches of setFriendsRelation leave the action-bar
	 * title untouched.
	 */
	private boolean isEdit=false;
	/**
	 * Shared singleton loader; fillUI uses it with mOptionsUserIcon to load the avatar URL.
	 */
	public ImageLoader mImageLoader = ImageLoader.getInstance();;
	public DisplayImageOptions mOptionsUserIcon ;
	private Fragment mFragment;
	private static final String USER_FRIENDS_UID_TXT = "user_friends_friends_uid";
	private static final String USER_FRIENDS_NAME_TXT = "user_friends_friends_username";
	public BlackListCover mBlackListCover = new BlackListCover();
	public DataLoader mFriendsSendRequest;
	/**
	 * Role ids compared against getRoleId(): 6 sends add-friend taps to the follow loaders and
	 * hides chat on one's own profile, and 7 suppresses friend counts and action-bar subtitles.
	 */
	private static final int ROLE_FUNNNY = 6;
	private static final int ROLE_QUAPI = 7;

	public interface UploadBannerHelp {
		void onUploadBanner();
		
		void onUploadAvtar(); 
		
		void onUploadActarSuccess();
	}

	public ProfileCover(Fragment mFragment,int mode) {
		super(mFragment.getActivity());
		// The default avatar covers the empty-URI, failed and still-loading states, so the photo
		// slot is never blank while a load is pending.
		mOptionsUserIcon = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.default_useravatar)
			.showImageOnFail(R.drawable.default_useravatar)
			.showImageOnLoading(R.drawable.default_useravatar)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		this.mFragment=mFragment;
		// The inflated view is kept in the view field and handed to HolderCover for lookups.
		view=FontUtil.applyFontByInflate(mFragment.getActivity(), R.layout.profile_cover, this, true);
		if(holder==null){
		 holder = new HolderCover(view,mFragment.getActivity());
		}
	}

	/**
	 * Sets the bitmap directly, bypassing the image loader. A later setData loads the avatar URL
	 * again through fillUI.
	 */
	public void updateAvatar(Bitmap bitmap){
		 holder.personal_photo.setImageBitmap(bitmap);
	}

	/**
	 * Returns null when no holder exists yet.
	 */
	public ClipView getClipView() {
		if(holder!=null) {
			return holder.clipView;
		} else {
			return null;
		}
	}
	
	/**
	 * The fields are assigned before fillUI because it and its helpers read mTokenClient, isHome
	 * and isEdit instead of taking them as parameters. Listeners are attached afterwards.
	 */
	public void setData(SubscriberDetailForm userInfo,boolean isFirst, TokenClient mTokenClient,boolean isHome,boolean isEdit){
		if(holder==null){
			 holder = new HolderCover(view,mFragment.getActivity());
			}
		mUserInfo=userInfo;
		this.mTokenClient= mTokenClient;
		this.isHome=isHome;
		this.isEdit=isEdit;
		fillUI(mUserInfo);
		setOnClick(isFirst);
	}

	/**
	 * Shows the clipped state and brings the avatar group back. A running fade-out is cancelled
	 * first; ObjectAnimator.cancel also fires onAnimationEnd, which sets the group INVISIBLE. The
	 * next two lines are needed to undo that, and they leave the group visible, so the check below
	 * then skips the fade-in.
	 */
	public void clipView(boolean needAnimation) {
		if(holder!=null && holder.clipView!=null) {
			holder.clipView.clip();
			if(animOut!=null && animOut.isRunning()) {
				animOut.cancel();
				holder.vpAvatar.setVisibility(View.VISIBLE);
				holder.vpAvatar.setAlpha(1.0f);
			}
			// The fade-in runs only from a fully hidden group and never restarts while it is
			// running. With needAnimation false, the group appears at once at full alpha.
			if(holder.vpAvatar.getVisibility()==View.INVISIBLE && !animIn.isRunning()) {
				if (needAnimation) {
					animIn.start();
				} else {
					holder.vpAvatar.setVisibility(View.VISIBLE);
					holder.vpAvatar.setAlpha(1.0f);
				}
			}
		}
	}

	/**
	 * Reverses clipView. A running fade-in is cancelled and the group hidden straight away, so the
	 * check below does not start a fade-out on a half-faded group. Otherwise a visible group fades
	 * out over 300 ms, and animOut's end listener hides it.
	 */
	public void fillView() {
		if(holder!=null && holder.clipView!=null) {
			holder.clipView.fill();
			if(animIn!=null && animIn.isRunning()) {
				animIn.cancel();
				holder.vpAvatar.setVisibility(View.INVISIBLE);
			}
			if(holder.vpAvatar.getVisibility()==View.VISIBLE && !animOut.isRunning()) {
				animOut.start();
			}
		}
	}

	/**
	 * A null user leaves the card as it was. The overrides for role 6, blacklisted users and video
	 * URLs run after setFriendsRelation, so they win over the visibility it sets.
	 */
	private void fillUI(SubscriberDetailForm userInfo){
		if(userInfo!=null){
			holder.personal_introduce.setVisibility(View.VISIBLE);
			// An empty signature shows a placeholder string in the paler color. A real signature
			// switches the color back to white, because the view may still hold the placeholder
			// color from an earlier fill.
			if(TextUtils.isEmpty(userInfo.getSignature())){
				 holder.personal_introduce.setText(getResources().getString(R.string.personal_setting_text));
				 holder.personal_introduce.setTextColor(getResources().getColor(R.color.white_paler));
			 }else{
				 holder.personal_introduce.setTextColor(getResources().getColor(R.color.white));

				 holder.personal_introduce.setText(mUserInfo.getSignature().toString());
			 }
			holder.personal_user_name.setText(mUserInfo.getNickName());
			holder.personal_user_name.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(mUserInfo.getAvatar(), new CircularImageViewAware(holder.personal_photo), mOptionsUserIcon);
			// Sex 0 gets the male icon and every other value gets the female icon.
			if (mUserInfo.getSex() == 0) {
				holder.ivGender.setImageResource(R.drawable.profile_male_icon);
			} else {
				holder.ivGender.setImageResource(R.drawable.profile_female_icon);
			}
			String tag=mUserInfo.getUserTag();
			// The literal text "null" counts as no tags. Tags are separated by '|', so "a|b|c"
			// fills three of the five label views and hides the other two.
			if(!TextUtils.isEmpty(tag)&&!tag.equals("null")){
				holder.layout_tag.setVisibility(View.VISIBLE);
				String []tags = tag.split("\\|");
				setTagText(tags.length,holder,tags);
			}else{
				holder.layout_tag.setVisibility(View.GONE);
			}
			setFollowView();
			setFriendsRelation();
			if (mTokenClient != null && mTokenClient.getRoleId() == ROLE_FUNNNY && mTokenClient.getUid() == mUserInfo.getUid()) {
				holder.btnChat.setVisibility(View.GONE);
			}
			if(mUserInfo.isBlack()){
				holder.btnChat.setVisibility(View.GONE);
				holder.personal_set_btn.setVisibility(View.GONE);
				holder.personal_edit_btn.setVisibility(View.GONE);
			}
			// With a video URL, the record button takes the place of the gender icon; without one,
			// the icon comes back.
			if (!TextUtils.isEmpty(mUserInfo.getVideoUrl())) {
				holder.img_record.setVisibility(View.VISIBLE);
				holder.ivGender.setVisibility(View.GONE);
			} else {
				holder.img_record.setVisibility(View.GONE);
				holder.ivGender.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Runs only on profiles other than one's own. The follow button is shown only when isCanFollow
	 * is true; otherwise its visibility and text are left as they were. A followed user gets a
	 * non-activated button with the following text, and an unfollowed user the reverse. The follow
	 * and unfollow callbacks call this again to flip the button after a 200 response.
	 */
	private void setFollowView(){
		if(!isHome){
			setActionBarTitle(mUserInfo.getNickName()!=null?mUserInfo.getNickName().toString():"",mUserInfo.getRemark()
					!=null?mUserInfo.getRemark().toString().trim():"",mUserInfo.getRoleId());
			if(mUserInfo.isCanFollow()){
				if(mUserInfo.isCanFollow()){
					holder.btnFollow.setVisibility(View.VISIBLE);
				}else{
					holder.btnFollow.setVisibility(View.GONE);
				}
				if(mUserInfo.isFollowed()){
					holder.btnFollow.setActivated(false);
					holder.btnFollow.setText(R.string.following);
				}else{
					holder.btnFollow.setActivated(true);
					holder.btnFollow.setText(R.string.un_following);
				}
			}
		}
	}

	/**
	 * Shows at most as many tags as there are label views (five). For example, seven tags fill all
	 * five labels and the last two tags are dropped; two tags fill two labels and hide three.
	 */
	private void setTagText(int size,HolderCover holder,String[] listStr){
		holder.layout_tag.setVisibility(View.VISIBLE);
		int len=Math.min(size, holder.tv_label.length);
		for (int i=0;i<len;i++){
			holder.tv_label[i].setText(listStr[i]);
			holder.tv_label[i].setVisibility(View.VISIBLE);
		}
		for (int i=len;i<holder.tv_label.length;i++){
			holder.tv_label[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Name, memo and remark default to "" and are trimmed before they become the title and
	 * subtitle. Role 6 skips the relation switch entirely. Relation values other than 0 to 3
	 * change nothing.
	 */
	private void setFriendsRelation(){
		String name="";
		if(mUserInfo.getNickName()!=null){
			name=mUserInfo.getNickName().toString().trim();
		}
		String memo="";
		if(mUserInfo.getMemo()!=null){
			memo=mUserInfo.getMemo().toString().trim();
		}
		String remark="";
		if(mUserInfo.getRemark()!=null){
			remark=mUserInfo.getRemark().toString().trim();
		}
		if (mUserInfo.getRoleId() == ROLE_FUNNNY) {
			if (isHome) {
				holder.personal_set_btn.setVisibility(View.VISIBLE);
				holder.personal_edit_btn.setVisibility(View.VISIBLE);
			} else if (!isEdit) {
				setActionBarTitle(name, remark, mUserInfo.getRoleId());
			}
		} else {
			// For relations 1 to 3, a non-empty memo replaces the nickname as the title. Because
			// setActionBarTitle also writes the name TextView, a memo of "Bob" replaces the
			// nickname fillUI showed on the card.
			switch (mUserInfo.getRelation()) {
				case 0:
					// Relation 0 hides the button group, chat, follow and the whole count row. On
					// the home profile it shows the settings and edit buttons instead.
					holder.profile_layout_btn.setVisibility(View.GONE);
					holder.btnChat.setVisibility(View.GONE);
					if (isHome) {
						holder.personal_set_btn.setVisibility(View.VISIBLE);
						holder.personal_edit_btn.setVisibility(View.VISIBLE);
					} else if (!isEdit) {

						setActionBarTitle(name, remark, mUserInfo.getRoleId());
					}
					holder.btnFollow.setVisibility(View.GONE);
					holder.friendsLayout.setVisibility(View.GONE);
					break;
				// Relation 1 shows chat and all three counts, including the friend count.
				case 1:
					if (TextUtils.isEmpty(memo)) {
						setActionBarTitle(name, remark, mUserInfo.getRoleId());
					} else {
						setActionBarTitle(memo, remark, mUserInfo.getRoleId());
					}
					holder.btnChat.setVisibility(View.VISIBLE);
					holder.personal_set_btn.setVisibility(View.GONE);
					holder.personal_edit_btn.setVisibility(View.GONE);
					setFriendsNum();
					break;
				// Relations 2 and 3 behave the same: they show the button group, hide chat, and
				// show only the follow and fan counts.
				case 2:
					if (TextUtils.isEmpty(memo)) {
						setActionBarTitle(name, remark, mUserInfo.getRoleId());
					} else {
						setActionBarTitle(memo, remark, mUserInfo.getRoleId());
					}
					holder.profile_layout_btn.setVisibility(View.VISIBLE);
					holder.btnChat.setVisibility(View.GONE);
					holder.personal_set_btn.setVisibility(View.GONE);
					holder.personal_edit_btn.setVisibility(View.GONE);
					setFollowAndFansNum();
					break;
				case 3:
					if (TextUtils.isEmpty(memo)) {
						setActionBarTitle(name, remark, mUserInfo.getRoleId());
					} else {
						setActionBarTitle(memo, remark, mUserInfo.getRoleId());
					}
					holder.btnChat.setVisibility(View.GONE);
					holder.profile_layout_btn.setVisibility(View.VISIBLE);
					holder.personal_set_btn.setVisibility(View.GONE);
					holder.personal_edit_btn.setVisibility(View.GONE);
					setFollowAndFansNum();
					break;
			}
		}
	}

	/**
	 * Role 7 hides the whole count row. For other roles, each count shows only when above zero and
	 * is formatted into its string resource; a user with 0 friends, 3 follows and 0 fans shows
	 * only "follows" text.
	 */
	private void setFriendsNum(){
		Context context = mFragment.getActivity();
		if(mUserInfo.getRoleId()!=ROLE_QUAPI){
			if (mUserInfo.getFriendsNum() > 0) {
				holder.friends_txt.setVisibility(View.VISIBLE);
				holder.friends_txt.setText(String.format(context.getString(R.string.txt_friend), mUserInfo.getFriendsNum()));
			} else {
				holder.friends_txt.setVisibility(View.GONE);
			}
			if (mUserInfo.getFollowsNum() > 0) {
				holder.focus_txt.setVisibility(View.VISIBLE);
				holder.focus_txt.setText(String.format(context.getString(R.string.txt_follow), mUserInfo.getFollowsNum()));
			} else {
				holder.focus_txt.setVisibility(View.GONE);
			}
			if (mUserInfo.getFansNum() > 0) {
				holder.fans_txt.setVisibility(View.VISIBLE);
				holder.fans_txt.setText(String.format(context.getString(R.string.txt_fans), mUserInfo.getFansNum()));
			} else {
				holder.fans_txt.setVisibility(View.GONE);
			}
		}else{
			holder.friendsLayout.setVisibility(View.GONE);
		}
	}




	/**
	 * Leaves friends_txt untouched. The row is hidden only when both counts are zero, so one
	 * follower is enough to keep it.
	 */
	private void setFollowAndFansNum(){
		Context context = mFragment.getActivity();
		if(mUserInfo.getFollowsNum()>0){
			holder.focus_txt.setVisibility(View.VISIBLE);
			holder.focus_txt.setText(String.format(context.getString(R.string.txt_follow),mUserInfo.getFollowsNum()));
		}else{
			holder.focus_txt.setVisibility(View.GONE);
		}
		if(mUserInfo.getFansNum()>0){
			holder.fans_txt.setVisibility(View.VISIBLE);
			holder.fans_txt.setText(String.format(context.getString(R.string.txt_fans),mUserInfo.getFansNum()));
		}else{
			holder.fans_txt.setVisibility(View.GONE);
		}
		if(mUserInfo.getFollowsNum()==0&&mUserInfo.getFansNum()==0){
			holder.friendsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty subtitle clears the action-bar subtitle. A non-empty one is applied only when the
	 * role is not 7, so for role 7 any earlier subtitle stays. The name also goes into the card's
	 * name TextView.
	 */
	private void setActionBarTitle(String name,String subTitle,int roleId){
		if(TextUtils.isEmpty(subTitle)){
			mFragment.getActivity().getActionBar().setSubtitle(null);
		}else{
			if(roleId!=ROLE_QUAPI){
				mFragment.getActivity().getActionBar().setSubtitle(subTitle);
			}
		}
		mFragment.getActivity().getActionBar().setTitle(name);
		holder.personal_user_name.setText(name);
		
	}

	/**
	 * Every button goes to the single onClick listener, which dispatches on the view id.
	 */
	private void setOnClick(boolean isfirst){
		holder.btnChat.setOnClickListener(onClick);
		holder.personal_set_btn.setOnClickListener(onClick);
		holder.personal_edit_btn.setOnClickListener(onClick);
		holder.btnFollow.setOnClickListener(onClick);
		holder.personal_photo.setOnClickListener(onClick);
		holder.img_record.setOnClickListener(onClick);
		holder.btnChatSecond.setOnClickListener(onClick);
		holder.btnAddFriend.setOnClickListener(onClick);
		holder.friends_txt.setOnClickListener(onClick);
		holder.focus_txt.setOnClickListener(onClick);
		holder.fans_txt.setOnClickListener(onClick);
	}

	/**
	 * Passes the uid and a display name (the memo if set, else the nickname) under the extra keys
	 * the friends-of-friends screen reads.
	 */
	private void gotoOtherFriendList(){
		UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("fri_hisfri");
		Intent in = new Intent();
		in.setClass(mFragment.getActivity(), FriendsFriendsActivity.class);
		in.putExtra(USER_FRIENDS_UID_TXT, mUserInfo.getUid());
		String userName;
		if(!TextUtils.isEmpty(mUserInfo.getMemo())){
			userName=mUserInfo.getMemo();
		}else{
			userName=mUserInfo.getNickName();
		}
		in.putExtra(USER_FRIENDS_NAME_TXT, userName);
		mFragment.getActivity().startActivity(in);
	}

	/**
	 * Sends the uid as the only argument. Only a 200 state code marks the user followed and
	 * redraws the button; any other code, or a load error, shows the same toast.
	 */
	private void followUser(){
		List<Object> args = new ArrayList<>();
		args.add(mUserInfo.getUid());
		UserFollowLoader followLoader=new UserFollowLoader(mTokenClient);
		followLoader.init(new LoadListenner() {
			@Override
			public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
				ToastUtil.showToast(getContext(), "关注失败");
			}

			@Override
			public void onLoadEnd(Object data,int stateCode, DataLoader.LoadType operation) {
				if(stateCode==200){
					mUserInfo.setFollowed(true);
					setFollowView();
				}else{
					ToastUtil.showToast(getContext(), "关注失败");
				}

			}
		}, null, args);
		followLoader.loadData();
	}

	/**
	 * Mirror of followUser: a 200 response clears the followed flag and redraws the button, and
	 * anything else shows a toast.
	 */
	private void unFollowUser(){
		List<Object> args = new ArrayList<>();
		args.add(mUserInfo.getUid());
		UserUnFollowLoader unFollowLoader=new UserUnFollowLoader(mTokenClient);
		unFollowLoader.init(new LoadListenner() {
			@Override
			public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
				ToastUtil.showToast(getContext(), "取消关注失败");
			}

			@Override
			public void onLoadEnd(Object data,int stateCode, DataLoader.LoadType operation) {
				if(stateCode==200){
					mUserInfo.setFollowed(false);
					setFollowView();
				}else{
					ToastUtil.showToast(getContext(), "取消关注失败");
				}
			}
		}, null, args);
		unFollowLoader.loadData();
	}

	/**
	 * Sends the uid plus an empty second argument with a RELOAD load. On 200, the add button reads
	 * has_sent, loses its icon and centers its text. A 10005 code shows different messages
	 * depending on whether it arrives as a load error or as a state code.
	 */
	private void modifyFriendRelation(){
		if(!isFollow){
			mFriendsSendRequest = new FriendsSendRequest(mTokenClient);
			List<Object> args = new ArrayList<>();
			args.add(mUserInfo.getUid());
			args.add("");
			mFriendsSendRequest.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
					if(errorCode==10005){
						ToastUtil.showToast(mFragment.getActivity(), R.string.already_add_male);
					}
				}
				
				@Override
				public void onLoadEnd(Object data,int statecode, DataLoader.LoadType operation) {
					if(statecode==200){
						isFollow =true;
						holder.btnAddFriend.setText(R.string.has_sent);
						holder.btnAddFriend.setCompoundDrawables(null, null, null, null);
						holder.btnAddFriend.setGravity(Gravity.CENTER);
					}else if(statecode == 10005){
						ToastUtil.showToast(mFragment.getActivity(), R.string.string_add_fail);
					}else{
						ToastUtil.showToast(mFragment.getActivity(), R.string.string_is_friends_error);
					}
				}
			}, null, args);
			mFriendsSendRequest.loadData(DataLoader.LoadType.RELOAD);
		}
	}
	/**
	 * Responds to the blacklist dialog's save result. removeFlag 0 brings back add-friend and
	 * chat; any other flag hides chat. setFriendsRelation then re-applies the relation layout and
	 * can override these, for example hiding chat again for relation 0.
	 */
	BlackListCover.BlackCallbackHandler mBlackCallbackHandler = new BlackListCover.BlackCallbackHandler() {
		@Override
		public void onSaveFinish(boolean result, int removeFlag) {
			if (result) {
				ToastUtil.showToast(mFragment.getActivity(), removeFlag==0 ? "解除成功" : "添加成功");
				// 0 removes the user from the blacklist, any other value adds them
				mUserInfo.setBlack(removeFlag != 0);
				if (removeFlag == 0) {
					holder.btnAddFriend.setVisibility(View.VISIBLE);
					holder.btnChat.setVisibility(View.VISIBLE);
					holder.personal_set_btn.setVisibility(View.GONE);
					holder.personal_edit_btn.setVisibility(View.GONE);
				}else{
					holder.btnChat.setVisibility(View.GONE);
					holder.personal_set_btn.setVisibility(View.GONE);
					holder.personal_edit_btn.setVisibility(View.GONE);
				}
				setFriendsRelation();
				
			} else {
				ToastUtil.showToast(mFragment.getActivity(), removeFlag==0 ? "解除失败" : "添加失败");
			}
		}

		@Override
		public void onPositive(int removeFlag,long uid) {
		
		}

		@Override
		public void onCancel(int removeFlag) {
		
		}

	};
	/**
	 * Role-6 path for the add button: a user for whom isFamiliar is true gets an unfollow request,
	 * any other user a follow request. Both listeners are empty, so neither mUserInfo nor the card
	 * changes when the request finishes.
	 */
	private void followClick(){
		if (mUserInfo.isFamiliar()) {
			FunnyUnFollowLoader mFunnyUnFollowLoader = new FunnyUnFollowLoader(mTokenClient);
			List<Object> list = new ArrayList<>();
			list.add(mUserInfo.getUid());
			mFunnyUnFollowLoader.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

				}

				@Override
				public void onLoadEnd(Object data,int statecode, DataLoader.LoadType operation) {

				}
			}, null, list);
			mFunnyUnFollowLoader.loadData(DataLoader.LoadType.RELOAD);
		} else {
			FunnyFollowLoader mFunnyFollowLoader = new FunnyFollowLoader(mTokenClient);
			List<Object> list = new ArrayList<>();
			list.add(mUserInfo.getUid());
			mFunnyFollowLoader.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {

				}

				@Override
				public void onLoadEnd(Object data,int statecode, DataLoader.LoadType operation) {

				}
			}, null, list);
			mFunnyFollowLoader.loadData(DataLoader.LoadType.RELOAD);
		}
	}

	View.OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View clickedView) {
			// Dispatches on the clicked view id, so several buttons can share this one listener.
			switch (clickedView.getId()) {
				case R.id.btnAddFriend:
					UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("homepage_add");
					// Role 6 goes to the follow or unfollow loaders; every other role sends a
					// friend request.
					if (mUserInfo.getRoleId() == ROLE_FUNNNY) {
						followClick();
					} else {
						modifyFriendRelation();
					}

					break;
				case R.id.btnChat:
				case R.id.btnChatSecond:
					UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("homepage_chat");
					PersonalSmsActivity.show(mFragment.getActivity(), mUserInfo);
					break;
				case R.id.btnFollow:
					// The current followed flag picks the action, and the callback flips it, so
					// taps alternate between follow and unfollow.
					if(!mUserInfo.isFollowed()){
						followUser();
					}else{
						unFollowUser();
					}
					break;
				case R.id.personal_set_btn:
					UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("me_setting");
					Intent intent = new Intent();
					intent.setClass(mFragment.getActivity(), PersonalSettingActivity.class);
					// Started from the activity, so result code 65284 goes to the activity's
					// onActivityResult.
					mFragment.getActivity().startActivityForResult(intent, 65284);
					break;
				case R.id.personal_photo:
					// Only one's own home profile opens photo changing, which casts the fragment
					// to ProfileFragment and needs it to be one. Other profiles open the full-size
					// avatar viewer, and only when an avatar URL exists.
					if(mUserInfo.getUid()==mTokenClient.getUid()&&isHome) {
						UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("me_avatar");
						((ProfileFragment) mFragment).changePhoto(mUserInfo,1);
						
					}else{
						if(!TextUtils.isEmpty(mUserInfo.getAvatar())){
								UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("homepage_avatar");
							ProfileHeadShowActivity.show(mFragment.getActivity(),mUserInfo.getAvatar());
						}
						
					}
					break;
				case R.id.personal_edit_btn:
					// Past this check avatar and nickname are dereferenced, so both must be
					// non-null.
					if (mUserInfo==null||mUserInfo.isNoData()) {
						return;
					}
					UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("me_editinfo");

					// The edit screen gets the fields in a nested Bundle under the key "bundle",
					// plus the whole form as a Serializable, and replies with request code 800.
					Intent editintent = new Intent();
					editintent.setClass(mFragment.getActivity(),
							PersonalEditInfoActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("signametrue", mUserInfo.getSignature() != null
							? mUserInfo.getSignature().toString() : "");
					mBundle.putString("avatar", mUserInfo.getAvatar().toString());
					mBundle.putString("nikeName", mUserInfo.getNickName().toString());
					mBundle.putLong("uid", mUserInfo.getUid());
					mBundle.putString("userTag", mUserInfo.getUserTag());
					mBundle.putSerializable("userform", mUserInfo);
					editintent.putExtra("bundle", mBundle);
					mFragment.getActivity()
							.startActivityForResult(
									editintent,
									800);
					break;
				case R.id.layout_tag_click_layout:
					Intent ctIntent=new Intent(mFragment.getActivity(), PersonalChangeThemeActivity.class);
					mFragment.getActivity().startActivity(ctIntent);
					break;
				case R.id.img_record:
					if (!TextUtils.isEmpty(mUserInfo.getVideoUrl())) {
						if (mUserInfo.getUid() == mTokenClient.getUid()) {
							UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("me_selfie_play");
						} else {
							UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("homepage_selfie");
						}
						// The MIME type comes from the URL's file extension through MimeTypeMap.
						// The video opens in any app that handles ACTION_VIEW for that URI and
						// type.
						String extension = MimeTypeMap.getFileExtensionFromUrl(mUserInfo.getVideoUrl());
						String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
						Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
						mediaIntent.setDataAndType(Uri.parse(mUserInfo.getVideoUrl()), mimeType);
						mFragment.getActivity().startActivity(mediaIntent);
					}
					break;
//                黑名单
				case R.id.profile_black_btn:
					// Flag 0 asks to remove a blacklisted user and flag 1 asks to add one.
					// mBlackCallbackHandler receives the result.
					if (mUserInfo.isBlack()) {
						mBlackListCover.startChangeUserCover(mFragment.getActivity(), mBlackCallbackHandler, mTokenClient, mUserInfo.getUid(), 0);
					} else {
						mBlackListCover.startChangeUserCover(mFragment.getActivity(), mBlackCallbackHandler, mTokenClient, mUserInfo.getUid(), 1);
					}
					break;
				case R.id.user_friends_layout_txt:
					gotoOtherFriendList();
					break;
				case R.id.friends_focus_txt:
					UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("fri_follow");

					String userNameFollow;
					if(!TextUtils.isEmpty(mUserInfo.getMemo())){
						userNameFollow=mUserInfo.getMemo();
					}else{
						userNameFollow=mUserInfo.getNickName();
					}
					// The follow list opens with type 2 and the fan list below with type 1, each
					// titled with the memo if set, else the nickname.
					FansFollowListActivity.show(mFragment.getActivity(),userNameFollow,mUserInfo.getUid(),2);
					break;
				case R.id.friends_fans_txt:
					UmengTrackingAgent.getInstance(mFragment.getActivity()).sendEvent("fri_fans");
					String userNameFolans;
					if(!TextUtils.isEmpty(mUserInfo.getMemo())){
						userNameFolans=mUserInfo.getMemo();
					}else{
						userNameFolans=mUserInfo.getNickName();
					}
					FansFollowListActivity.show(mFragment.getActivity(),userNameFolans,mUserInfo.getUid(),1);

					break;
			default:
				break;
			}
		}
	};

	/**
	 * The inflated root and its view holder. The constructor creates the holder, and setData
	 * creates one again if it is missing.
	 */
	View view;
	public HolderCover holder;
	/**
	 * Looks up and caches the cover's child views. From btnAddFriend onward, lookups call the
	 * enclosing layout's findViewById instead of the passed view. It also builds the two
	 * avatar-group fade animators.
	 */
	public class HolderCover{

		TextView personal_user_name;
		TextView personal_introduce;
		LinearLayout profile_layout_btn;
		CircularImageView personal_photo;
		DrawableCenterButton btnChat;
		ImageButton personal_set_btn;
		ImageButton personal_edit_btn;
		LinearLayout friendsLayout;
		TextView friends_txt;
		TextView focus_txt;
		TextView fans_txt;
		DrawableCenterButton btnChatSecond;
		DrawableCenterButton btnFollow;
		DrawableCenterButton btnAddFriend;
		TextView[] tv_label = new TextView[5];
		ViewGroup layout_tag;
		ClipView clipView;
		ViewGroup vpAvatar;
		CircularImageView ivGender;
		ImageView img_record;
		public HolderCover(View view,Context context){
			personal_user_name=(TextView) view.findViewById(R.id.personal_user_name);
			personal_introduce=(TextView) view.findViewById(R.id.personal_text);
			profile_layout_btn=(LinearLayout) view.findViewById(R.id.profile_layout_btn);
			personal_photo=(CircularImageView) view.findViewById(R.id.personal_photo);
			btnChat=(DrawableCenterButton) view.findViewById(R.id.btnChat);
			personal_set_btn=(ImageButton) view
					.findViewById(R.id.personal_set_btn);
			personal_edit_btn=(ImageButton) view
					.findViewById(R.id.personal_edit_btn);
			friendsLayout=(LinearLayout) view.findViewById(R.id.profile_cover_friends_layout);
			friends_txt=(TextView) view.findViewById(R.id.user_friends_layout_txt);
			focus_txt=(TextView) view.findViewById(R.id.friends_focus_txt);
			fans_txt=(TextView) view.findViewById(R.id.friends_fans_txt);
			btnChatSecond=(DrawableCenterButton) view.findViewById(R.id.btnChatSecond);
			btnFollow=(DrawableCenterButton) view.findViewById(R.id.btnFollow);
			btnAddFriend=(DrawableCenterButton) findViewById(R.id.btnAddFriend);
			tv_label[0]=(TextView)findViewById(R.id.txt_label_one);
			tv_label[1]=(TextView)findViewById(R.id.txt_label_two);
			tv_label[2]=(TextView)findViewById(R.id.txt_label_three);
			tv_label[3]=(TextView)findViewById(R.id.txt_label_four);
			tv_label[4]=(TextView)findViewById(R.id.txt_label_five);
			layout_tag=(ViewGroup) findViewById(R.id.layout_tag);
			clipView = (ClipView) findViewById(R.id.clipView);
			vpAvatar = (ViewGroup) findViewById(R.id.personal_vp_avatar);
			ivGender = (CircularImageView) findViewById(R.id.profile_photo);
			img_record= (ImageView) findViewById(R.id.img_record);
			// Fades from the current alpha to 0 over 300 ms and hides the group at the end. The
			// end listener also fires on cancel, which is why clipView restores visibility after
			// cancelling.
			animOut = ObjectAnimator.ofFloat(vpAvatar, "alpha", 0f).setDuration(300);
			animOut.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					vpAvatar.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animOut.setInterpolator(new DecelerateInterpolator(0.2f));

			// Fades from 0 to 1 over 300 ms and makes the group visible as it starts, so it never
			// fades in while hidden.
			animIn = ObjectAnimator.ofFloat(vpAvatar, "alpha", 0f, 1f).setDuration(300);
			animIn.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					vpAvatar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animIn.setInterpolator(new DecelerateInterpolator(0.2f));
			setFriendsTextBold(friends_txt,focus_txt,fans_txt);
		}
	}

	/**
	 * Assigned in HolderCover's constructor and null before it runs.
	 */
	ObjectAnimator animOut;
	ObjectAnimator animIn;

	/**
	 * Fake bold is applied through each view's TextPaint, so no bold font file is needed; the
	 * holder calls this once for the three count views.
	 */
	private void setFriendsTextBold(TextView text1,TextView text2,TextView text3){
		TextPaint paint1 = text1.getPaint();
		paint1.setFakeBoldText(true);
		TextPaint paint2 = text2.getPaint();
		paint2.setFakeBoldText(true);
		TextPaint paint3 = text3.getPaint();
		paint3.setFakeBoldText(true);
	}
}
