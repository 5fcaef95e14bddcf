/*
 * Binds rows of user lists, in one of several modes picked by requestType, and turns taps on each
 * row's follow control into network requests. Data comes from the list held by
 * mCommonAdapterHelper: newView inflates a row and tags it with a Holder, and bindView sends the
 * row to one of three binders according to the mode. Tap handlers build a loader with the
 * activity's token client, start it, and update the row or the list in the loader's callbacks.
 * Success callbacks either relabel the row, checking first that it still shows the same item, or
 * remove the item from the list and redraw.
 */
package com.duanqu.qupai.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FunnyUserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.FunnyUnFollowLoader;
import com.duanqu.qupai.dao.http.loader.SettingBlack;
import com.duanqu.qupai.dao.http.loader.SettingNotOtherLook;
import com.duanqu.qupai.dao.http.loader.SettingNotlookOther;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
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

/**
 * Item types depend on the mode: mode 1 expects SimpleUserForm items, modes 2 to 5 SubscriberForm,
 * and mode 6 FunnyUserForm, and each binder casts to its own type.
 */
public class FriendsAdapter extends CommentBaseAdapter {
	public int requestType = 0; // 3 黑名单 4 我不看ta 5 不让ta看我
	public int FOLLOW_TYPE=0;
	public Context mContext;

	private static final int remove = 0;
	public LayoutInflater mInflater;
	protected CommonAdapterHelper mCommonAdapterHelper;
	public ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * Compared with each row's uid in mode 1, so the follow control is hidden on the row whose uid
	 * matches this value.
	 */
	public long userId;
	/**
	 * These three fields hold the most recent loader of each restriction type; each new request
	 * replaces the previous one.
	 */
	private SettingNotlookOther mSettingNotlookOther = null;
	private SettingNotOtherLook mSettingNotOtherLook = null;
	private SettingBlack mSettingBlack = null;

