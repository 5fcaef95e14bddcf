/*
 * Shows a paged, auto-playing video list for one topic id, with pull-down refresh and
 * scroll-to-bottom paging. onCreateView connects the pull frame to loadData(UP) and the load-more
 * footer to loadData(NEXT). innerInit starts the first load as soon as the activity's token
 * manager exists, or later through a callback if it does not yet. Every request goes through the
 * one shared loader with the arguments [tid, cursor]; loadListener writes the returned cursor
 * back, so each NEXT continues where the last page ended. The adapter reads mItemlist only through
 * commentAdapterHelper, and four helpers switch between the waiting, empty and list views.
 */
package com.duanqu.qupai.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.R;
import com.duanqu.qupai.Interface.CommonAdapterHelper;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.bean.TopicModel;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.TopicRecommendLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.AutoPlayController;
import com.duanqu.qupai.ui.home.AutoPlayController.AutoPlayListViewHelper;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity.OnTokenManagerAvailable;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.profile.LikeModel;
import com.duanqu.qupai.utils.ToastUtil;
import com.duanqu.qupai.widget.PullToRefreshBase;
import com.duanqu.qupai.widget.PullToRefreshBase.Mode;
import com.duanqu.qupai.widget.PullToRefreshScrollView;
import com.duanqu.qupai.widget.dragtoplayout.AttachUtil;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicRecommendFragment extends Fragment {

	private ListView listview;
	private PtrFrameLayout mPtrFrameLayout;
	private TokenClient tokenClient;
	private TopicVideoAdapter adapter;
    private PullToRefreshScrollView mNoDataView = null;
	private boolean mHasMore = true;
	private long tid;
	private int cursor;
	private LoadMoreListViewContainer loadMoreListViewContainer;
	private HttpLoader topicRecommendLoader;
	public ArrayList<Object> mItemlist = new ArrayList<Object>();
	private AutoPlayController autoPlayController = new AutoPlayController();
	private int mShowIndex = 1;
	private  FrameLayout mWaitingBar;
	private  FrameLayout mParentLayout;


	/**
	 * Stops any playing video and cancels the shared loader's pending request once the fragment is
	 * no longer visible on screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		stopPlay();
		if (topicRecommendLoader != null) {
			topicRecommendLoader.cancel();
		}
	}

	/**
	 * onCreateView reads tid back from these arguments, so the fragment has to be created through
	 * this factory.
	 */
	public static TopicRecommendFragment newInstance(long tid) {
		 Bundle bundle = new Bundle();
	     bundle.putLong("tid", tid);
		 TopicRecommendFragment f = new TopicRecommendFragment();
		 f.setArguments(bundle);
	     return f;
	}
	 	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The host activity must be a BaseActivity; if its token client is null, innerInit
	        // skips loading altogether.
	        tokenClient = ((BaseActivity)getActivity()).getTokenClient();
	    }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.fragment_timeline, null);
			// A recreated view gets a fresh controller, because setInit binds a controller to one
			// ListView instance. The adapter built below receives this new controller.
			if (autoPlayController.isInit()) {
				stopPlay();
				autoPlayController = new AutoPlayController();
			}
			tid = getArguments().getLong("tid");
			// Resets the cursor so the first request asks for the start of the list.
			cursor = 0;
			mPtrFrameLayout = (PtrFrameLayout) rootView.findViewById(R.id.store_house_ptr_frame);
		    mPtrFrameLayout.setLoadingMinTime(1000);
		    mPtrFrameLayout.setPtrHandler(new PtrHandler() {
		            @Override
		            public void onRefreshBegin(PtrFrameLayout frame) {
		            	loadData(LoadType.UP);
					}

					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame,
							View content, View header) {
						// Pull-to-refresh may start only when the list itself can't scroll further
						// up, so the check uses listview rather than the content view.
						return PtrDefaultHandler.checkContentCanBePulledDown(frame, listview, header);
					}
		    });
			listview = (ListView) rootView.findViewById(R.id.timeline_listview);
			adapter = new TopicVideoAdapter(commentAdapterHelper,autoPlayController,tokenClient,
					LikeModel.newInstance(),new SinaBindEntry());
			listview.setAdapter(adapter);
			
			loadMoreListViewContainer = (LoadMoreListViewContainer) rootView.findViewById(R.id.load_more_list_view_container);
			loadMoreListViewContainer.useDefaultHeader();
			loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
		            @Override
		            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		                loadData(LoadType.NEXT);
		            }
		    });
			
			mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
	            
	            @Override
	            public void onUIRefreshComplete(
	                    PtrFrameLayout frame) {
	            	// Runs after each refresh animation ends, so the footer offers more pages only
	            	// while mHasMore holds, and the rows are redrawn.
	            	loadMoreListViewContainer.loadMoreFinish(false, mHasMore,-1);
	                adapter.notifyDataSetChanged();
	            }
	        });
			listview.setDrawingCacheEnabled(false);
			mWaitingBar = (FrameLayout) rootView.findViewById(R.id.load_waiting);
			mParentLayout = (FrameLayout) rootView.findViewById(R.id.rl_timeline);
	        // The empty view is inflated separately and laid over the parent layout. It starts
	        // hidden with pulling disabled, and showNoData turns pulling on later.
	        mNoDataView = (PullToRefreshScrollView) View.inflate(
	                rootView.getContext(), R.layout.layout_registe_fail, null);
	        mNoDataView.setOnRefreshListener(listener);
	        mNoDataView.setMode(Mode.DISABLED);
	        mNoDataView.setVisibility(View.GONE);
	        mNoDataView.setVisibility(View.GONE);
	        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
	                LayoutParams.FILL_PARENT);
	        mParentLayout.addView(mNoDataView, lp);
			
			listview.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Returning true consumes long clicks, so no further long-click handling runs
					// for the rows.
					return true;
				}
			});
			
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position,
						long id) {
				}
			});	
			
			loadMoreListViewContainer.setOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					((TopicContentActivity)getActivity()).shouldIntercept(AttachUtil.isAdapterViewAttach(view));
				}
			});
			innerInit();
		    return rootView;
		}
	 
	 /**
	  * Applies a result from the detail page. A negative position, an empty list or a position at
	  * or beyond its size is ignored. Otherwise the item is either deleted through the helper or
	  * replaced by EXTRA_SOURCE. For example, with position 2 and 5 items, index 2 is swapped for
	  * the returned form and the order is kept.
	  */
	 public void handlerBackFromDetailPage(Intent data) {
			int position = data.getIntExtra("EXTRA_POSITION", -1);
			if (position >= 0) {
				boolean delete = data.getBooleanExtra("IS_DELETE", false);
				List<Object> list = mItemlist;
				if (list == null) {
					return;
				}
				if (list.size() == 0) {
					return;
				}
				if (position >= list.size()) {
					return;
				}
				SubstanceForm ac = (SubstanceForm)data.getSerializableExtra("EXTRA_SOURCE");
				if (delete) {
	        		commentAdapterHelper.deleteItem(position);
				} else {
					list.remove(position);
					list.add(position, ac);
				}
				commentAdapterHelper.notifyChange();
	        }
		}
		 
			/**
			 * Both branches do the same work: show the spinner, bind the controller once (the
			 * isInit guard stops it from being re-bound), then start the list load. The callback
			 * branch waits until the token manager is ready.
			 */
			private void innerInit() {
			if (tokenClient != null ) {
				if (tokenClient.getTokenManager() == null) {
					((BaseActivity)getActivity()).registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
						@Override
						public void onTokenManagerAvailable() {
							showWaiting();
							if(!autoPlayController.isInit()) {
								autoPlayController.setInit(getActivity(), tokenClient.getUid(), mShowIndex, listview, autoPlayHelper);
								loadMoreListViewContainer.setmAutoPlayController(autoPlayController);
							}
							Log.d("DynLoader","innerInit");
								initVideoList();
						}
					});
				}else {
					showWaiting();
					if(!autoPlayController.isInit()) {
						autoPlayController.setInit(getActivity(), tokenClient.getUid(), mShowIndex, listview, autoPlayHelper);
						loadMoreListViewContainer.setmAutoPlayController(autoPlayController);
					}

					Log.d("DynLoader","innerInit");
						initVideoList();
				}
				
			}
		}
			
		/**
		 * The first call creates the loader with [tid, cursor]. Later calls re-init it with the
		 * current cursor. Either way it then loads with no explicit LoadType.
		 */
		private void initVideoList() {
			if (topicRecommendLoader == null) {
				initTopicRecommendLoader();
			} else {
				List<Object> args = new ArrayList<Object>();
				args.add(tid);
				args.add(cursor);
				topicRecommendLoader.init(loadListener, null, args);
			}
			topicRecommendLoader.loadData();
		}
			
		/**
		 * NEXT with no more pages only ends the refresh UI. UP resets the cursor to 0 to fetch
		 * from the first page. A missing loader means the first load hasn't started yet. For
		 * example, after a page that returned cursor 20, NEXT sends [tid, 20] and UP sends [tid,
		 * 0].
		 */
		private void loadData(LoadType type) {
			if (LoadType.NEXT == type) {
				if (!mHasMore) {
					mPtrFrameLayout.refreshComplete();
					return;
				}
			} else if (LoadType.UP == type) {
				cursor = 0;
			}
			if (topicRecommendLoader == null) {
				mPtrFrameLayout.refreshComplete();
				return;
			}
			List<Object> args = new ArrayList<Object>();
			args.add(tid);
			args.add(cursor);
			topicRecommendLoader.init(loadListener, null, args);
			topicRecommendLoader.loadData(type);
		}

		/**
		 * Uses the same argument order, tid then cursor, as loadData.
		 */
		private void initTopicRecommendLoader() {
			topicRecommendLoader = new TopicRecommendLoader(tokenClient);
			List<Object> args = new ArrayList<Object>();
			args.add(tid);
			args.add(cursor);
			topicRecommendLoader.init(loadListener, null, args);
			
		}
		
		/**
		 * RELOAD failures show the empty view. For UP and NEXT: status 0 shows a toast, 40056
		 * shows the empty view, and 40054 stops further paging; these three end the refresh. Any
		 * other status changes nothing on screen.
		 */
		private void handError(int statecode, Object operation, LoadType type) {
			// For RELOAD, the empty view is shown whatever the status code is, and refreshComplete
			// is not called.
			if (type == LoadType.RELOAD) {
				showNoData();
			} else if (type == LoadType.UP || type == LoadType.NEXT) {
					 if (statecode == 0) {
					 ToastUtil.showToast(getActivity(), R.string.get_data_error);
					 mPtrFrameLayout.refreshComplete();
				 } else if(statecode == 40056) {
			    	 showNoData();
			    	 mPtrFrameLayout.refreshComplete();
			     }else if(statecode == 40054) {
			    	 mHasMore = false;
			    	 mPtrFrameLayout.refreshComplete();
			     }
			}
		}
			
		
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if (isVisibleToUser) {
					resumePlay();
					Log.w("AUTOPLAY", "当hometab可见时回复正在播放的视频.");
			} else {
				Log.w("AUTOPLAY", "当hometab不可见时停止正在播放的视频.");
				stopPlay();
			}
		}

		public void stopPlay() {
			if(autoPlayController != null){
				autoPlayController.stopAllPlay();
			}
		}
		
		public void resumePlay() {
			if(autoPlayController != null){
				autoPlayController.resumePlay();
			}
		}
		
		@Override
		public void onDestroy() {
		    super.onDestroy();

		}
		
		@Override
		public void onResume() {
			super.onResume();
		}

	    
	    @Override
	    public void onStart() {
	    	super.onStart();
	    }

	    @Override
		public void onPause() {
			super.onPause();
		}

	    /**
	     * Every response first hides the spinner. The cursor is taken even from an empty page. A
	     * non-empty page sets mHasMore from whether its cursor is -1. RELOAD or UP replaces the
	     * list, while NEXT appends to it. An empty or null result shows the empty view only for
	     * RELOAD or UP. For example, UP returning 10 items with cursor 10 gives 10 rows and more
	     * pages; a following NEXT with 5 items and cursor -1 gives 15 rows and stops paging.
	     */
	    private LoadListenner loadListener =  new LoadListenner(){
	    	
			@Override
			public void onLoadEnd(Object data, int statecode, LoadType operation) {
				cancelWaiting();
				TopicModel recommendModel = (TopicModel)data;
				if (recommendModel != null) {
			         cursor = recommendModel.cursor;
				     if (recommendModel.data != null && recommendModel.data.size() > 0) {
				    	mPtrFrameLayout.refreshComplete();
				    	 if (recommendModel.cursor == -1) {
							mHasMore = false;
				    	 }else {
				    		 mHasMore = true;
				    	 }
				    	 hideNoData();
				    	 if(operation == LoadType.RELOAD || operation == LoadType.UP) {
				    		 mItemlist.clear();
				    		 mItemlist.addAll(recommendModel.data);
				    	 }else if (operation == LoadType.NEXT) {
				    		 mItemlist.addAll(recommendModel.data);
				    	 }
				    	 adapter.notifyDataSetChanged();
				     }else {
				    	 mPtrFrameLayout.refreshComplete();
				    	 if (operation == LoadType.RELOAD) {
				    		 showNoData();
						 }else if (operation == LoadType.UP) {
							 showNoData(); 
						 }

				     }
				}else {
			    	 mPtrFrameLayout.refreshComplete();
			    	 if (operation == LoadType.RELOAD) {
			    		 showNoData();
					 }else if (operation == LoadType.UP) {
						 showNoData(); 
					 }
				}
			}

			@Override
			public void onLoadError(int statecode, Object operation, LoadType type) {
				cancelWaiting();
				handError(statecode,operation,type);
			}
			
	    };
	    
	    
		/**
		 * Image loading is paused and resumed globally around auto-play. autoPlay ignores negative
		 * positions and positions where getItem returns null, which is at or past the end of the
		 * list.
		 */
		private final AutoPlayListViewHelper autoPlayHelper = new AutoPlayListViewHelper() {

			@Override
            public void resumeGetImage() {
                 ImageLoader.getInstance().resume();
            }

			@Override
            public void pauseGetImage() {
                ImageLoader.getInstance().pause();
            }
			@Override
			public void autoPlay(int itempos) {
				if (itempos < 0 || adapter.getItem(itempos) == null) {
	                   return;
	             }
				if(autoPlayController != null){
					autoPlayController.moveToScreen(itempos);
				}
			}

		};
	    
	    /**
	     * A pull-down on the empty view calls the overridable onError hook, and pull-up does
	     * nothing.
	     */
	    PullToRefreshBase.OnRefreshListener2<ScrollView> listener = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
            	onError();
            }
				
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}
	    };

		protected void onError() {
			
		}
	    
	    private void showError(int rsid) {
	        mNoDataView.onRefreshComplete();
	        mNoDataView.setMode(Mode.PULL_FROM_START);
	        mNoDataView.setVisibility(View.VISIBLE);
	        TextView tv = (TextView)  mNoDataView
	                .findViewById(R.id.register_failed_txt);
	        tv.setText(rsid);
	    }
	    
	    /**
	     * bringToFront makes the spinner draw above the list and the empty view.
	     */
	    private void showWaiting() {
	    	mWaitingBar.setVisibility(View.VISIBLE);
	    	mNoDataView.setVisibility(View.GONE);
	    	mWaitingBar.bringToFront();
	    }
	    
	    /**
	     * Runs at the end of every load or error and always reveals the list. A showNoData call
	     * made afterwards hides the list again.
	     */
	    private void cancelWaiting() {
	    	mWaitingBar.setVisibility(View.GONE);
	    	mNoDataView.onRefreshComplete();
	    	mNoDataView.setVisibility(View.GONE);
	    	listview.setVisibility(View.VISIBLE);
	    	listview.bringToFront();
	    }
	    
	    /**
	     * Returns early while the views don't exist yet. Otherwise it hides the list, shows a
	     * fixed hint and icon, and enables pull-from-start so the listener can react.
	     */
	    private void showNoData() {
	        if (mParentLayout == null) {
	            return;
	        }
	        if (mNoDataView == null) {
	            return;
	        }
	        mNoDataView.onRefreshComplete();
	        mNoDataView.setMode(Mode.PULL_FROM_START);
	        TextView tv = (TextView)  mNoDataView
	                .findViewById(R.id.register_failed_txt);
	        ImageView img = (ImageView) mNoDataView.findViewById(R.id.im_loading_failed);
	        mNoDataView.setVisibility(View.VISIBLE);
	        listview.setVisibility(View.GONE);
	        tv.setText(getResources().getString(R.string.empty_interestuser_hint));
	        img.setImageResource(R.drawable.empty_icn);
	    }

	    private void hideNoData() {
	        if (mParentLayout == null) {
	            return;
	        }
	        if (mNoDataView == null) {
	            return;
	        }
	        mNoDataView.setVisibility(View.GONE);
	        listview.setVisibility(View.VISIBLE);
	    }
	    
	    /**
	     * This is the only path by which the adapter reads mItemlist and asks for a redraw. Both
	     * deleteItem overloads leave the list unchanged.
	     */
	    private final CommonAdapterHelper commentAdapterHelper = new CommonAdapterHelper(){
			

			@Override
			public int   deleteItem(int position) {
				return 0;
			}
			
			@Override
			public void    deleteItem(Object position) {
			}
			
			@Override
			public void notifyChange() {
				adapter.notifyDataSetChanged();
			}


			@Override
			public Object getItemList() {
				return mItemlist;
			}
	    };


		public void flushData() {
			
		}
}
