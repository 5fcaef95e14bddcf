package com.duanqu.qupai.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.MsgSystemNoticeForm;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.http.loader.MsgSystemNoticeLoader;
import com.duanqu.qupai.receiver.TransitActivity;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.MessageAdapter;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshBase.Mode;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;
import com.umeng.analytics.MobclickAgent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageSysNoticeFragment extends Fragment {

	public static final int REQUEST_TYPE_SYS_NOTICE = 4;
	private static final int ATTTYPE_HAS_URL = 1;
	private boolean isCanRefresh;
	private String TAG = "MessageSysNoticeFragment";
	private int mRequestType;
	private boolean isVisible = false;
	private Context mContext;
	private boolean isVisibleToUser;

	private PullToRefreshScrollView mNoDataView = null;
	private ListView listview;
	private FrameLayout mWaitingBar;
	private FrameLayout mParentLayout;
	private EditText commentedit;
	private TabPageItem mSmsTabPageItem = new TabPageItem();

	private MsgSystemNoticeLoader mNoticeLoader = null;

	private TokenClient tokenClient;

	private boolean mHasMore = true;
	private PtrFrameLayout mPtrFrameLayout;

	public static MessageSysNoticeFragment newInstance(int requestType) {
		MessageSysNoticeFragment mFragment = new MessageSysNoticeFragment();
		Bundle bundle = new Bundle();
		// getArgumentsData reads this key. Without arguments mRequestType stays 0 and the
		// type-gated handlers do nothing until goToPrivateState runs.
		bundle.putInt("REQUEST_TYPE", requestType);
		mFragment.setArguments(bundle);
		return mFragment;
	}

	@Override
	public void onStop() {
		Log.d("Cancel", "Cancel:onStop--out");

		// The loader is cancelled on pause, stop and destroy, so cancel has to tolerate repeated
		// calls.
		if (mNoticeLoader != null) {
			Log.d("Cancel", "Cancel:onStop--in");
			mNoticeLoader.cancel();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d("Cancel", "Cancel:onDestroy--out");
		if (mNoticeLoader != null) {
			Log.d("Cancel", "Cancel:onDestroy--in");
			mNoticeLoader.cancel();
		}

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be a BaseActivity, since it supplies the token client.
		BaseActivity baseActivity = (BaseActivity) getActivity();
		tokenClient = baseActivity.getTokenClient();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		this.setHasOptionsMenu(true);

		getArgumentsData();

		View rootView = inflater.inflate(R.layout.fragment_message_list, null);
		mSmsTabPageItem.adapter = new MessageAdapter(getActivity(), _comonAdapterHelper, REQUEST_TYPE_SYS_NOTICE);
		mPtrFrameLayout =(PtrFrameLayout) rootView.findViewById(R.id.activity_common_load_more_list_view_ptr_frame);
		// The refresh header stays visible for at least 1000 ms, even when a load returns sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
                
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				//description：下拉刷新加载流程的定义
				//消息列表中下拉刷新，加载新的消息
				if (mRequestType ==  REQUEST_TYPE_SYS_NOTICE) {
					// initNoticeLoader only creates a loader when none exists. So either branch
					// ends with an UP load on the single shared loader.
					if (mNoticeLoader != null && tokenClient.getTokenManager() != null) {
						mNoticeLoader.loadData(LoadType.UP);
						
					} else {
						initNoticeLoader();
						mNoticeLoader.loadData(LoadType.UP);
					}
				}

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				//description：下拉刷新方法的实现
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listview, header);
			}

		});
		listview = (ListView) rootView.findViewById(R.id.list_view);
		final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.activity_common_load_more_list_view_load_more_lv_container);
        loadMoreListViewContainer.useDefaultHeader();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			
			//description：封装了setonscrolllistener方法，消息列表滑动到底部时，加载更多消息的实现
			@Override
			public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
				//消息列表中上拉加载更多消息的请求
				if (mRequestType == REQUEST_TYPE_SYS_NOTICE) {
					// When no loader exists yet, the load-more request is dropped.
					if (mNoticeLoader != null) {
						mNoticeLoader.loadData(LoadType.NEXT);
					} 
					Log.d("SmsLoadMore", "next");
				}
				
			}
		});
		// The list's scroll listener belongs to the load-more container. Replacing it would stop
		// load more from triggering.
		listview.setOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());
		mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {

			@Override
			public void onUIRefreshComplete(PtrFrameLayout frame) {
				Log.d("SmsLoadMore", "complete");
				// After each pull refresh, the load-more footer is reset, and mHasMore decides
				// whether it offers more.
				loadMoreListViewContainer.loadMoreFinish(false, mHasMore, -1);
				mSmsTabPageItem.adapter.notifyDataSetChanged();
			}
		});
		listview.setDrawingCacheEnabled(false);
		mWaitingBar = (FrameLayout) rootView.findViewById(R.id.start_wait_bar);
		mParentLayout = (FrameLayout) rootView.findViewById(R.id.common_list_layout);
		commentedit = (EditText) rootView.findViewById(R.id.comment_edit);
		commentedit.setTextColor(Color.BLACK);

		mNoDataView = (PullToRefreshScrollView) View.inflate(rootView.getContext(), R.layout.pull_no_data_scroll_view, null);
		mNoDataView.setOnRefreshListener(listener);
		// The empty view starts with pulling disabled. showNoData enables PULL_FROM_START, so a
		// pull there reaches onError.
		mNoDataView.setMode(Mode.DISABLED);
		mNoDataView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mParentLayout.addView(mNoDataView, lp);
		//消息列表item的选择，点击事件操作
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View parent,
					int position, long id) {
				if (mRequestType == REQUEST_TYPE_SYS_NOTICE) {
					MsgSystemNoticeForm df = (MsgSystemNoticeForm) adapter.getItemAtPosition(position);
					// Items without a non-empty jump URL ignore clicks. Marking the item read and
					// then notifying the adapter redraws its unread state.
					if (df != null && df.getJumpUrl()!= null && !TextUtils.isEmpty(df.getJumpUrl().toString())) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("noticeUrl", df.getJumpUrl().toString());
						MobclickAgent.onEvent(getActivity(), "message_notify_detail", map);
						df.setUnRead(false);
						TransitActivity.show((BaseActivity) mContext, df.getJumpUrl().toString(), false, TransitActivity.setRequestCode(df.getJumpUrl().toString()));
						mSmsTabPageItem.adapter.notifyDataSetChanged();
					}

				} 
			}
		});;
		
		return rootView;
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		//切换频道时，是否正在加载数据，需要显示或停止显示waitting toast
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// Loading starts here only when the fragment is already resumed. onResume covers the case
		// where the hint arrives before the fragment resumes.
		if (mNoticeLoader == null && isVisibleToUser && isResumed()) {
			innerInit();
		}
	}

	private void getArgumentsData() {
		if (getArguments() != null) {
			mRequestType = getArguments().getInt("REQUEST_TYPE");
		}
	}

	CommonAdapterHelper _comonAdapterHelper = new CommonAdapterHelper() {

		@Override
		public void notifyChange() {
			if (isCanRefresh) {
				isCanRefresh = false;
			}
		}

		@Override
		public void deleteItem(Object object) {

		}

		@Override
		public int deleteItem(int index) {
			switch (mRequestType) {

			case REQUEST_TYPE_SYS_NOTICE:
				// index must be within mItemlist, otherwise ArrayList.remove throws. The return
				// value is always 0.
				mSmsTabPageItem.mItemlist.remove(index);
				mSmsTabPageItem.adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			return 0;
		}

		@Override
		public Object getItemList() {
			if (mRequestType == REQUEST_TYPE_SYS_NOTICE) {
				return mSmsTabPageItem.mItemlist;
			}
			// Other request types have no backing list and get null.
			return null;

		}

	};

	PullToRefreshBase.OnRefreshListener2<ScrollView> listener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Pulling down on the empty view retries through onError.
			onError();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	};

	/**
	 * @Description: 在无数据界面下拉时重新加载最新数据。
	 */
	protected void onError() {

		if (mRequestType == REQUEST_TYPE_SYS_NOTICE) {
			// Nothing loads before the loader exists and the token manager is available, so the
			// empty view stays as it is.
			if (mNoticeLoader != null && tokenClient.getTokenManager() != null) {
				mNoticeLoader.loadData(LoadType.UP);
			}
		} 
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * @Description: 内部初始化操作，TokenManager可用则直接获取数据，否则等其可用后再获取。
	 */
	private void innerInit() {
		// With a null tokenClient nothing loads. Without a token manager, the first load waits for
		// the host activity's availability callback.
		BaseActivity base = null;
		if (tokenClient != null) {
			if (tokenClient.getTokenManager() == null) {
				base = (BaseActivity) getActivity();
				base.registerOnTokenManagerAvailable(new BaseActivity.OnTokenManagerAvailable() {

					@Override
					public void onTokenManagerAvailable() {
						showWaiting();
						noticeNum = QupaiApplication.getMessageLooperSender(getActivity()).getMessageNotice(getActivity()).getSystemNoticeNum();
						initNoticeMessageList();
					}
				});
			} else {
				showWaiting();
				noticeNum = QupaiApplication.getMessageLooperSender(getActivity()).getMessageNotice(getActivity()).getSystemNoticeNum();
				initNoticeMessageList();
			}
		}
	}

	/**
	 * @Description: 显示错误信息。
	 * @param rsid
	 */
	@SuppressWarnings("unused")
	private void showError(int rsid) {
		mNoDataView.onRefreshComplete();
		mNoDataView.setMode(Mode.PULL_FROM_START);
		mNoDataView.setVisibility(View.VISIBLE);
		((TextView) mNoDataView.findViewById(R.id.empty_textview)).setText(rsid);
	}

	/**
	 * @Description: 显示等待框。
	 */
	private void showWaiting() {
		mWaitingBar.setVisibility(View.VISIBLE);
		mNoDataView.setVisibility(View.GONE);
		mWaitingBar.bringToFront();
	}

	/**
	 * @Description: 隐去等待框。
	 */
	private void cancelWaiting() {
		mWaitingBar.setVisibility(View.GONE);
		mNoDataView.onRefreshComplete();
		mNoDataView.setVisibility(View.GONE);
		listview.setVisibility(View.VISIBLE);
		listview.bringToFront();
	}


	/**
	 * This forces the request type to the system notice value and attaches the adapter. All the
	 * type-gated handlers depend on this.
	 */
	private void goToPrivateState() {
		mRequestType = REQUEST_TYPE_SYS_NOTICE;
		listview.setAdapter(mSmsTabPageItem.adapter);
	}
	/**
	 * 消息列表的初始化
	 * */
	private void initNoticeMessageList() {
		goToPrivateState();
		// Both branches end in a RELOAD on the single loader. The first branch creates the loader
		// first.
		if (mNoticeLoader ==null) {
			initNoticeLoader();
			mNoticeLoader.loadData(LoadType.RELOAD);
		} else {
			mNoticeLoader.loadData(LoadType.RELOAD);
		}
	}
	int noticeNum;
	int smsNum;
	private void initNoticeLoader() {
		if (mNoticeLoader == null) {
			mNoticeLoader = new MsgSystemNoticeLoader(tokenClient);
	        mNoticeLoader.init(new LoadListenner() {

				@Override
				public void onLoadError(int errorCode, Object obj,LoadType operation) {
					cancelWaiting();
					handError(errorCode, obj, operation);
				}

				@Override
				public void onLoadEnd(Object obj, int sourcelength, LoadType operation) {
					cancelWaiting();
					// isVisible turns true after the first load result, whether it succeeds or
					// fails, and stays true. flushNewData ignores every call until then.
					isVisible = true;
					List<Object> datalist = (List<Object>) obj;

					// An empty result leaves the list untouched for NEXT, while RELOAD and UP
					// switch to the no-data view. Only a non-empty result clears or extends
					// mItemlist.
					if (datalist != null && datalist.size() > 0) {
						if (operation == LoadType.RELOAD) {
							// RELOAD and NEXT can only set mHasMore to false. Only a successful UP
							// load can set it back to true.
							if (mNoticeLoader != null && mNoticeLoader.isLastPage()) {
								mHasMore = false;
							}
							mPtrFrameLayout.refreshComplete();
							mSmsTabPageItem.mItemlist.clear();
							mSmsTabPageItem.mItemlist.addAll(datalist);
							mSmsTabPageItem.adapter.notifyDataSetChanged();
						} else if (operation == LoadType.NEXT) {
							if (mNoticeLoader != null && mNoticeLoader.isLastPage()) {
								mHasMore = false;
							}
							mPtrFrameLayout.refreshComplete();
							mSmsTabPageItem.mItemlist.addAll(datalist);
							mSmsTabPageItem.adapter.notifyDataSetChanged();

						} else if (operation == LoadType.UP) {
							if (mNoticeLoader.isLastPage()) {
								mHasMore = false;
							} else {
								mHasMore = true;
							}
							mPtrFrameLayout.refreshComplete();
							mSmsTabPageItem.mItemlist.clear();
							mSmsTabPageItem.mItemlist.addAll(datalist);
							mSmsTabPageItem.adapter.notifyDataSetChanged();
							if(getActivity() != null) {
								// A successful UP load resets the app-wide unread system notice
								// count to 0. The getActivity check covers a result that arrives
								// after the fragment is detached.
								QupaiApplication.getMessageLooperSender(getActivity()).getMessageNotice(getActivity()).setSystemNoticeNum(0);
							}
						}
						hideNoData();

					} else {
						if (operation == LoadType.RELOAD) {
							showNoData();
						} else if (operation == LoadType.UP) {
							mPtrFrameLayout.refreshComplete();
							showNoData();
						} else if (operation == LoadType.NEXT) {
							mHasMore = false;
							mPtrFrameLayout.refreshComplete();
						}
					}

				}

				
			},null,null);
		} 
	}

	/**
	 * @Description: 加载错误的处理。
	 * @param errorCode
	 * @param message
	 */
	private void handError(int errorCode, Object message, LoadType operation) {
		isVisible = true;
		if (operation == LoadType.RELOAD) {
			showNoData();
		} else if (operation == LoadType.UP||operation ==  LoadType.NEXT) {
			// For UP and NEXT the current list stays. Error code 40054 is handled like reaching
			// the last page, so load more stops being offered.
			if (errorCode == 40056) {
				ToastUtil.showToast(mContext, R.string.global_network_not_good);
			} else if (errorCode == 40054) {
				mHasMore = false;
			}
			mPtrFrameLayout.refreshComplete();
		}

	}


	
	/**
	 * @Description: 显示无数据界面。
	 */
	private void showNoData() {
		if (mParentLayout != null && mNoDataView != null) {
			mNoDataView.onRefreshComplete();
			mNoDataView.setMode(Mode.PULL_FROM_START);
			TextView noDataText = (TextView) mNoDataView.findViewById(R.id.empty_textview);
			ImageView noDataImage = (ImageView) mNoDataView.findViewById(R.id.empty_imageview);
			mNoDataView.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
			if (mRequestType == REQUEST_TYPE_SYS_NOTICE) {
				noDataText.setText(getResources().getString(R.string.message_no_system_notice));
				noDataImage.setImageResource(R.drawable.message_no_data_image);
			} 
		}
	}

	/***
	 * @Description: 隐去无数据界面。
	 */
	private void hideNoData() {
		if (mParentLayout != null && mNoDataView != null) {
			mNoDataView.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();	
		// The unread listener is removed here and added back in onResume, so registrations stay
		// paired.
		if (mNoticeLoader != null) {
			Log.d("Cancel", "Cancel:onPause--in");
			mNoticeLoader.cancel();
		}
		NoticeForm nf = QupaiApplication.getMessageLooperSender(getActivity()).getMessageNotice(getActivity());
		nf.removePropertyChangeListener("notice", unreadListener);
		MobclickAgent.onPageEnd("com.duanqu.qupai.fragment");
	}



	@Override
	public void onResume() {
		NoticeForm nf = QupaiApplication.getMessageLooperSender(getActivity()).getMessageNotice(getActivity());
		nf.addPropertyChangeListener("notice", unreadListener);
		MobclickAgent.onPageStart("com.duanqu.qupai.fragment");
		super.onResume();
		// onPause cancels a first load still running, so it starts again here until one ends.
		if ((mNoticeLoader == null || !isVisible) && isVisibleToUser) {
			innerInit();
		}
	}
	
	private final PropertyChangeListener unreadListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			Log.d("MsgnoticeNum", "noticeNum3");
			noticeNum = ((NoticeForm)event.getSource()).getSystemNoticeNum();
			smsNum = ((NoticeForm)event.getSource()).getMessageNum();
			// The cast requires the host to be MessageSmsListActivity. The pager moves to page 1
			// only when there are no unread messages but unread system notices exist.
			if (smsNum<=0&&noticeNum>0) {
				((MessageSmsListActivity) getActivity()).setCurrentItem(1);
				
			}
		}
	};
	/**
	 * @Description: 有新数据时候调用的方法，判断是否可见，如果可见则刷新。
	 * @param parmInt
	 */
	public void flushNewData(int parmInt) {
		// parmInt must equal REQUEST_TYPE_SYS_NOTICE. The list jumps to the top and the refresh
		// header is shown before the UP load.
		if (isVisible) {
			if (parmInt == REQUEST_TYPE_SYS_NOTICE) {
				if (mNoticeLoader == null) {
					goToPrivateState();
					initNoticeLoader();
					listview.setSelection(0);
					mPtrFrameLayout.autoRefresh(false);
					mNoticeLoader.loadData(LoadType.UP);
				} else {
					goToPrivateState();
					listview.setSelection(0);
					mPtrFrameLayout.autoRefresh(false);
					mNoticeLoader.loadData(LoadType.UP);
				}
			} 
		}
	}


	/**
	 * @Description: 列表的数据与适配器。
	 */
	static class TabPageItem {
		/**
		 * 列表的数据。
		 */
		public ArrayList<Object> mItemlist = new ArrayList<Object>();
		
		public MessageAdapter adapter = null;
	}

	public void startPublishActivity(Intent data) {
		// data must carry the "qupai.edit.result" bundle. The label and data URI are forwarded
		// unchanged to the release screen.
		Bundle videoBundle = data.getBundleExtra("qupai.edit.result");
		// 记录label。
		String lable = data.getStringExtra("LABLE_KEY");
		Intent in = new Intent(getActivity(), QupaiReleaseActivity.class);

		in.putExtras(videoBundle).putExtra("LABLE_KEY", lable).setData(data.getData());
		getActivity().startActivityForResult(in, 65285);

	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 15) {
			if (resultCode == 40) {
				startPublishActivity(data);
			} else if (resultCode == 20) {
				
				// For result 20, the extras are only checked. Any missing or negative value
				// returns before super.onActivityResult is called.
				if(data == null){
					return;
				}
				int position = data.getIntExtra("EXTRA_POSITION", -1);
				if (position < 0) {
					return;
				}
				int back = data.getIntExtra("EXTRA_BACK", -1);
				if (back < 0) {
					return;
				}
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