	/**
	 * mContext must be a BaseActivity, because every tap handler casts it to one to get the token
	 * client.
	 */
	public FriendsAdapter(Context context,
						  CommonAdapterHelper mCommonAdapterHelper, int requestType, long userId) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mCommonAdapterHelper = mCommonAdapterHelper;
		this.requestType = requestType;
		this.userId = userId;
	}

	@Override
	public int getCount() {
		// Counts items straight from the helper's list, so a change to that list shows up on the
		// next notifyDataSetChanged without copying.
		List list = (List) mCommonAdapterHelper.getItemList();
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position at or past the end instead of throwing, which lets the
		// search and simple binders skip a missing item; a negative position still reaches
		// ArrayList.get and throws.
		int count = ((ArrayList) mCommonAdapterHelper.getItemList()).size();
		return position >= count ? null : ((ArrayList) mCommonAdapterHelper
				.getItemList()).get(position);
	}

	/**
	 * Removes the first element equal to item by equals, then leaves redrawing to the caller;
	 * every caller here calls notifyDataSetChanged straight after.
	 */
	public void remove(Object item) {
		// 更新数据
		List list = (List) mCommonAdapterHelper.getItemList();
		list.remove(item);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void bindView(int position, View view) {
		// The Holder comes from the tag set in newView, so a view not built by newView has none.
		Holder holder = (Holder) view.getTag();
		// Modes outside 1 to 6 bind nothing, and the recycled row keeps whatever content it showed
		// before.
		if (requestType == 1) {
			bindSimpUserView(position,holder);
		} else if (requestType == 2 || requestType == 3 || requestType == 5
				|| requestType == 4) {
			bindSearchUserView(position, holder);
		} else if (requestType == 6) {
			funnyFollowUserView(position, holder);
		}
	}

	/**
	 * Unlike the other binders this one does not check for a null item, so the position must be in
	 * range.
	 */
	private void funnyFollowUserView(int position, Holder holder) {
		final FunnyUserForm finuser = (FunnyUserForm) getItem(position);
		String name = finuser.getUser().getNickName();
		String signature = finuser.getUser().getSignature();
		if (TextUtils.isEmpty(name)) {
			holder.userName.setText("匿名");
		} else {
			// The memo replaces the nick name only when the nick name is non-empty; an empty nick
			// name always shows the fixed placeholder, whatever the memo holds.
			if (!TextUtils.isEmpty(finuser.getUser().getMemo())) {
				holder.userName.setText(finuser.getUser().getMemo());
			} else {
				holder.userName.setText(name);
			}
		}
		String iconurl = finuser.getUser().getAvatar();
		if (!TextUtils.isEmpty(iconurl)) {
			mImageLoader.displayImage(iconurl,
					new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
		} else {
			// Cancelling first stops an earlier pending load for this recycled image view from
			// replacing the default picture when it finishes.
			mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
			holder.userPic.setImageResource(R.drawable.discover_default);
		}
		if (requestType != 2) {
			holder.userDesc.setText(finuser.getUser().getSignature());
		} else {
			holder.userDesc.setText(signature);
		}
		// A blank description collapses the line so the name row does not keep an empty gap.
		if (holder.userDesc.getText().toString().equals("")) {
			holder.userDesc.setVisibility(View.GONE);
		} else {
			holder.userDesc.setVisibility(View.VISIBLE);
		}
		holder.follow_layout.setVisibility(View.VISIBLE);
		holder.follow_img.setVisibility(View.GONE);
		holder.tv_follow.setText("已关注");
		holder.tv_follow.setTextColor(mContext.getResources().getColor(
				R.color.content_text_color3));
		// Every row in this mode shows the same followed label, and a tap unfollows; on success
		// the item is dropped from the list.
		holder.follow_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				funnyUnfollow(finuser,((BaseActivity) mContext).getTokenClient());				
			}
		});
	}

	private void bindSearchUserView(int position, final Holder holder) {
		final SubscriberForm suf = (SubscriberForm) getItem(position);
		if (suf != null) {
			// The tag records the item this row now shows; the follow and add-friend callbacks
			// compare it by identity to tell whether the row was recycled while their request ran.
			holder.follow_layout.setTag(suf);
			String name = suf.getNickName();
			String signature = suf.getSignature();
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				if (TextUtils.isEmpty(suf.getMemo())) {
					holder.userName.setText(name);
				} else {
					holder.userName.setText(suf.getMemo());
				}
			}
			// A negative sex value disables the gender icon; otherwise the icon is enabled and is
			// activated only for the value 1, so any other non-negative value shows the
			// non-activated state.
			if (suf.getSex() < 0) {
				holder.gender.setEnabled(false);
			} else {
				holder.gender.setEnabled(true);
				holder.gender.setActivated(suf.getSex() == 1);
			}
			String iconurl = suf.getAvatar();
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl,
						new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
			} else {
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic.setImageResource(R.drawable.discover_default);
			}
			// Mode 2 shows the signature, and the restriction modes 3 to 5 show the remark.
			if (requestType != 2) {
				holder.userDesc.setText(suf.getRemark());
			} else {
				holder.userDesc.setText(signature);
			}
			if (holder.userDesc.getText().toString().equals("")) {
				holder.userDesc.setVisibility(View.GONE);
			} else {
				holder.userDesc.setVisibility(View.VISIBLE);
			}
			holder.follow_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 黑名单、我不看ta、不让ta看我：解除限制；其他：关注或加好友
					if (requestType == 3 || requestType == 5
							|| requestType == 4) {
						// The item is the one this row was bound to, not whatever sits at its
						// position when the click happens.
						if (suf != null) {
							removeLimit(suf.getUid(), requestType,
									((BaseActivity) mContext).getTokenClient(),
									suf);
						}
					} else {
						// The relation is read again from the item at the captured position when
						// the tap happens; only relations 2 and 3 send a request, and the item's
						// isCanFollow flag picks a follow or a friend request. For example,
						// relation 1 does nothing here.
						int follow_status=((SubscriberForm) getItem(position)).getRelation();
						if (follow_status == 2||follow_status == 3) {
							if (suf.isCanFollow()) {
								followRequest(holder, position);
							} else {
								addFriendRequest(holder,position);
							}
						}
					}
				}
			});
			// In the restriction modes the control is always an active button, whatever the
			// relation, because a tap removes the restriction rather than following.
			if (requestType == 3 || requestType == 5 || requestType == 4) {
				holder.follow_layout.setVisibility(View.VISIBLE);
				holder.follow_img.setVisibility(View.GONE);
				holder.tv_follow.setText(R.string.friend_follow_back);
				changeTextStyle(holder.tv_follow, holder.follow_layout, true);
			} else {
				// Relation 0 hides the control, 1 shows "already followed", 4 shows "waiting for
				// agreement" and -1 "request sent". Every other value shows an active follow or add
				// button.
				if (suf.getRelation() == 0) {
					holder.follow_layout.setVisibility(View.GONE);
				} else if (suf.getRelation() == 1) {
					holder.follow_layout.setVisibility(View.VISIBLE);
					holder.follow_img.setVisibility(View.GONE);
					holder.tv_follow.setText(R.string.follow_allready);
					changeTextStyle(holder.tv_follow, holder.follow_layout,
							false);
				} else if (suf.getRelation() == 4) {
					holder.follow_layout.setVisibility(View.VISIBLE);
					holder.follow_img.setVisibility(View.GONE);
					holder.tv_follow.setText(R.string.firend_on_agree);
					changeTextStyle(holder.tv_follow, holder.follow_layout,
							false);
				} else if (suf.getRelation() == -1) {
					holder.follow_layout.setVisibility(View.VISIBLE);
					holder.follow_img.setVisibility(View.GONE);
					holder.tv_follow.setText(R.string.send_already);
					changeTextStyle(holder.tv_follow, holder.follow_layout,
							false);
				} else {
					holder.follow_layout.setVisibility(View.VISIBLE);
					if (suf.isCanFollow()) {
						holder.tv_follow
								.setText(mContext.getString(R.string.follow_add));
					}else{
						holder.tv_follow
								.setText(mContext.getString(R.string.friend_add));
					}
					changeTextStyle(holder.tv_follow, holder.follow_layout,
							true);
				}
			}
		}
	}
	/**
	 * The follow request carries only the target uid, and the item is looked up by position when
	 * the request starts.
	 */
	private void followRequest(final Holder holder,final int position) {
		UserFollowLoader followLoader = new UserFollowLoader(((BaseActivity) mContext).getTokenClient());
		final SubscriberForm form = (SubscriberForm) getItem(position);
		List<Object> args = new ArrayList<Object>();
		args.add(form.getUid());
		followLoader.init(new LoadListenner() {
			@Override
			public void onLoadEnd(Object data, int statecode,
					DataLoader.LoadType operation) {
				// The item's relation becomes 4, which binds to the same label; the holder is
				// relabelled only while it still shows that item.
				form.setRelation(4);
				if (holder.follow_layout.getTag() != form) {
					return;
				}
				holder.tv_follow.setText(mContext
						.getString(R.string.firend_on_agree));
				holder.follow_img.setVisibility(View.GONE);
				changeTextStyle(holder.tv_follow, holder.follow_layout, false);

			}

			@Override
			public void onLoadError(int errorCode, Object obj,
									DataLoader.LoadType operation) {
				// Error code 10005 gets the no-network message and every other code gets the
				// generic follow-failed message; the item and row stay unchanged either way.
				if (errorCode == 10005) {
					ToastUtil.showToast(mContext, mContext.getResources()
							.getString(R.string.no_net_error));
				} else {
					ToastUtil.showToast(mContext, mContext.getResources()
							.getString(R.string.follow_failed));
				}
			}
		}, null, args);
		followLoader.loadData(DataLoader.LoadType.RELOAD);
	}
	
	/**
	 * Mirrors followRequest for users who cannot be followed directly: it sends a friend request
	 * and, on success, marks the item as relation -1, which binds to the request-sent label.
	 */
	private void addFriendRequest(final Holder holder,final int position){
		FriendsSendRequest sendRequest = new FriendsSendRequest(((BaseActivity) mContext).getTokenClient());
		final SubscriberForm form = (SubscriberForm) getItem(position);
		List<Object> args = new ArrayList();;
		args.add(form.getUid());
		sendRequest.init(new LoadListenner() {
			
			@Override
			public void onLoadError(int errorCode, Object obj, DataLoader.LoadType operation) {
				if (errorCode == 10005) {
					ToastUtil.showToast(mContext, mContext.getResources()
							.getString(R.string.no_net_error));
				} else {
					ToastUtil.showToast(mContext, mContext.getResources()
							.getString(R.string.send_failed));
				}
			}
			
			@Override
			public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
				// The relation is updated before the identity check, so a row recycled in the
				// meantime still shows the new label the next time this item is bound.
				form.setRelation(-1);
				if (holder.follow_layout.getTag() != form) {
					return;
				}
				holder.tv_follow.setText(mContext.getString(R.string.send_already));
				holder.follow_img.setVisibility(View.GONE);
				changeTextStyle(holder.tv_follow, holder.follow_layout, false);
			}
		},null, args);
		sendRequest.loadData(DataLoader.LoadType.RELOAD);
	}

	/**
	 * Shared by the restriction removals and the unfollow: 10005 gives the no-network text and any
	 * other code the generic request-failed text.
	 */
	private void showLimitError(int errorCode) {
		if (errorCode == 10005) {
			ToastUtil.showToast(mContext, mContext.getResources()
					.getString(R.string.no_net_error));
		} else {
			ToastUtil.showToast(mContext, mContext.getResources()
					.getString(R.string.request_failed));
		}
	}

	/**
	 * Sends each restriction category to its own loader; any category other than 3, 4 or 5 sends
	 * nothing.
	 */
	private void removeLimit(long uid, int category,
			TokenClient mTokenClient, SubscriberForm item) {
		switch (category) {
		case 3:
			setBlack(uid, mTokenClient, item);
			break;
		case 5:
			LoadNotOtherLook(mTokenClient, uid, item);
			break;
		case 4:
			LoadNotlookOther(mTokenClient, uid, item);
			break;
		default:
			break;
		}
	}

	private void setBlack(long uid, TokenClient mTokenClient,
			final SubscriberForm item) {
		// The item leaves the backing list only when the request succeeds, just before the view
		// is refreshed in onLoadEnd. A failed request keeps the item and shows a message.
		List<Object> args = new ArrayList<Object>();
		// Arguments are the target uid followed by 0; the other two restriction loaders are built
		// with the same two arguments.
		args.add(uid);
		args.add(0);
		mSettingBlack = new SettingBlack(mTokenClient);
		mSettingBlack.init(new LoadListenner() {

			@Override
			public void onLoadError(int errorCode, Object obj,
					DataLoader.LoadType operation) {
				showLimitError(errorCode);
			}

			@Override
			public void onLoadEnd(Object data, int statecode,
					DataLoader.LoadType operation) {
				remove(item);
				notifyDataSetChanged();
			}
		}, null, args);
		mSettingBlack.loadData(DataLoader.LoadType.RELOAD);
	}

	/**
	 * Same flow as setBlack, for mode 4: on success the item leaves the list and the view is
	 * redrawn, and on failure a message is shown.
	 */
	private void LoadNotlookOther(TokenClient mTokenClient, long uid,
			final SubscriberForm item) {
		List<Object> args = new ArrayList<Object>();
		args.add(uid);
		args.add(0);
		mSettingNotlookOther = new SettingNotlookOther(mTokenClient);
		mSettingNotlookOther.init(new LoadListenner() {

			@Override
			public void onLoadError(int errorCode, Object obj,
					DataLoader.LoadType operation) {
				showLimitError(errorCode);
			}

			@Override
			public void onLoadEnd(Object data, int statecode,
					DataLoader.LoadType operation) {
				remove(item);
				notifyDataSetChanged();
			}

		}, null, args);
		mSettingNotlookOther.loadData(DataLoader.LoadType.RELOAD);
	}

	/**
	 * Same flow as setBlack, for mode 5, using the not-other-look loader.
	 */
	private void LoadNotOtherLook(TokenClient mTokenClient, long uid,
			final SubscriberForm item) {
		List<Object> args = new ArrayList<Object>();
		args.add(uid);
		args.add(0);
		mSettingNotOtherLook = new SettingNotOtherLook(mTokenClient);
		mSettingNotOtherLook.init(new LoadListenner() {

			@Override
			public void onLoadError(int errorCode, Object obj,
					DataLoader.LoadType operation) {
				showLimitError(errorCode);
			}

			@Override
			public void onLoadEnd(Object data, int statecode,
					DataLoader.LoadType operation) {
				remove(item);
				notifyDataSetChanged();
			}

		}, null, args);
		mSettingNotOtherLook.loadData(DataLoader.LoadType.RELOAD);
	}
	
	private void funnyUnfollow(final FunnyUserForm mForm, TokenClient mTokenClient){
		// Same order as the restriction removals: drop the row locally and redraw only when the
		// unfollow succeeds.
		FunnyUnFollowLoader mFunnyUnFollowLoader=new FunnyUnFollowLoader(mTokenClient);
		List<Object> list=new ArrayList<Object>();
		// The uid comes from the nested user object, not from the form itself.
		list.add(mForm.getUser().getUid());
		mFunnyUnFollowLoader.init(new LoadListenner() {
			
			@Override
			public void onLoadError(int errorCode, Object obj,
					DataLoader.LoadType operation) {
				showLimitError(errorCode);
			}
			
			@Override
			public void onLoadEnd(Object data, int statecode,
					DataLoader.LoadType operation) {
				remove(mForm);
				notifyDataSetChanged();
			}
		}, null, list);
		mFunnyUnFollowLoader.loadData(DataLoader.LoadType.RELOAD);
		
	}

	
	/**
	 * Binds mode 1 rows: the name falls back to the placeholder when empty, the signature is
	 * always shown, and tapping the control sends a friend request.
	 */
	private void bindSimpUserView(int position, final Holder holder) {
		final SimpleUserForm suf = (SimpleUserForm) getItem(position);
		if (suf != null) {
			String name = suf.getNickName();
			String signature = suf.getSignature();
			// Kept boxed and captured for the tap handler; the comparison with the primitive
			// userId below unboxes it, so it compares values rather than references.
			final Long uid = suf.getUid();
			if (TextUtils.isEmpty(name)) {
				holder.userName.setText("匿名");
			} else {
				holder.userName.setText(name);
			}

			String iconurl = suf.getAvatar();
			if (!TextUtils.isEmpty(iconurl)) {
				mImageLoader.displayImage(iconurl,
						new CircularImageViewAware(holder.userPic), mOptionsUserIcon);
			} else {
				mImageLoader.cancelDisplayTask(new CircularImageViewAware(holder.userPic));
				holder.userPic.setImageResource(R.drawable.discover_default);
			}
			holder.follow_layout.setVisibility(View.VISIBLE);
			holder.userDesc.setText(signature);
			holder.userDesc.setVisibility(View.VISIBLE);
			// The request carries only this row's uid. On success the row is relabelled at once,
			// with no identity check and no update to the item, so the label is gone after a
			// rebind. Failures leave the row as it is.
			holder.follow_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FriendsSendRequest accept = new FriendsSendRequest(
							((BaseActivity) mContext).getTokenClient());
					List<Object> args = new ArrayList<Object>();
					args.add(uid);
					accept.init(new LoadListenner() {

						@Override
						public void onLoadError(int errorCode, Object obj,
								DataLoader.LoadType operation) {
						}

						@Override
						public void onLoadEnd(Object data, int statecode,
								DataLoader.LoadType operation) {
							holder.follow_img.setVisibility(View.GONE);
							holder.tv_follow.setText("已发送");
							changeTextStyle(holder.tv_follow,
									holder.follow_layout, false);
						}

					}, null, args);
					// Started with loadData() without arguments, unlike the other requests here,
					// which pass RELOAD.
					accept.loadData();
				}
			});
			// This runs after the unconditional VISIBLE above, so it decides the final visibility:
			// the row whose uid equals userId hides both the control and its icon.
			if (uid == userId) {
				holder.follow_layout.setVisibility(View.GONE);
				holder.follow_img.setVisibility(View.GONE);
			} else {
				holder.follow_layout.setVisibility(View.VISIBLE);
				holder.follow_img.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * true gives white text on the button drawable for an action the user can take; false gives
	 * muted text on a transparent background for a settled state.
	 */
	private void changeTextStyle(TextView tv, ViewGroup followLayput,
			boolean isButton) {
		if (isButton) {
			tv.setTextColor(Color.WHITE);
			followLayput.setBackgroundResource(R.drawable.pic_button);
		} else {
			tv.setTextColor(mContext.getResources().getColor(
					R.color.content_text_color3));
			followLayput.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	public View newView(ViewGroup parent) {
		Holder holder = new Holder();
		// The layout is inflated without a parent, which the font helper takes as null, so the
		// list attaches the row itself.
		View view = FontUtil.applyFontByInflate(mContext, R.layout.friends_list_item, null, false);
		holder.userPic = (CircularImageView) view.findViewById(R.id.photoImage);
		holder.userName = (EmojiconTextView) view.findViewById(R.id.photoUserName);
		holder.userDesc = (TextView) view.findViewById(R.id.userDesc);
		holder.follow_layout = (LinearLayout) view
				.findViewById(R.id.follow_layout);
		holder.tv_follow = (TextView) view.findViewById(R.id.tv_follow);
		holder.follow_img = (ImageView) view.findViewById(R.id.follow_btn);
		holder.new_friends = (ImageView) view.findViewById(R.id.last_new);
		holder.gender = (ImageView) view.findViewById(R.id.photoUserSex);

		// bindView reads this tag back, so every row bound by this adapter must come from here.
		view.setTag(holder);
		return view;
	}

	/**
	 * Caches the row's child views once per inflated view so binding needs no findViewById calls.
	 */
	public final class Holder {

		public CircularImageView userPic;
		public EmojiconTextView userName;
		public TextView userDesc;
		public LinearLayout follow_layout;
		public TextView tv_follow;
		public ImageView follow_img;
		public ImageView new_friends;
		public ImageView gender;
		public int flag;
	}

	/**
	 * Unlike remove(Object), this deletes by position through the helper and lets the helper
	 * notify; nothing happens when no helper was given.
	 */
	@Override
	public void onDeleteItemView(int position) {
		if (mCommonAdapterHelper != null) {
			mCommonAdapterHelper.deleteItem(position);
			mCommonAdapterHelper.notifyChange();
		}

	}

	/**
	 * Built in the field initializer, so it exists before the constructor body runs and before any
	 * row is bound. The default picture shows both while loading and on failure, and images are
	 * decoded as RGB_565 and cached in memory and on disk.
	 */
	private DisplayImageOptions mOptionsUserIcon  = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.showImageOnFail(R.drawable.discover_default)
	.showImageOnLoading(R.drawable.discover_default)
	.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
	.cacheOnDisk(true).build(); // 创建配置过得DisplayImageOption对象
}
