/*
 * Binds the rows of a friends list whose items live in the list held by a CommonAdapterHelper. The
 * requestType given at construction decides which bean each row is cast to and which binder fills
 * it. newView inflates a row and stores a Holder as its tag, and bindView reads that Holder back
 * and dispatches to a binder. Follow buttons start a UserFollowLoader kept in mLoader. When it
 * ends, isFollow restyles a FriendForm row in place, or userFollowLoader removes the followed user
 * from the helper's list and refreshes. follow() is the shared painter for the button and its
 * optional toast.
 */
package com.duanqu.qupai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.activity.PersonalSmsActivity;
import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.bean.SystemRmdUserForm;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.UserFollowLoader;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友管理的适配器
 * 
 * @className：FriendsAdapter
 * 
 */
public class FriendsAdapter extends CommentBaseAdapter {
	/**
	 * Holds the most recent follow request; each click or follow call replaces it, so only the
	 * latest loader is referenced here.
	 */
	private DataLoader mLoader;

	/**
	 * Selects the binder in bindView: 0 and 6 bind SimpleUserForm rows, 5 binds SystemRmdUserForm
	 * rows, and any other value binds FriendForm rows. Inside the binders, 2 turns a new follow
	 * into the friends state, 7 shows action icons, and 4 or 6 show a follow button on simple
	 * rows.
	 */
	public int requestType = 0;
	public int FOLLOW_TYPE = 0;
	public	ArrayList<FriendForm>  mFriendsList = new ArrayList<FriendForm>();
	public ArrayList<SimpleUserForm> mSimpleUserList = new ArrayList<SimpleUserForm>();
	public Context mContext;
	public LayoutInflater mInflater;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	
	protected CommonAdapterHelper mCommonAdapterHelper;
	/**
	 * Shared by all three binders; the small loading drawable is shown both while loading and on
	 * failure, and RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
	 */
	private DisplayImageOptions mOptionsUserIcon = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.showImageOnFail(R.drawable.user_icon_loading_small)
			.showImageOnLoading(R.drawable.user_icon_loading_small)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
			.cacheOnDisc(true).build();

