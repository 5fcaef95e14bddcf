/*
 * Drives a detail screen for one piece of content: a header with its video and like list, then a
 * paged list of comments that the user can add, reply to and delete. newInstance packs the
 * arguments, onCreateView reads them and builds the bottom bar and header pieces, and
 * onActivityCreated then wires the list view and starts the first comment load. onActivityCreated
 * depends on onCreateView having run first, because initCommentList uses the header video and like
 * list built there. The shared currentReply object carries the reply target from an item click
 * through publish and publiskNetWork, and onCommentInputHide resets it to a plain top-level
 * comment afterwards. Showing or hiding the header pauses the video or starts autoplay, and the
 * like listener is registered on the content in onActivityCreated and removed in onDestroyView.
 */
package com.duanqu.qupai.ui.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.UserForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.CommentForm;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.AddComment;
import com.duanqu.qupai.dao.http.loader.CommentLoader;
import com.duanqu.qupai.dao.http.loader.DeleteComment;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.tracking.UmengTrackingAgent;
import com.duanqu.qupai.ui.detail.page.DetailPageBottom;
import com.duanqu.qupai.ui.detail.page.DetailPageListView;
import com.duanqu.qupai.ui.detail.page.DetailPagePullDownListView;
import com.duanqu.qupai.ui.detail.page.LikeOperationList;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.home.TimelineMessageLayout;
import com.duanqu.qupai.ui.home.VideoControler;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.ui.utils.ImageDisplayOptions;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.duanqu.qupai.utils.CommonDefine;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ValidFragment", "DefaultLocale" })
public class DetailPageFragment extends ListFragment implements
		DetailPageBottom.OnActionBarListener {

	// Id given to a comment shown locally before the server returns its real id; item clicks
	// ignore rows that still carry it, and publish sets the same value as a literal -102.
	private static final int COMMENT_ADD_LOCAL = -102;
	/**
	 * 评论列表加载器
	 */
	private HttpLoader mCommentLoader;
	/**
	 * 顶部用户喜欢
	 */
	private LikeOperationList likeOperation;

	// Row index and pixel offset that onHeightChange restores with setSelectionFromTop and then
	// zeroes; when both are zero there is nothing to restore.
	private int mFirstVisiblePosition;
	private int mTopItemY;
	// Bundle keys shared by newInstance, which writes them, and initArguments, which reads them
	// back.
	private static final String FORM = "EXTRA_FORM";
	private static final String USERID = "EXTRA_UID";
	private static final String USERSTYLE = "EXTRA_STYLE";
	private static final String FROM = "EXTRA_FROM";

	/**
	 * 当前回复的内容和状态
	 */
	private ReplyMessage currentReply;
	// Content shown on the page, taken from the FORM argument; almost every method dereferences
	// it, so the arguments must carry a non-null form.
	private SubstanceForm substance;
	protected boolean isUserStopPlay = false;
	/**
	 * 来自 0：消息 1：首页 2：评论
	 */
	private int mFrom;
	private DataLoader mLFLoader;
	private DetailPageAdapter mDetailAdapter;
	/**
	 * 
	 * 用户顶部显示红心悬浮
	 */
	protected int mListTop;
	/**
	 * 
	 * 用户listview是否到达顶部
	 */
	protected boolean isShowHeader = false;
	/**
	 * 
	 * 用户顶部显示红心悬浮
	 */
	protected boolean isShowUserOpration = false;
	/**
	 * 是否第一次进入
	 */
	protected boolean mFirstCreate = true;

	// For pages opened from a comment (mFrom 2), the first onShowHeader uses this flag to skip
	// autoplay; later header shows do play.
	private boolean mFirstResume = true;
	private DetailPageListView mListView;
	private TimelineMessageLayout mHeaderVideo;
	private View mHeader;

	// Screen width in pixels, set in onActivityCreated; it is added to a 111 dp offset and
	// mListTop to get the distance that scrolls past the header.
	private int mScreenWidth;

	/**
	 * 底部评论部分
	 */
	public DetailPageBottom mBottomBar;

	private Context mContext;

	private int userstyle;

	// Obtained from the hosting BaseActivity in onCreateView; its token manager may still be null,
	// which is why several methods defer work until it becomes available.
	private TokenClient tokenClient;

	/**
	 * 获取DetailPage实例
	 * 
	 * @param substanceForm
	 * @param from
	 *            0：消息 1：首页 2：评论
	 * @param uid
	 * @return DetailPageFragment实例
	 */
	public static DetailPageFragment newInstance(SubstanceForm substanceForm,
			int from, long uid, int userIconStyle) {
		// The uid is stored under USERID and read back into mUid; the icon style ends up in
		// userstyle and is passed to the header video.
		DetailPageFragment detail = new DetailPageFragment();
		Bundle b = new Bundle();
		b.putSerializable(FORM, substanceForm);
		b.putInt(FROM, from);
		b.putLong(USERID, uid);
		b.putInt(USERSTYLE, userIconStyle);
		detail.setArguments(b);
		return detail;
	}

	public boolean isShowHeader() {
		return isShowHeader;
	}

	// Dispatches a global-layout event on the list view's observer so its layout listeners run at
	// once; it does nothing before mListView is set.
	private void resetListView() {
		if (mListView != null && mListView.getViewTreeObserver() != null) {
			mListView.getViewTreeObserver().dispatchOnGlobalLayout();
		}
	}

	private void scrollToListViewTop() {
		// For example, with a 1080 px screen, dip2px(111) returning 333 and mListTop of 40, the
		// list scrolls 1453 px over 500 ms.
		mListView.smoothScrollBy(mScreenWidth + DensityUtil.dip2px(111)
				+ mListTop, 500);
	}

	public void addToUsersMap(String name) {
	}

	/**
	 * 评论部分初始化
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// mScreenWidth is set before anything can scroll, and initCommentList runs before the
		// header and adapter are attached; the cast needs the layout's list to be a
		// DetailPageListView.
		super.onActivityCreated(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mListView = (DetailPageListView) getListView();
		initCommentList();
		// The list view reports header visibility and layout changes here: hiding the header
		// pauses the video and showing it may autoplay.
		mListView.setOnLayoutChangeListener(new DetailPageListView.OnLayoutChangeListener() {
			private boolean mFirstShowHeader = true;

			@Override
			public void onHideHeader() {
				Log.d("AUTOPLAY",
						"------------------------onHideHeader-------------------------------");
				isShowHeader = false;
				pausePlay();
			}

			@Override
			public void onShowHeader() {
				Log.d("AUTOPLAY",
						"------------------------onShowHeader-------------------------------");
				isShowHeader = true;
				// Entry from messages (0) or the home page (1) autoplays on every header show.
				// Entry from a comment (2) skips the first show only. Any other value never
				// autoplays here.
				switch (mFrom) {
				case 0:
					Log.d("AUTOPLAY",
							"------------------------当是从消息页面进入时，播放视频-------------------------------");
					tryToPlayVideo();

					break;
				case 1:
					Log.d("AUTOPLAY",
							"------------------------当是从主页点击进入，播放视频-------------------------------");
					tryToPlayVideo();

					break;
				case 2:

					Log.d("AUTOPLAY",
							"------------------------当是从评论进入，播放视频-------------------------------"
									+ mFirstResume);
					if (mFirstResume) {
						mFirstResume = false;
					} else {
						tryToPlayVideo();
					}
					break;

				}
				if (mFirstShowHeader) {
					mFirstShowHeader = false;
				}
			}

			@Override
			public void onUserOprationHint() {
				isShowUserOpration = false;
			}

			@Override
			public void onUserOprationShow(int top) {
				// Keeps the offset reported with the floating user bar so scrollToListViewTop and
				// onClickSoftKeyBoard can add it to their scroll distance.
				mListTop = top;
				isShowUserOpration = true;
			}

			@Override
			public void onHeightChange(int heightChange) {
				// The first height change after creation is ignored; later changes restore a saved
				// position only when one was recorded.
				if (mFirstCreate) {
					mFirstCreate = false;
				} else if (mFirstVisiblePosition != 0 || mTopItemY != 0) {
					mListView.setSelectionFromTop(mFirstVisiblePosition,
							mTopItemY);
					mFirstVisiblePosition = 0;
					mTopItemY = 0;
				}

			}

		});
		// The header is added before setAdapter, because older ListView versions accepted header
		// views only before an adapter was set.
		mListView.addHeaderView(mHeader);
		mListView.setAdapter(mDetailAdapter);
		mListView.setLayoutListener(mHeader);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The parent's adapter wraps the comment adapter with the header, so
						// position counts the header row; its item is null, which the null check
						// below skips.
						CommentForm commentform = (CommentForm) parent
								.getAdapter().getItem(position);

						if (commentform != null
								&& commentform.getId() != COMMENT_ADD_LOCAL) {
							Bundle bundle = new Bundle();
							SubscriberForm suf = commentform.getUser();
							String replyname;
							// The reply target is named by the viewer's memo for that user when
							// one exists, otherwise by their nickname.
							if (TextUtils.isEmpty(suf.getMemo())) {
								replyname = suf.getNickName();
							} else {
								replyname = suf.getMemo();
							}
							bundle.putString("hint", String.format(
									getString(R.string.replyer), replyname));
							// Comment type 0 is a top-level comment, so its id becomes both parent
							// and root and the state becomes 1. A reply keeps its own root id and
							// sets state 2, so a reply to a reply stays under the same top-level
							// comment.
							if (commentform.getCommentType() == 0) {
								/* umeng回复评论事件统计 */
								UmengTrackingAgent.getInstance(getActivity())
										.sendEvent("detail_comment");
								currentReply.cid = substance.getCid();
								currentReply.parentId = commentform.getId();
								currentReply.rootId = commentform.getId();
								currentReply.position = position;
								currentReply.state = 1;
								currentReply.replyUid = commentform.getUser()
										.getUid();
								currentReply.replyuser = commentform.getUser();
							} else {
								/* umeng回复回复事件统计 */
								UmengTrackingAgent.getInstance(getActivity())
										.sendEvent("detail_reply");
								currentReply.cid = substance.getCid();
								currentReply.parentId = commentform.getId();
								currentReply.rootId = commentform.getRootId();
								currentReply.position = position;
								currentReply.state = 2;
								currentReply.replyuser = commentform.getUser();
								currentReply.replyUid = commentform.getUser()
										.getUid();

							}
							// Opens the input box with a hint naming the reply target; the reply
							// fields set above are read when the user sends.
							mBottomBar.showCommentView(String.format(
									getString(R.string.replyer), replyname));
						}
					}
				});
		mListView
				.setOnPullDownListener(new DetailPagePullDownListView.OnPullDownListener() {

					@Override
					public void onMore() {
						// Paging only works once showCommentList has created the loader, which
						// needs a network connection at that moment.
						if (mCommentLoader != null) {
							mCommentLoader.loadData(DataLoader.LoadType.NEXT);
						}
					}

				});
		// Long press offers deletion only for comments whose author uid equals the signed-in uid.
		// It always returns true, so the press is consumed and no click follows.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					final int position, long id) {
				Object o = parent.getAdapter().getItem(position);
				final CommentForm c = (CommentForm) o;
				if (c != null) {
					final TokenManager tm = tokenClient.getTokenManager();
					if (tm != null && tm.getUserForm() != null) {
						if (c.getUser().getUid() == tokenClient.getUid()) {
							deleteComment(c, position);
						}
					}
				}
				return true;
			}
		});

		// Event values are boxed Integer like types, and 0 means not liked. A change to 0 removes
		// the user from the like list. A change from 0 adds them with the flag true. A change
		// between two non-zero types adds them with the flag false. Nothing happens until binding
		// is complete and a user form exists.
		mLikeListener = new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent event) {
						if (tokenClient.isBindCompleted()) {
							final UserForm uf = tokenClient.getTokenManager()
									.getUserForm();
							if (uf != null) {
								final int oldLikeType = (Integer) event
										.getOldValue();
								int newLikeType = (Integer) event.getNewValue();
								SubscriberForm user = new SubscriberForm();
								user.setAvatar(uf.getAvatar());
								user.setUid(uf.getUid());
								user.setNickName(uf.getNickName());
								if (newLikeType == 0) {
									likeOperation.reduceLikeOperation(user,
											oldLikeType);
								} else if (oldLikeType == 0) {
									likeOperation.addLikeOperation(user,
											newLikeType, oldLikeType, true);
								} else {
									likeOperation.addLikeOperation(user,
											newLikeType, oldLikeType, false);
								}
							}
						}
					}
				};
		// Registered on the content object and removed again in onDestroyView, so each view
		// lifetime has exactly one listener.
		substance.addPropertyChangeListener("like", mLikeListener);

		mBottomBar.setOnActionListener(this);
	}

	/*
	 * 删除自己的评论
	 * 
	 * @param commentForm
	 * 
	 * @param position
	 */
	private void deleteComment(final CommentForm commentForm, final int position) {
		int empty = -1;
		// The dialog shows the delete-comment prompt with confirm and cancel buttons; -1 fills two
		// of its resource arguments.
		MyDialogFragment dialog = MyDialogFragment.newInstance(empty,
				R.string.delete_comment, "", R.string.confirm, empty,
				R.string.cancel, null, true);

		dialog.setPositiveClick(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row is removed and the count decremented at once, before the network call;
				// publiskNetWork with operation 0 then sends a delete using the comment's current
				// id.
				mDetailAdapter.removeCommet(position, commentForm);
				substance.setCommentNum(substance.getCommentNum() - 1);
				mDetailAdapter.notifyDataSetChanged();
				publiskNetWork(commentForm, 0);
			}
		});
		dialog.show(getFragmentManager(), "dialog");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化传的参数
	 */
	private void initArguments() {
		Bundle b = getArguments();
		// If FORM is absent, substance keeps its previous value; substance.getCid() below needs it
		// to be non-null.
		Serializable obj = b.getSerializable(FORM);
		if (obj != null) {
			substance = (SubstanceForm) obj;
		}
		mFrom = b.getInt(FROM);
		// A fresh ReplyMessage has state 0, so the first send after each view creation is a
		// top-level comment on this content.
		currentReply = new ReplyMessage();
		mUid = b.getLong(USERID);
		currentReply.cid = substance.getCid();
		userstyle = b.getInt(USERSTYLE);
	}

	private long mUid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments are re-read on every view creation, which also replaces currentReply and drops
		// any pending reply target.
		initArguments();
		tokenClient = ((BaseActivity) getActivity()).getTokenClient();
		mContext = getActivity();
		// An adapter created earlier by setDetailPageFragmentListener is kept instead of being
		// replaced.
		if (mDetailAdapter == null) {
			mDetailAdapter = new DetailPageAdapter(mContext);
		}
		View view = FontUtil.applyFontByInflate(getActivity(),
				R.layout.qupai_detail_page, null, false);
		mBottomBar = new DetailPageBottom(getActivity(),
				view.findViewById(R.id.detail_page_input_part), substance);
		// The header is inflated without a parent; onActivityCreated adds it to the list as a
		// header view.
		mHeader = FontUtil.applyFontByInflate(getActivity(),
				R.layout.qupai_detail_page_header_fragment, null, false);
		mHeaderVideo = new TimelineMessageLayout(
				mHeader.findViewById(R.id.video_information_part));
		// Both this cast and the one in deleteHelper require the host activity to be a
		// TimelineDetailPageActivity.
		mHeaderVideo
				.setSinaBind(((TimelineDetailPageActivity) getActivity()).sinaBind);
		likeOperation = new LikeOperationList(
				mHeader.findViewById(R.id.short_information_detail_like_icon),
				substance.getLikeNum(), substance.getCid());
		return view;
	}

	private PropertyChangeListener mLikeListener;

	@Override
	public void onDestroyView() {
		// Unregisters the like listener so later like changes no longer reach this view's like
		// list; nulling it makes a repeated call do nothing.
		if (substance != null && mLikeListener != null) {
			substance.removePropertyChangeListener("like", mLikeListener);
			mLikeListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the page stops the header video and ends the analytics page that onResume
		// started.
		mBottomBar.onPause();
		stopPlay();
		Log.d("AUTOPLAY", "----------------详情页停止视频------------------------");
		MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		mBottomBar.onResume();
		MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d("onStop", "onStop");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 停止播放
	 */
	public void stopPlay() {
		// These three playback methods are null-guarded because the header video exists only after
		// onCreateView.
		if (mHeaderVideo != null) {
			mHeaderVideo.stopPlay();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pausePlay() {
		if (mHeaderVideo != null) {
			mHeaderVideo.pause();
		}
	}

	/**
	 * 开始播放视频
	 */
	public void playVideo() {
		if (mHeaderVideo != null) {
			mHeaderVideo.start();
		}
	}

	/**
	 * 发表新评论
	 * 
	 * @param comment
	 */
	public void publish(String comment) {
		// With no network only a toast is shown: nothing is added to the list and no request is
		// sent.
		if (!CommonDefine.hasNetwork(mContext)) {
			ToastUtil.showToast(mContext, R.string.network_error);
		} else {
			currentReply.replyContent = comment;
			CommentForm cf = new CommentForm();

			SubscriberForm user = new SubscriberForm();
			// Requires a ready token manager with a user form, because the current user's profile
			// is read directly to label the local comment.
			com.duanqu.qupai.bean.UserForm me = tokenClient.getTokenManager()
					.getUserForm();
			user.setAvatar(me.getAvatar());
			user.setNickName(me.getNickName());
			user.setUid(me.getUid());
			cf.setUser(user);
			// Marked with the local id until the add request returns the real one in
			// publiskNetWork.
			cf.setId(-102);
			cf.setCommentText(currentReply.replyContent);
			cf.setCreateTime(tokenClient.getTokenManager().getServerTime());
			cf.setReplyComments(null);
			cf.setReplyUser(currentReply.replyuser);
			// State 0 appends a top-level comment. Any reply state inserts at the clicked row's
			// position as type 1 under the stored root id.
			if (currentReply.state == 0) {
				mDetailAdapter.addMasterPublishItem(cf);
			} else {
				cf.setCommentType(1);
				cf.setRootId(currentReply.rootId);
				mDetailAdapter.addReplyPublishItem(currentReply.position, cf);
			}

			mListView.clear();
			mDetailAdapter.notifyDataSetChanged();
			// The comment count is raised before the server confirms; publiskNetWork then sends
			// the add request with operation 1.
			substance.setCommentNum(substance.getCommentNum() + 1);
			publiskNetWork(cf, 1);
		}
	}

	// Operation 1 adds a comment and any other value deletes one. The add branch reads
	// currentReply when it is called, so it must run before onCommentInputHide resets the reply
	// fields.
	public void publiskNetWork(final CommentForm commentform, int operation) {
		if (operation == 1) {
			AddComment addComment = new AddComment(tokenClient);
			List<Object> args = new ArrayList<Object>();
			// Sent as strings in the order cid, text, parent id, root id and reply uid. A
			// top-level comment sends zero for the last three.
			args.add(String.valueOf(currentReply.cid));
			args.add(currentReply.replyContent);
			args.add(String.valueOf(currentReply.parentId));
			args.add(String.valueOf(currentReply.rootId));
			args.add(String.valueOf(currentReply.replyUid));
			addComment.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object message,
						DataLoader.LoadType operation) {
					// Three specific error codes each map to their own toast text; every other
					// error shows the generic network error.
					if (errorCode == 10005) {
						ToastUtil.showToast(mContext,
								R.string.toast_story_deleted);
					} else if (errorCode == 30001) {
						ToastUtil.showToast(mContext,
								R.string.toast_startviolation);
					} else if (errorCode == 10103) {
						ToastUtil.showToast(mContext, R.string.toast_black_list);
					} else {
						ToastUtil.showToast(mContext, R.string.network_error);
					}

				}

				@Override
				public void onLoadEnd(Object data, int statecode,
						DataLoader.LoadType operation) {
					// A returned id replaces the local one on the same CommentForm object the
					// adapter holds; a null result leaves the local id in place.
					Long id = (Long) data;
					if (id != null) {
						commentform.setId(id);
					}
				}
			}, null, args);
			addComment.loadData();
		} else {
			DeleteComment delComment = new DeleteComment(tokenClient);
			List<Object> args = new ArrayList<Object>();
			// The delete request carries only the comment id; success needs no further local work
			// because the row was already removed.
			args.add(String.valueOf(commentform.getId()));
			delComment.init(new LoadListenner() {
				@Override
				public void onLoadError(int errorCode, Object message,
						DataLoader.LoadType operation) {
					ToastUtil.showToast(mContext, R.string.network_error);
				}

				@Override
				public void onLoadEnd(Object data, int statecode,
						DataLoader.LoadType operation) {
				}
			}, null, args);
			delComment.loadData();
		}
	}

	// Relies on getView(), which is null before onCreateView and after the view is destroyed.
	public void refreshView() {
		getView().invalidate();
		getView().forceLayout();
	}

	public void scrollToCommentInfo() {
		// 当从评论进入时需要进行滚动
		if (mFrom == 2 && mDetailAdapter != null) {
			// Only pages opened from a comment scroll; the scroll runs 500 ms after posting.
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("DetailPageListView", "scrollToListViewTop");
					scrollToListViewTop();
				}

			}, 500);

		}
	}

	public void scrollToCommentTop() {
		showCommentList();
		// With no comments there is nothing to scroll to, so only the list load happens.
		if (substance.getCommentNum() != 0) {
			scrollToCommentInfo();
		}
	}

	// Lets the caller create the adapter with a chosen context before onCreateView, which then
	// keeps it.
	public void setDetailPageFragmentListener(Context context) {
		if (mDetailAdapter == null) {
			mDetailAdapter = new DetailPageAdapter(context);
		}
	}

	private void initCommentList() {
		// When the token manager is ready the header and comments are set up now; otherwise the
		// same steps are registered to run once it becomes available.
		TokenManager tm = tokenClient.getTokenManager();
		if (tm != null) {
			onComment();
			likeOperation.initOperationList(tokenClient);
			// Placeholder colour is the content's background at alpha 127, e.g. 0xFF336699 becomes
			// 0x7F336699; it fills empty, failed and loading image slots.
			int bgColorWithAlpha = Color.argb(127,
					Color.red(substance.getBgColor()),
					Color.green(substance.getBgColor()),
					Color.blue(substance.getBgColor()));
			DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageForEmptyUri(new ColorDrawable(bgColorWithAlpha))
					.showImageOnFail(new ColorDrawable(bgColorWithAlpha))
					.showImageOnLoading(new ColorDrawable(bgColorWithAlpha))
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
			// Passes the fragment's deleteHelper and messageHelper so header actions call back
			// into this page.
			mHeaderVideo.setData(substance, -1, 0,
					mDetailAdapter.mImageLoader, ImageDisplayOptions.mOptionsCover,
					mOptionsContent,null, deleteHelper, messageHelper,
					tokenClient, userstyle, false);
			mHeaderVideo.setmLikeModel(new LikeModel());
		} else {
			{
				((BaseActivity) getActivity())
						.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

							@Override
							public void onTokenManagerAvailable() {
								onComment();
								int bgColorWithAlpha = Color
										.argb(127, Color.red(substance
												.getBgColor()),
												Color.green(substance
														.getBgColor()),
												Color.blue(substance
														.getBgColor()));
								DisplayImageOptions mOptionsContent = new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.showImageForEmptyUri(
												new ColorDrawable(
														bgColorWithAlpha))
										.showImageOnFail(
												new ColorDrawable(
														bgColorWithAlpha))
										.showImageOnLoading(
												new ColorDrawable(
														bgColorWithAlpha))
										.imageScaleType(
												ImageScaleType.IN_SAMPLE_INT)
										.bitmapConfig(Bitmap.Config.ARGB_8888)
										.build();
								likeOperation.initOperationList(tokenClient);
								mHeaderVideo.setData(
										substance,
										-1,
										0,
										mDetailAdapter.mImageLoader,
										ImageDisplayOptions.mOptionsCover,
										mOptionsContent,null, deleteHelper, messageHelper,
										tokenClient, userstyle, false);
								mHeaderVideo.setmLikeModel(new LikeModel());
							}
						});
			}
		}
	}

	// Both branches load comments; entry from a comment also scrolls past the header when comments
	// exist.
	private void onComment() {

		// 通过评论进入时，进行滚动到评论的头部，或者显示一个传统的评论列表
		if (mFrom == 2) {
			scrollToCommentTop();
		} else {
			showCommentList();
		}
	}

	public void showCommentList() {
		mListView.clear();
		resetListView();
		// The first call creates the loader only when online; offline, the loader stays null and a
		// later call tries again.
		if (mCommentLoader == null) {
			if (CommonDefine.hasNetwork(mContext)) {
				mCommentLoader = new CommentLoader(tokenClient);
				List<Object> args = new ArrayList<Object>();
				args.add(String.valueOf(substance.getCid()));
				mCommentLoader.init(commentLoadListener, null, args);
				mCommentLoader.loadData(DataLoader.LoadType.RELOAD);
				mListView.showWatting();

			}
		} else {
			// On later calls an empty adapter shows the empty state, otherwise the existing rows
			// are redrawn.
			if (mDetailAdapter.getCount() == 0) {
				mListView.setCommentEmpty();
			} else {
				mDetailAdapter.notifyDataSetChanged();
			}

		}
	}

	// Callbacks from the header video: it remembers the last active controller and routes stop and
	// resume to this fragment's playback methods.
	final TimelineMessageLayout.MessageHelper messageHelper = new TimelineMessageLayout.MessageHelper() {

		/**
		 * 视频当前管理器
		 */
		private VideoControler current;

		@Override
		public void stopLastPlay() {
			stopPlay();
		}

		@Override
		public void resumePlay() {
			tryToPlayVideo();
		}

		@Override
		public void setPlayStatus(VideoControler mActivateHelper, int status,
				int currentpositon) {
			current = mActivateHelper;
		}

		@Override
		public VideoControler getLastPlayView() {
			return current;
		}

		@Override
		public void clearPlayStatus(int status) {

		}

		@Override
		public void showKeyboard() {
			// Resets the reply fields first, so the header's comment action always opens a
			// top-level comment.
			onCommentInputHide();
			mBottomBar.showCommentView(getString(R.string.comment));
		}
	};

	// Deleting the content itself makes the host activity handle the delete and leave the page;
	// the replace callback does nothing here.
	final TimelineMessageLayout.DeleteHelper deleteHelper = new TimelineMessageLayout.DeleteHelper() {
		@Override
		public void replaceItemOnList(int position, IndexForm deleteform) {
		}

		@Override
		public void deleteItemOnList(int position) {
			// 执行删除后，并退出
			((TimelineDetailPageActivity) getActivity()).deleteContent();
		}

	};

	/**
	 * 尝试去自动播放
	 */
	public void tryToPlayVideo() {
		// Autoplay happens only when the header allows ignoring the setting or the user's per-uid
		// setting allows it. Without a token manager the same check is deferred, and it is skipped
		// when the fragment has no activity.
		TokenManager tm = tokenClient.getTokenManager();
		if (tm == null) {
			if (getActivity() != null) {
				((BaseActivity) getActivity())
						.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

							@Override
							public void onTokenManagerAvailable() {
								UserForm uf = tokenClient.getTokenManager()
										.getUserForm();
								if (uf != null) {
									AppGlobalSetting setting = new AppGlobalSetting(
											mContext, uf.getUid());
									if (mHeaderVideo.isAllowIgnorePlay()
											|| setting.isAllowAutoPlay()) {
										playVideo();
									}
								}
							}
						});

			}
		} else {
			UserForm uf = tokenClient.getTokenManager().getUserForm();
			if (uf != null) {
				AppGlobalSetting setting = new AppGlobalSetting(mContext,
						uf.getUid());
				if (mHeaderVideo.isAllowIgnorePlay()
						|| setting.isAllowAutoPlay()) {
					playVideo();
				}
			}
		}
	}

	// Target of the next send, shared between item clicks, publish and onCommentInputHide.
	public class ReplyMessage {
		public long cid;
		public long parentId;
		public long rootId;
		public long replyUid;
		public String replyContent;
		public int state;// 0 : 主内容 1 ： 一级评论 2 ：二级评论
		public SubscriberForm replyuser;
		/**
		 * List position including the header row; publish inserts the reply there and onSendClick
		 * scrolls back to it.
		 */
		public int position;
	}

	@Override
	public void onSendClick(String edittext) {
		// The state is read before onCommentInputHide resets it at the end of this method.
		int type = currentReply.state;
		publish(DataUtils.replaceEnterToBlank(edittext));
		if (type == 0) {
			/* umeng评论发送统计 */
			UmengTrackingAgent.getInstance(getActivity()).sendEvent(
					"detail_comment_sent");
			// After a top-level comment the list scrolls past the header to the comments; after a
			// reply it selects the row replied to.
			scrollToListViewTop();
		} else {
			UmengTrackingAgent.getInstance(getActivity()).sendEvent(
					"detail_reply_sent");
			int position = currentReply.position;
			mListView.setSelection(position);
		}
		onCommentInputHide();
	}

	@Override
	public void onCommentInputHide() {
		// Returns to top-level mode; cid, the reply user and the position keep their old values,
		// but state 0 means publish ignores them.
		currentReply.state = 0;
		currentReply.rootId = 0;
		currentReply.parentId = 0;
		currentReply.replyUid = 0;
	}

	@Override
	public void onClickSoftKeyBoard() {
		// Scrolls past the header only while the floating user bar is shown, using the offset it
		// last reported.
		if (isShowUserOpration) {
			mListView.smoothScrollBy(mScreenWidth + DensityUtil.dip2px(111)
					+ mListTop, 500);
		}

	}

	// Serves both the first reload and next-page loads. One specific error code marks the end of
	// the data; any other error just ends the loading indicator.
	private final LoadListenner commentLoadListener = new LoadListenner() {

		@Override
		public void onLoadError(int errorCode, Object message,
				DataLoader.LoadType operation) {
			if (errorCode == 40054) {
				mListView.notifyNoMoreData();
			} else {
				mListView.notifyLoadMoreComplete();
			}
		}

		@Override
		public void onLoadEnd(Object data, int statecode, DataLoader.LoadType operation) {
			mListView.notifyLoadMoreComplete();
			mListView.clear();
			List<CommentForm> list = (List<CommentForm>) data;
			// An empty response shows the empty state. Otherwise automatic fetching stops on the
			// last page and the rows go to the adapter.
			if (list.size() == 0) {
				mListView.setCommentEmpty();
			} else {
				if (mCommentLoader.isLastPage()) {
					mListView.enableAutoFetchMore(false);
				}
				mDetailAdapter.setData(list);
				mListView.computeScrollY();
			}
		}
	};
}
