/*
 * Shows a private-message conversation with one other user and lets the current user send new
 * messages into it. A MsgListDetailLoader fills the shared mItemlist through this fragment's
 * onLoadEnd, and pull-to-refresh asks that loader for its next page. Each sent message is first
 * appended locally with a sending flag, then posted by a SendPersonalMsgLoader whose callbacks
 * clear the flag. Every row carries a group timestamp, so messages that start less than five
 * minutes after a group's start share it. The emoji panel and the soft keyboard swap through the
 * comment_emotion tag: null means keyboard mode, 1 means the panel is wanted.
 */
package com.duanqu.qupai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.R;
import com.duanqu.qupai.adapter.PersonnalSmsAdapter;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.MessageForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.fragment.detailpage.DetailPageUtils;
import com.duanqu.qupai.request.DataLoader;
import com.duanqu.qupai.request.MsgListDetailLoader;
import com.duanqu.qupai.request.SendPersonalMsgLoader;
import com.duanqu.qupai.ui.emoji.EmojiconsFragment;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ValidFragment")
public class PersonalSmsFragment extends Fragment implements DataLoader.LoadListenner, CommonAdapterHelper {
	/**
	 * Id of the other user, read from the arguments in onCreate; it is both the loader argument
	 * and the id stored on each outgoing message.
	 */
	private Long uid;
	public static final String PERSONALID = "personalid";
	private PullToRefreshListView mPullRefreshlistview;
	private FrameLayout mWaitingBar;
	/**
	 * Rows backing the adapter, each a MessageForm; the casts in the grouping and load code depend
	 * on that.
	 */
	List<Object> mItemlist = new ArrayList<Object>();
	MsgListDetailLoader mMsgListDetailLoader;
	SendPersonalMsgLoader mSendPersonalMsgLoader;
	Context mContext;
	/**
	 * Starting page handed to the list loader when it is built.
	 */
	private int page = 1;