	/**
	 * The item list is not held here; every count and lookup goes through comHelper, so the helper
	 * owns the data and this adapter only reads from it or removes from it after a follow.
	 */
	public FriendsAdapter(Context context, CommonAdapterHelper comHelper, int requestType,
			String uid) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mCommonAdapterHelper = comHelper;
		this.requestType = requestType;
	}

	@Override
	public int getCount() {
		List<Object> list = (List<Object>) mCommonAdapterHelper.getItemList();
		// A null list from the helper counts as empty, giving zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Reads the helper's list on every call, so the item reflects any removal userFollowLoader
		// has made since the last bind.
		int size = ((ArrayList) mCommonAdapterHelper.getItemList()).size();
		return position>size? null:((ArrayList) mCommonAdapterHelper.getItemList()).get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when a row is removed.
		return position;
	}

	/**
	 * View cache built once per row in newView and attached as the view's tag, so binding a
	 * recycled row needs no further findViewById calls.
	 */
	public final class Holder {
		public CircularImageView userPic;
		public TextView userName;
		public TextView userDesc;
		public LinearLayout follow_layout;
		public ImageView isTalent;
		public ImageView follow_img, img_follow, new_friends,action_icon;
		public TextView tv_follow;
		public int flag;
	}

	@Override
	public void bindView(int index, View view) {
		// The tag is set in newView, so only views built by this adapter's newView may be bound
		// here.
		Holder holder = (Holder) view.getTag();
		int position = index;
		// For example, requestType 5 goes to bindSysView, 2 or 7 to bindFriendView, and 0 or 6 to
		// bindSimpUserView.
		if (requestType != 0 && requestType != 6) {
			if (requestType == 5) {
				bindSysView(position, holder);
			} else {
				bindFriendView(position, holder);
			}
		} else {
			bindSimpUserView(position, holder);
		}
	}

	/**
	 * 绑定FriendForm 列表里面的用户信息
	 * @param position
	 * @param holder
	 */
	private void bindFriendView(final int position, final Holder holder) {
		// Both locals hold the same item; the click listener and isFollow write the new follow
		// state into friendForm, so a later rebind reads the updated value.
		final FriendForm friendForm = (FriendForm) getItem(position);
		final FriendForm ff = (FriendForm) getItem(position);
		if (ff.getUser().getIsTalent() == 1) {
			holder.isTalent.setVisibility(View.VISIBLE);
		} else {
			holder.isTalent.setVisibility(View.GONE);
		}

		if (ff.getIsNew() == 1) {
			holder.new_friends.setVisibility(View.VISIBLE);
		} else {
			holder.new_friends.setVisibility(View.GONE);

		}
		// Hides the follow button on the signed-in user's own row.
		if (ff.getUser().getUid() == UserContext.getInstance().getUserForm()
				.getUid()) {
			holder.follow_layout.setVisibility(View.GONE);
		} else {
			holder.follow_layout.setVisibility(View.VISIBLE);

		}
		if (ff != null) {
			String name = ff.getUser().getNickName();
			final Long uid = ff.getUser().getUid();
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				holder.userName.setText(name);
			}
			String iconurl = ff.getUser().getAvatar();
			// With no avatar URL, any pending load into this recycled view is cancelled before the
			// placeholder is set, so an image requested for an earlier row cannot land here.
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl,
						new CircularImageViewAware(holder.userPic),
						mOptionsUserIcon);
			} else {
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic.setImageResource(R.drawable.user_icon_loading_small);
			}
			holder.userDesc.setVisibility(View.VISIBLE);
			holder.img_follow.setVisibility(View.GONE);
			holder.userDesc.setText(ff.getUser().getSignature());

			// 设置加关注的状态
			setFollowStatus(ff, holder);
			// Only type 7 shows the action icon; an action type other than 1, 2 or 4 leaves the
			// icon visible with whatever image the recycled view last had.
			if (requestType == 7) {// 通知中都显示
				holder.action_icon.setVisibility(View.VISIBLE);
				int actiontype = ff.getUser().getActionType();

				if (actiontype == 1) {
					holder.action_icon
							.setImageResource(R.drawable.detials_forwarding);
				} else if (actiontype == 2) {
					holder.action_icon.setImageResource(R.drawable.detials_like);

				} else if (actiontype == 4) {
					holder.action_icon
							.setImageResource(R.drawable.detials_comments);
				}
			}else{
				holder.action_icon.setVisibility(View.GONE);

			}

			// The listener is replaced on every bind, so a recycled row always acts on its current
			// item.
			holder.follow_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The current follow state goes into the request; isFollow later reads the
					// value reported back as isfollow to choose the new state.
					mLoader = new UserFollowLoader(QupaiApplication.getTokenManager(mContext),
							friendForm.getIsFollow(), String.valueOf(uid));
					mLoader.init(new DataLoader.LoadListenner() {

						@Override
						public void onLoadStart(int operation) {

						}

						@Override
						public void onLoadError(Object data, int operation,
								int message) {

						}

						@Override
						public void onLoadEnd(Object result, Object isfollow,
								int operation) {
							// In type 2 lists a successful follow is passed on as isFans, which
							// makes isFollow store and show the friends state instead of plain
							// followed.
							boolean isFans = false;
							if(requestType == 2){
								isFans = true;
							}
							isFollow(result, isfollow, friendForm, holder,
									isFans);
						}
					}, null, null);
					mLoader.reload();
				}
			});

		}

	}

	/**
	 * 绑定SimpleUserForm 的用户信息
	 * 
	 * @param position
	 * @param holder
	 */
	private void bindSimpUserView(final int position, final Holder holder) {
		// A null item binds nothing, leaving the recycled row's previous contents on screen.
		final SimpleUserForm suf = (SimpleUserForm) getItem(position);
		if (suf != null) {
			final String name = suf.getNickName();
			final String signature = suf.getSignature();
			final Long uid = suf.getUid();
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				holder.userName.setText(name);
			}

			String iconurl = suf.getAvatar();
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl,
						new CircularImageViewAware(holder.userPic),
						mOptionsUserIcon);
			} else {
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic.setImageResource(R.drawable.user_icon_loading_small);
			}

			if (suf.getIsTalent() == 1) {
				holder.isTalent.setVisibility(View.VISIBLE);
			} else {
				holder.isTalent.setVisibility(View.GONE);
			}

			if (suf.getUid() == UserContext.getInstance().getUserForm()
					.getUid()) {
				holder.follow_layout.setVisibility(View.GONE);
			} else {
				holder.follow_layout.setVisibility(View.VISIBLE);

			}
			// Types 4 and 6 always start with the plain follow style, and the click always sends
			// follow state 0, whatever the user's real state is.
			if (requestType == 6 || requestType == 4) {
				if (suf.getIsTalent() == 1) {
					holder.isTalent.setVisibility(View.VISIBLE);
				} else {
					holder.isTalent.setVisibility(View.GONE);
				}

				if (suf.getIsNew() == 1) {
					holder.new_friends.setVisibility(View.VISIBLE);
				} else {
					holder.new_friends.setVisibility(View.GONE);

				}
				holder.userDesc.setVisibility(View.VISIBLE);
				holder.img_follow.setVisibility(View.GONE);
				holder.userDesc.setText(signature);

				holder.userDesc.setVisibility(View.VISIBLE);

				// 设置加关注的状态
				follow(holder, 1, R.drawable.follow_bg_selector, 0,
						R.drawable.personal_follow_btn_selector,
						mContext.getResources().getString(R.string.follow_tv),
						0);

				holder.follow_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLoader = new UserFollowLoader(QupaiApplication.getTokenManager(mContext),
								0, String.valueOf(uid));
						mLoader.init(new DataLoader.LoadListenner() {

							@Override
							public void onLoadStart(int operation) {

							}

							@Override
							public void onLoadError(Object data,
									int operation, int message) {

							}

							@Override
							public void onLoadEnd(Object result,
									Object isfollow, int operation) {

								// When this first request ends, userFollowLoader sends a second
								// follow request for the same uid, and only that second result
								// changes the list.
								userFollowLoader(uid, position);
							}
						}, null, null);
						mLoader.reload();
					}
				});
			} else {
				holder.userDesc.setText(signature);
				holder.userDesc.setVisibility(View.VISIBLE);
				holder.img_follow.setVisibility(View.GONE);
				
				if(AppConfig.isRelease) {//发布版本要隐藏回复信息按钮
					holder.follow_layout.setVisibility(View.GONE);
				} else {
					// Passing follow 2 makes follow() color the label green, and a toast id of 0
					// shows nothing, so this only styles the button as a message action.
					follow(holder, 2, R.drawable.follow_bg_selector,
							0, 
							R.drawable.personal_follow_sms_btn_selector,
							mContext.getResources().getString(
									R.string.follow_sms), 0);
					
					
				// The receiving activity must read the bundle stored under the extra "bundle" with
				// the keys "Uid" and "NickName".
				holder.follow_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mContext, PersonalSmsActivity.class);

						Bundle bundle = new Bundle();
						bundle.putLong("Uid", uid);
						bundle.putString("NickName", name);
						intent.putExtra("bundle", bundle);
						mContext.startActivity(intent);
					}
				});
				}
			}

		}
	}

	/**
	 * 绑定通讯录 ，qq好友、新浪微博 列表用户信息
	 * 
	 * @param position
	 * @param holder
	 */
	private void bindSysView(final int position, final Holder holder) {
		// A null item binds nothing; otherwise the row shows the screen name as its description
		// and a source icon beside it.
		final SystemRmdUserForm sruForm = (SystemRmdUserForm) getItem(position);
		if (sruForm != null) {
			final String name = sruForm.getNickName();
			final String screenName = sruForm.getScreenName();

			final int friendType = sruForm.getFriendType();
			final Long uid = sruForm.getUid();
			
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				holder.userName.setText(name);
			}
			
			if(sruForm.getIsNew() ==1){
				holder.new_friends.setVisibility(View.VISIBLE);
			}else{
				holder.new_friends.setVisibility(View.GONE);
				
			}

			String iconurl = sruForm.getAvatarUrl();
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl,
						new CircularImageViewAware(holder.userPic),
						mOptionsUserIcon);
			} else {
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic.setImageResource(R.drawable.user_icon_loading_small);
			}

			if (sruForm.getIsTalent() == 1) {
				holder.isTalent.setVisibility(View.VISIBLE);
			} else {
				holder.isTalent.setVisibility(View.GONE);
			}
			holder.userDesc.setVisibility(View.VISIBLE);
			holder.img_follow.setVisibility(View.VISIBLE);
			holder.userDesc.setText(screenName);

			// friendType 1, 2 and 3 choose the source icon; any other value keeps whatever
			// background the recycled view had.
			if (friendType == 1) {
				holder.img_follow
						.setBackgroundResource(R.drawable.sina_icon);
			} else if (friendType == 2) {
				holder.img_follow
						.setBackgroundResource(R.drawable.tecent_icon);
			} else if (friendType == 3) {
				holder.img_follow
						.setBackgroundResource(R.drawable.phone_icon);
			}
			if (sruForm.getUid() == UserContext.getInstance().getUserForm()
					.getUid()) {
				holder.follow_layout.setVisibility(View.GONE);
			} else {
				holder.follow_layout.setVisibility(View.VISIBLE);

			}
			// These rows always show the plain follow style, because a successful follow removes
			// the row instead of toggling it.
			follow(holder, 1, R.drawable.follow_bg_selector, 0,
					R.drawable.personal_follow_btn_selector,
					mContext.getResources().getString(R.string.follow_tv), 0);

			holder.follow_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the simple-user rows, the click sends a single request straight
					// through userFollowLoader.
					userFollowLoader(uid, position);
				}
			});

		}
	}

	/**
	 * 请求接口后 刷新adapter 界面
	 * 
	 * @param uid
	 *            用户id
	 * @param position 点击的item
	 */
	private void userFollowLoader(final Long uid, final int position) {

		// Always sends follow state 0, so this path can only follow, never unfollow.
		mLoader = new UserFollowLoader(QupaiApplication.getTokenManager(mContext),
				0, String.valueOf(uid));
		mLoader.init(new DataLoader.LoadListenner() {

			@Override
			public void onLoadStart(int operation) {

			}

			@Override
			public void onLoadError(Object data, int operation, int message) {

			}

			@Override
			public void onLoadEnd(Object result, Object isfollow, int operation) {

				// The casts require the loader to report an Integer code and state. Code 200 means
				// success, 10005 shows the blacklist toast, and any other code picks the failure
				// toast by the state.
				Integer code = (Integer) result;
				Integer follow = (Integer) isfollow;
				// On success the row for this uid is removed, wherever it now sits in the list.
				if (code == 200) {
					ArrayList<Object> simpleUserForm = (ArrayList<Object>) mCommonAdapterHelper
							.getItemList();
					
					// Looked up by uid, not position. For example, with rows A, B, C and C clicked
					// at position 2, if B is removed first, C sits at 1 and indexOfUid returns 1,
					// while position 2 would be past the end.
					int index = indexOfUid(simpleUserForm, uid);
					if (index >= 0) {
						simpleUserForm.remove(index);
					}

					// Refreshes the rows even when no match was found, and the success toast still
					// shows.
					notifyDataSetChanged();
					ToastUtil.showToast(mContext, R.string.follow_success);
				} else if (code == 10005) {
					ToastUtil
							.showToast(mContext, R.string.follow_black_list);
				} else if (follow == 0) {
					ToastUtil.showToast(mContext, R.string.follow_failed);
				} else if (follow == 1) {
					ToastUtil.showToast(mContext, R.string.unfollow_failed);
				} else if (follow == 2) {
					ToastUtil.showToast(mContext, R.string.unfollow_failed);
				}

			}
		}, null, null);
		mLoader.reload();
	}

	/**
	 * Linear scan that returns the first SimpleUserForm or SystemRmdUserForm whose uid equals the
	 * given one, or -1. FriendForm entries never match, and equals compares the boxed Long values
	 * by value.
	 */
	private int indexOfUid(List<Object> list, Long uid) {
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			if (o instanceof SimpleUserForm && uid.equals(((SimpleUserForm) o).getUid())) {
				return i;
			}
			if (o instanceof SystemRmdUserForm && uid.equals(((SystemRmdUserForm) o).getUid())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View newView(ViewGroup parent) {
		final Holder holder = new Holder();

		// Inflated with a null parent, so layout parameters from the row XML's root are not
		// applied.
		View itemView = mInflater.inflate(R.layout.list_item_friends, null);

		holder.userPic = (CircularImageView) itemView
				.findViewById(R.id.follow_userPic);
		holder.userName = (TextView) itemView
				.findViewById(R.id.follow_username);
		holder.userDesc = (TextView) itemView.findViewById(R.id.userDesc);
		holder.follow_layout = (LinearLayout) itemView
				.findViewById(R.id.follow_layout);
		holder.follow_img = (ImageView) itemView.findViewById(R.id.follow_img);
		holder.tv_follow = (TextView) itemView.findViewById(R.id.tv_follow);
		holder.img_follow = (ImageView) itemView.findViewById(R.id.img_follow);
		holder.isTalent = (ImageView) itemView
				.findViewById(R.id.daren_flag);
		holder.new_friends = (ImageView)itemView.findViewById(R.id.new_friends);
		holder.action_icon = (ImageView)itemView.findViewById(R.id.action_icon);

		// bindView casts this tag back to Holder.
		itemView.setTag(holder);
		return itemView;
	}

	@Override
	public void onDeleteItemView(int position) {
		// Without a helper the delete is ignored; otherwise the helper removes the item and sends
		// its own change notice.
		if (mCommonAdapterHelper != null) {
			mCommonAdapterHelper.deleteItem(position);
			mCommonAdapterHelper.notifyChange();
		}
	}

	/**
	 * 设置关注状态 关注
	 * 
	 * @param ff
	 * @param holder
	 */
	private void setFollowStatus(FriendForm ff, Holder holder) {
		// State 0 shows the follow label in green with the follow icon, 1 the followed label in
		// gray with no icon, and 2 the friends label in gray with the friends icon. Any other
		// value leaves the recycled row's previous styling.
		if (ff.getIsFollow() == 0) {
			holder.follow_layout
					.setBackgroundResource(R.drawable.follow_bg_selector);
			holder.follow_img.setVisibility(View.VISIBLE);
			holder.follow_img
					.setImageResource(R.drawable.personal_follow_btn_selector);
			holder.tv_follow.setText(mContext.getResources().getString(
					R.string.follow_tv));
			holder.tv_follow.setTextColor(mContext.getResources().getColor(
					R.color.follow_on_text_green_selector));
		} else if (ff.getIsFollow() == 1) {
			holder.follow_layout
					.setBackgroundResource(R.drawable.follow_on_bg_selector);
			holder.follow_img.setVisibility(View.GONE);
			holder.tv_follow.setText(mContext.getResources().getString(
					R.string.follow_on_tv));
			holder.tv_follow.setTextColor(mContext.getResources().getColor(
					R.color.follow_on_text_gray_selector));
		} else if (ff.getIsFollow() == 2) {
			holder.follow_layout
					.setBackgroundResource(R.drawable.follow_on_bg_selector);
			holder.follow_img.setVisibility(View.VISIBLE);
			holder.follow_img
					.setImageResource(R.drawable.personal_follow_friends_btn_selector);
			holder.tv_follow.setText(mContext.getResources().getString(
					R.string.friends));
			holder.tv_follow.setTextColor(mContext.getResources().getColor(
					R.color.follow_on_text_gray_selector));
		}
	}

	/**
	 * On code 200 the model is updated before the button is repainted, so a later rebind through
	 * setFollowStatus matches it. The transitions are 0 to 1, or 0 to 2 in fans lists, and 1 or 2
	 * back to 0.
	 */
	private void isFollow(Object result, Object isfollow, FriendForm friendForm,
			Holder holder, boolean isFans) {

		Integer code = (Integer) result;
		Integer follow = (Integer) isfollow;
		if (code == 200) {
			if (follow == 0) {
				if (!isFans) {
					// For example, an old state of 0 stores 1, paints the followed background with
					// no icon, and since follow is still 0, follow() turns the label gray and
					// shows the success toast.
					friendForm.setIsFollow(1);

					follow(holder, follow, R.drawable.follow_on_bg_selector,
							View.GONE, 0,
							mContext.getResources().getString(
									R.string.follow_on_tv),
							R.string.follow_success);
				} else {
					// The mutual "friends" look is shown here, and the stored state is 2, so a
					// rebind through setFollowStatus shows the same button.
					friendForm.setIsFollow(2);

					follow(holder, follow, R.drawable.follow_on_bg_selector,
							View.VISIBLE,
							R.drawable.personal_follow_friends_btn_selector,
							mContext.getResources().getString(
									R.string.friends), R.string.follow_success);
				}

			} else if (follow == 1) {
				// Unfollowing restores the plain follow style; the old state of 1 is non-zero, so
				// the label turns green again.
				friendForm.setIsFollow(0);

				follow(holder, follow, R.drawable.follow_bg_selector,
						View.VISIBLE, R.drawable.personal_follow_btn_selector,
						mContext.getResources().getString(R.string.follow_tv),
						R.string.unfollow_success);
			} else if (follow == 2) {
				friendForm.setIsFollow(0);

				follow(holder, follow, R.drawable.follow_bg_selector,
						View.VISIBLE, R.drawable.personal_follow_btn_selector,
						mContext.getResources().getString(R.string.follow_tv),
						R.string.unfollow_success);
			}
		} else if (code == 10005) {
			ToastUtil.showToast(mContext, R.string.follow_black_list);
		} else if (follow == 0) {
			ToastUtil.showToast(mContext, R.string.follow_failed);
		} else if (follow == 1) {
			ToastUtil.showToast(mContext, R.string.unfollow_failed);
		} else if (follow == 2) {
			ToastUtil.showToast(mContext, R.string.unfollow_failed);
		}
	}

	/**
	 * Paints the follow button: rid is the background, visible and follow_img set the icon, and a
	 * follow_img of 1 changes only visibility. A follow of 0 gives gray text and any other value
	 * green. isFollow passes the old state, so a new follow turns gray and an unfollow green, as
	 * setFollowStatus does. A non-zero follow_toast is shown as a toast.
	 */
	private void follow(Holder holder, int follow, int rid, int visible,
			int follow_img, String followtv, int follow_toast) {
		holder.follow_layout.setBackgroundResource(rid);
		if (follow_img == 1) {
			holder.follow_img.setVisibility(visible);
		} else {
			holder.follow_img.setVisibility(visible);
			holder.follow_img.setImageResource(follow_img);
		}

		holder.tv_follow.setText(followtv);
		if (follow == 0) {
			holder.tv_follow.setTextColor(mContext.getResources().getColor(
					R.color.follow_on_text_gray_selector));
		} else {
			holder.tv_follow.setTextColor(mContext.getResources().getColor(
					R.color.follow_on_text_green_selector));
		}

		if (follow_toast != 0) {
			ToastUtil.showToast(mContext, follow_toast);
		}
	}

}