	private PersonnalSmsAdapter mPersonnalSmsAdapter;
	private ListView listview;
	private boolean mIsup;
	/**
	 * First visible position at the last scroll-state change, compared on the next change to tell
	 * the scroll direction.
	 */
	private int mLastFirstVisibleItem;
	public EditText commentedit;
	private ImageView comment_emotion;
	private Button commentsend;
	private FrameLayout emoji_keybord;
	private Fragment mEmojiconsFragment;
	View.OnClickListener comentOnListenr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
	// 表情按钮点击事件
	View.OnClickListener emoOnListenr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showOrHideIMM();
		}
	};
	private InputMethodManager imm;
	public static final int PERSONAL_SMS_COME = 0;
	public static final int PERSONAL_SMS_TO = 1;

	/**
	 * Posted 300 ms after the keyboard is hidden, so the panel appears after the keyboard is gone;
	 * it shows nothing while hasKeyboard still returns true.
	 */
	private Runnable mShowFaceRunnable = new Runnable() {

		@Override
		public void run() {
			if (!DetailPageUtils.hasKeyboard()) {
				try {
					comment_emotion.setTag(1);
					emoji_keybord.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Posted by openKeyboard after hideFace; the keyboard is requested only when hasKeyboard
	 * returns false.
	 */
	private Runnable mOpenKeyboardRunnable = new Runnable() {

		@Override
		public void run() {
			if (!DetailPageUtils.hasKeyboard()) {
				Log.d("DetailPageBottom", "弹出软键盘。");
				try {
					imm.showSoftInput(commentedit, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Runnable mListToBottom = new Runnable() {

		@Override
		public void run() {
			listview.setSelection(listview.getBottom());
		}

	};

	/**
	 * Every text change re-runs the same list scroll as mListToBottom.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			listview.setSelection(listview.getBottom());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBundleData();

	}

	/**
	 * Requires arguments that hold PERSONALID as a decimal string; a missing bundle or a
	 * non-numeric value throws here, during onCreate.
	 */
	private void getBundleData() {
		Bundle bundle = getArguments();
		uid = Long.valueOf(bundle.getString(PERSONALID));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing, named by the package name and paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(PersonalSmsFragment.class.getPackage()
				.getName());
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(PersonalSmsFragment.class.getPackage()
				.getName());
	}

	private MessageForm msg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = inflater.inflate(R.layout.fragment_personal_sms_list, null);
		mPullRefreshlistview = (PullToRefreshListView) view
				.findViewById(R.id.personal_message_fragment_listview);

		// Only pulling down from the top triggers a refresh, which asks the loader for its next
		// page; the result comes back through onLoadEnd.
		mPullRefreshlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		mPullRefreshlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						DateUtils.formatDateTime(mContext,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_YEAR
										| DateUtils.FORMAT_SHOW_DATE);
						mMsgListDetailLoader.getNext();
					}
				});
		mPullRefreshlistview
		.setOnLastItemVisibleListener(new com.duanqu.qupai.widget.PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				mIsup = true;
			}
		});

		listview = mPullRefreshlistview.getRefreshableView();
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int currentFirstVisibleItem = listview.getFirstVisiblePosition();
				// 根据前一次记录的位置判断用户滑动的方向
				if (currentFirstVisibleItem > mLastFirstVisibleItem) {
					mIsup = true;
				} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
					mIsup = false;
				}
				// 记录当前位置
				mLastFirstVisibleItem = currentFirstVisibleItem;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mWaitingBar = (FrameLayout) view.findViewById(R.id.waitingBar);
		commentedit = (EditText) view.findViewById(R.id.comment_edit);
		commentsend = (Button) view.findViewById(R.id.comment_send);
		comment_emotion = (ImageView) view.findViewById(R.id.comment_emotion);
		emoji_keybord = (FrameLayout) view.findViewById(R.id.emoji_keybord);
		commentedit.addTextChangedListener(mTextWatcher);
		// Tapping the input leaves emoji mode if it is on, focuses the field and shows the
		// keyboard through showIMM, then posts the list scroll after 500 ms.
		commentedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (comment_emotion.getTag() != null) {
					hideFace();
				}
				commentedit.setFocusable(true);
				commentedit.setFocusableInTouchMode(true);
				commentedit.requestFocus();

				showIMM();
				listview.postDelayed(mListToBottom, 500);

			}
		});

		comment_emotion.setOnClickListener(emoOnListenr);
		mPersonnalSmsAdapter = new PersonnalSmsAdapter(getActivity(), this,
				PERSONAL_SMS_COME);
		listview.setAdapter(mPersonnalSmsAdapter);
		// Any touch on the list hides the keyboard and the emoji panel; returning false lets the
		// list still handle the touch and scroll.
		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(
						commentedit.getWindowToken(), 0);
				hideFace();

				return false;
			}
		});
		commentsend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty and only shows a toast.
				String sendTxt = commentedit.getText().toString().trim();
				if (!TextUtils.isEmpty(sendTxt)) {
					commentedit.setText("");
					SimpleUserForm sf = new SimpleUserForm();
					sf.setAvatar(UserContext.getInstance().getUserForm()
							.getAvatar());
					sf.setUid(UserContext.getInstance().getUserForm().getUid());
					msg = new MessageForm();
					msg.setId(uid);
					msg.setMessageText(sendTxt);
					msg.setCreateTime(System.currentTimeMillis());
					msg.setUser(sf);
					msg.setSending(true);
					// Grouping must run before the message is added, because addMsgGroup compares
					// against the current last row.
					addMsgGroup(msg);
					mItemlist.add(msg);
					mPersonnalSmsAdapter.notifyDataSetChanged();
					// Puts the new message on screen at once, marked as sending, before the
					// network call in sendComent starts.
					listview.setSelection(listview.getCount() - 1);
					sendComent(uid, sendTxt);

				} else {
					ToastUtil.showToast(mContext,
							"输入内容不能为空");

				}

			}

		});
		setData(getActivity());
		innerInit();
		return view;

	}

	/**
	 * Gives the message the last row's group time when it is at most five minutes (300000 ms)
	 * after that group's start; otherwise, and on an empty list, it starts a group at its own
	 * time. Example: with a last group of 10:00:00, a message at 10:04 joins it, and one at 10:06
	 * starts group 10:06.
	 */
	private void addMsgGroup(MessageForm msg) {
		long creatTime = msg.getCreateTime();
		if (mItemlist.size() == 0) {
			msg.setGroup(creatTime);
		} else {
			MessageForm group = (MessageForm) mItemlist.get(mItemlist.size() - 1);
			long lastGroup = group.getGroup();
			if ((creatTime - lastGroup) > 5 * 60 * 1000) {
				msg.setGroup(creatTime);
			} else {
				msg.setGroup(lastGroup);
			}

		}

	}

	public void setData(FragmentActivity activity) {
		FragmentTransaction tran = activity.getSupportFragmentManager().beginTransaction();
		// A new EmojiconsFragment is put through the activity's fragment manager into the
		// emoji_keybord container each time the view is created, replacing any earlier one there.
		mEmojiconsFragment = new EmojiconsFragment();
		tran.replace(R.id.emoji_keybord, mEmojiconsFragment);
		// commit only schedules the replace; the fragment manager runs it on a later pass of the
		// main thread.
		tran.commit();
	}

	/**
	 * Toggles between the two input modes: with a null tag it hides the keyboard and shows the
	 * emoji panel after a delay; otherwise it hides the panel and opens the keyboard after a
	 * delay.
	 */
	public void showOrHideIMM() {

		if (comment_emotion.getTag() == null) {
			imm.hideSoftInputFromWindow(
					commentedit.getWindowToken(), 0);
			showFace();
		} else {
			hideFace();
			openKeyboard();
		}
	}

	/**
	 * True while in keyboard mode, that is, while the tag is null.
	 */
	public boolean isShowImm() {
		return comment_emotion.getTag() == null ? true : false;
	}

	public void openKeyboard() {
		commentedit.postDelayed(mOpenKeyboardRunnable, 300);
	}

	/**
	 * Setting the tag first forces showOrHideIMM into its else branch, so this always ends in
	 * keyboard mode.
	 */
	private void showIMM() {
		comment_emotion.setTag(1);
		showOrHideIMM();
	}

	/**
	 * The tag is set by the posted runnable, not here, so it stays null until the panel is
	 * actually shown.
	 */
	private void showFace() {
		commentedit.postDelayed(mShowFaceRunnable, 300);

	}

	/**
	 * Resetting the tag to null is what marks keyboard mode for showOrHideIMM and isShowImm.
	 */
	public void hideFace() {
		comment_emotion.setTag(null);
		emoji_keybord.setVisibility(View.GONE);
	}

	private void innerInit() {

		initMessageList();
	}

	private void sendComent(Long uid, String sendContent) {
		mSendPersonalMsgLoader = new SendPersonalMsgLoader(
				QupaiApplication.getTokenManager(getActivity()), uid,
				sendContent);
		// These callbacks act on the message that was current when this send started, captured
		// per call.
		final MessageForm sendingMsg = msg;
		mSendPersonalMsgLoader.init(new DataLoader.LoadListenner() {

			@Override
			public void onLoadStart(int operation) {

			}

			@Override
			public void onLoadEnd(Object data, Object pageInfo, int operation) {
				// Any code other than 200 leaves the message marked as sending.
				Integer code = (Integer) data;
				if (code == 200) {
					sendingMsg.setSending(false);
					mPersonnalSmsAdapter.notifyDataSetChanged();
					MobclickAgent.onEvent(mContext,
							"sum_Private letter");
				}

			}

			@Override
			public void onLoadError(Object data, int operation, int message) {
				// The sending mark is cleared on any error; code 10003 gets its own message, and
				// every other code gets the generic failure text.
				Integer code = (Integer) data;
				sendingMsg.setSending(false);
				mPersonnalSmsAdapter.notifyDataSetChanged();
				if (code == 10003) {
					ToastUtil.showToast(mContext, mContext.getResources()
							.getString(R.string.forbid_publish_fail));
				} else {
					ToastUtil.showToast(mContext, mContext.getResources()
							.getString(R.string.publish_fail));
				}

			}

		}, null, null);
		// reload starts the send; the result arrives in one of the callbacks above.
		mSendPersonalMsgLoader.reload();

	}

	/**
	 * Builds the list loader once per view creation with this fragment as listener; the waiting
	 * bar shown here is hidden again in onLoadEnd or onLoadError.
	 */
	private void initMessageList() {
		mMsgListDetailLoader = new MsgListDetailLoader(
				QupaiApplication.getTokenManager(getActivity()), uid, page);
		mMsgListDetailLoader.init(this, null, null);
		ShowWaiting();
		mMsgListDetailLoader.reload();

	}

	private void ShowWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.VISIBLE);
			// bringToFront keeps the bar drawn above the list.
			mWaitingBar.bringToFront();
		}
	}

	public void CancelWaiting() {
		if (mWaitingBar != null) {
			mWaitingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadStart(int operation) {

	}

	@Override
	public Object getItemList() {
		// Returns the same list instance that sending and loading mutate, not a copy.
		return mItemlist;
	}

	@Override
	public void flushNewData() {

	}

	@Override
	public ListView getListView() {
		return null;
	}

	@Override
	public int deleteItem(int position) {
		return 0;
	}

	@Override
	public void deleteItem(Object key) {
	}

	@Override
	public void notifyChange() {

	}

	// 按创建时间分组，相隔超过5分钟开始新的一组
	private void groupByAesc(List<Object> list, long time) {

		// Works in list order and compares each row only with the current group's start; the first
		// row opens a group at time, or at its own time when time is 0. A row exactly five minutes
		// after the start stays in the group. Example with time 0: rows at 10:00, 10:03, 10:06 and
		// 10:07 get groups 10:00, 10:00, 10:06 and 10:06.
		Iterator<Object> iterator = list.iterator();
		long groupTime = 0;
		while (iterator.hasNext()) {
			MessageForm g = (MessageForm) iterator.next();
			long creatTime = g.getCreateTime();
			if (groupTime == 0) {
				if (time == 0) {
					groupTime = creatTime;
				} else {
					groupTime = time;
				}
			}
			if (creatTime > groupTime + 5 * 60 * 1000) {
				groupTime = creatTime;
			}
			g.setGroup(groupTime);

		}
	}

	@Override
	public void onLoadEnd(Object data, Object pageInfo, int operation) {
		CancelWaiting();
		List<Object> datalist = (List<Object>) data;
		if (datalist != null) {
			// The loaded page is reversed in place before any branch uses it, so its order is
			// flipped relative to how the loader returned it.
			Collections.reverse(datalist);
		}
		if (datalist != null && datalist.size() > 0) {
			// Operation 1 inserts the page at the front and regroups the whole list from scratch;
			// selecting the page size puts the row that was first before the insert back at the
			// top.
			if (operation == 1) {
				mPullRefreshlistview.onRefreshComplete();
				mItemlist.addAll(0, datalist);
				groupByAesc(mItemlist, 0);
				mPersonnalSmsAdapter.notifyDataSetChanged();
				listview.setSelection(datalist.size());
			} else if (operation == 0) {
				// Operation 0 groups only the new rows, continuing from the last existing row's
				// group so that a closely following page joins it, then appends them.
				long time = 0;
				int size = mItemlist.size();
				if (size > 0) {
					MessageForm lastMsg = (MessageForm) mItemlist.get(size - 1);
					time = lastMsg.getGroup();
				}

				groupByAesc(datalist, time);
				mItemlist.addAll(datalist);
				mPersonnalSmsAdapter.notifyDataSetChanged();
			} else if (operation == 2) {
				// Operation 2 appends the page without assigning groups.
				mPullRefreshlistview.onRefreshComplete();
				mItemlist.addAll(datalist);
				mPersonnalSmsAdapter.notifyDataSetChanged();
			}
		} else {
			// A null or empty page only ends the refresh indicator.
			mPullRefreshlistview.onRefreshComplete();
		}

	}

	@Override
	public void onLoadError(Object data, int operation, int message) {
		// Hides the waiting bar for every operation; operations 1 and 2 also end the
		// pull-to-refresh indicator.
		CancelWaiting();
		if (operation == 1) {
			mPullRefreshlistview.onRefreshComplete();
			Log.e(getTag(), "message:" + message + "operation:" + operation);
		} else if (operation == 2) {
			mPullRefreshlistview.onRefreshComplete();
		} else if (operation == 0) {
			showNoData();
		}

	}

	private void showNoData() {
		
	}
}
