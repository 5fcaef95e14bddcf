/*
 * Shows the users who liked one item, named by the "CID" long extra, and loads them page by page
 * through a server loader. The first load (RELOAD) runs once the token manager is available.
 * Pull-to-refresh resets the cursor to 0 and loads with UP. Reaching the list end loads NEXT from
 * the stored cursor. Every result goes to one listener, which replaces or extends the shared list,
 * stores the cursor the response returns and updates mHasMore; the adapter then draws that list
 * through one holder per row view.
 */
package com.duanqu.qupai.ui.detail;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.pulltorefresh.PtrHandler;
import com.duanqu.qupai.android.R;
import com.duanqu.qupai.dao.DataLoader.LoadType;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.LikeListSubForm;
import com.duanqu.qupai.dao.bean.LikeTypeSubForm;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.LikeUserListNew;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.interfaces.BaseActivity;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.EditionUtils;
import com.duanqu.qupai.utils.FontUtil;
import com.duanqu.qupai.widget.CircularImageView;
import com.duanqu.qupai.widget.CircularImageViewAware;
import com.duanqu.qupai.widget.loadmore.LoadMoreContainer;
import com.duanqu.qupai.widget.loadmore.LoadMoreHandler;
import com.duanqu.qupai.widget.loadmore.LoadMoreListViewContainer;
import com.duanqu.qupai.widget.loadmore.PtrDefaultHandler;
import com.duanqu.qupai.widget.loadmore.PtrUIRefreshCompleteHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class LikeListActivity extends BaseActivity{
	private TokenClient					mTokenClient;
	/**
	 * Paging position sent with each request: reset to 0 before a RELOAD or UP load, then
	 * overwritten by the cursor of each response; a value of -1 makes the listener clear mHasMore.
	 */
	private int							cursor;
	/**
	 * Created on the first loadData call and reused after that; each call re-inits it with fresh
	 * arguments and the same listener.
	 */
	private HttpLoader 					mLoader;
	/**
	 * Backing data for the adapter: RELOAD and UP results replace it, NEXT results are appended to
	 * it.
	 */
	private List<LikeTypeSubForm> 		list=new ArrayList<LikeTypeSubForm>();
	private ListView 					mPullToRefreshListView;
	private MyAdapter 					adapter;
	private FrameLayout 	waiting;
	private ProgressBar 	waitingBar;
	private TextView 		waitingText;
    private PtrFrameLayout 								mPtrFrameLayout;
    private LoadMoreListViewContainer 					loadMoreListViewContainer;
    /**
     * Read only by the refresh-complete handler, which passes it to the load-more footer; it is
     * cleared by a -1 cursor or by error code 40054, and set again only by an UP result.
     */
    private boolean mHasMore = true;

	/**
	 * The id travels as the "CID" extra that loadData reads back; if the extra is missing, 0 is
	 * sent.
	 */
	public static void show(Context context,long cid){
		Intent intent = new Intent(context, LikeListActivity.class);
		intent.putExtra("CID", cid);
        context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The content view must be set before initView, because initView looks up all its views
		 // with findViewById.
		 FontUtil.applyFontByContentView(this,R.layout.activity_like_list);
        initActionBar();
		initView();
		adapter = new MyAdapter();
        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Rows hold LikeTypeSubForm items, so a click opens the profile of the row's
                // subscriber uid; the view's context is cast to Activity for that call.
                LikeTypeSubForm user = (LikeTypeSubForm) adapterView.getAdapter().getItem(position);
                if (user != null) {
                    ProfileActivity.show((Activity) view.getContext(), user.getSubscriber().getUid());
                }
            }
        });
	}
	
	private void initView() {
		mPullToRefreshListView = (ListView)findViewById(R.id.list);
		waiting 		= (FrameLayout) findViewById(R.id.waiting);
		waitingBar 		= (ProgressBar) findViewById(R.id.waitingbar);
		waitingText 	= (TextView) findViewById(R.id.waitingtext);
		
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.details_ptr_frame);
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	// UP, not NEXT, so that onLoadEnd replaces the list instead of appending the first
            	// page to the old rows.
            	cursor = 0;
                loadData(LoadType.UP, cursor);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the list view itself rather than the content view passed in, so a pull
                // starts a refresh only when that list can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mPullToRefreshListView, header);
            }
        });
        
        // 加载更多
        loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Sends the cursor returned by the last response, so each call asks for the page
                // after the rows already shown.
                loadData(LoadType.NEXT, cursor);
            }
        });
        
        // This scroll listener is what notices the list end and calls onLoadMore above.
        mPullToRefreshListView.setOnScrollListener(loadMoreListViewContainer.getLoadMoreOnScrollListener());
        
        mPtrFrameLayout.addPtrUIHandler(new PtrUIRefreshCompleteHandler() {
        	 	@Override
                public void onUIRefreshComplete(PtrFrameLayout frame) {
        		Log.d("SmsLoadMore", "mHasMore:" + mHasMore);
                    // Runs after each refresh finishes and tells the footer, through mHasMore,
                    // whether more pages can be loaded; the list is then redrawn.
                    loadMoreListViewContainer.loadMoreFinish(false, mHasMore,-1);
                    adapter.notifyDataSetChanged();
                }
            });
		mTokenClient = getTokenClient();
        // Without a token manager, the first load is put off until the callback fires. In both
        // branches it starts at cursor 0 with RELOAD, the only type that hides the waiting overlay
        // on success.
        if(mTokenClient.getTokenManager() == null) {
        	registerOnTokenManagerAvailable(new OnTokenManagerAvailable() {
    			@Override
    			public void onTokenManagerAvailable() {
    	        	cursor = 0;
    	            loadData(LoadType.RELOAD, cursor);
    			}
    		});
        }else {
        	cursor = 0;
            loadData(LoadType.RELOAD, cursor);
		}
        
	}
	/**
	 * The cursor parameter hides the field of the same name. Arguments go in a fixed order: the
	 * item id as a string, then the cursor as an Integer.
	 */
	private void loadData(final LoadType type,int cursor) {
		if(mLoader == null){
			// The waiting overlay is shown only on the first call, when the loader is created, so
			// later refreshes and pages do not show it.
			showWaiting();
			mLoader=new LikeUserListNew(getTokenClient());
		}
    	List<Object> args = new ArrayList<Object>();
    	args.add(String.valueOf(getIntent().getLongExtra("CID",0)));
    	args.add(cursor);
		mLoader.init(listener, null, args);
		mLoader.loadData(type);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initActionBar() {
        ActionBar actionbar=getActionBar();
	   actionbar.setDisplayHomeAsUpEnabled(true);
       actionbar.setDisplayUseLogoEnabled(true);
  	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
    
	 @Override
	 public void onBackPressed() {
		 // With NOTIFY_HOME true, the home screen is started before this activity finishes, so
		 // going back lands there.
		 boolean isbackhome = this.getIntent().getBooleanExtra("NOTIFY_HOME", false);
		 if(isbackhome){
			QupaiActivity.startActivity(getApplicationContext());
		 }
		 finish();
    	 super.onBackPressed();
	 }
	 
	 private void showWaiting() {
		// Waiting state: spinner visible, message hidden.
		waiting.setVisibility(View.VISIBLE);
		waitingBar.setVisibility(View.VISIBLE);
		waitingText.setVisibility(View.GONE);
	}

	private void cancelWaiting() {
		// Hides the whole overlay and shows the list beneath it.
		waiting.setVisibility(View.GONE);
		waitingBar.setVisibility(View.GONE);
		waitingText.setVisibility(View.GONE);
	}
	 
	private void showError(int resid) {
		// Error state: the spinner is swapped for the given message.
		waiting.setVisibility(View.VISIBLE);
		waitingBar.setVisibility(View.GONE);
		waitingText.setVisibility(View.VISIBLE);
		waitingText.setText(resid);
	}
	
	@Override
	public void bindComplete() {
		super.bindComplete();
	}


	/**
	 * Receives every result from mLoader; each branch ends the pull-to-refresh animation except
	 * the RELOAD branch with an empty page.
	 */
	private final LoadListenner listener = new LoadListenner() {

		@Override
		public void onLoadError(int statecode, Object error, LoadType operation) {
			// On a RELOAD failure, or on status 0 for any load type, the error overlay covers the
			// list. Status 40054 only clears mHasMore, which the footer learns at the next refresh
			// completion.
			mPtrFrameLayout.refreshComplete();
			if(operation == LoadType.RELOAD)showError(R.string.waitingfail);
			if(statecode == 0){
				showError(R.string.waitingfail);
			}else if (statecode == 40054) {
                    mHasMore = false;
                }
		}

		@Override
		public void onLoadEnd(Object item, int statecode, LoadType operation) {
			// Initial load: the overlay is hidden and the cursor stored first. A null or empty
			// page brings the error overlay back and leaves the list as it was.
			if(operation == LoadType.RELOAD){
			cancelWaiting();
			LikeListSubForm response= (LikeListSubForm)item;
			cursor=response.getCursor();
			List<LikeTypeSubForm> likeTypes = response.getData();
			if(likeTypes == null || likeTypes.size() == 0){
        		showError(R.string.waitingfail);
        	}else{
        		list.clear();
        		list.addAll(likeTypes);
        		if(cursor == -1){
                    mHasMore = false;
                }
        		 mPtrFrameLayout.refreshComplete();
        		 adapter.notifyDataSetChanged();
        	}
			}else if(operation == LoadType.UP){
                if(cursor == -1){
                    mHasMore = false;
                }else {
                    mHasMore = true;
                }
         		 mPtrFrameLayout.refreshComplete();
         			LikeListSubForm response= (LikeListSubForm)item;
         			cursor=response.getCursor();
         			List<LikeTypeSubForm> likeTypes = response.getData();
         			if(likeTypes!=null&&likeTypes.size()!=0){
         				list.clear();
             			list.addAll(likeTypes);
             			adapter.notifyDataSetChanged();
         			}
         	}else{
        		if(cursor == -1){
                    mHasMore = false;
                }
        		mPtrFrameLayout.refreshComplete();
        		LikeListSubForm response= (LikeListSubForm)item;
        		cursor=response.getCursor();
        		List<LikeTypeSubForm> likeTypes = response.getData();
    			if(likeTypes!=null&&likeTypes.size()!=0){
    				list.addAll(likeTypes);
                    adapter.notifyDataSetChanged();
    			}
        		
        	}
		}
		};
		
		
		/**
		 * Per-row view holder. It is stored as the row's tag, so the adapter can fetch it again
		 * from a recycled view.
		 */
		private final class ItemViewMediator {

			private LikeTypeSubForm data;
			private View root;
			private CircularImageView userPic;
			private TextView account;
			private TextView userDesc;
			private ImageView likeTypeImage;

			/**
			 * Avatar options: the default avatar is shown while loading, on failure and for an
			 * empty URL, and images are cached in memory and on disk. Each holder builds its own
			 * copy.
			 */
			protected DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_avatar)
            .showImageOnFail(R.drawable.default_avatar).showImageOnLoading(R.drawable.default_avatar)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.ARGB_8888).build();

			ItemViewMediator(ViewGroup parent) {

				root = FontUtil.applyFontByInflate(parent.getContext(),R.layout.like_view_item, parent, false);
				root.setTag(this);
				root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				userPic = (CircularImageView) root.findViewById(R.id.user_pic);
				account = (TextView) root.findViewById(R.id.user_name);
				userDesc = (TextView) root.findViewById(R.id.personal_sig);
				likeTypeImage = (ImageView) root.findViewById(com.duanqu.qupai.android.R.id.like_type);
			}

			public View getView() {
				return root;
			}

			public LikeTypeSubForm getData() {
				return data;
			}

			/**
			 * The name is the memo if it is set, otherwise the nickname. With a remark, the common
			 * edition appends two spaces and the remark in grey; the name itself is black.
			 * Example: name "Ann", remark "R" gives "Ann  R", with grey over 3–6 and black over
			 * 0–3.
			 */
			public void setData(LikeTypeSubForm item) {
				data = item;
				String showname;
				if(TextUtils.isEmpty(item.getSubscriber().getMemo())){
					showname=item.getSubscriber().getNickName();
				}else{
					showname=item.getSubscriber().getMemo();
				}
				String remarkName=item.getSubscriber().getRemark();
				if (TextUtils.isEmpty(remarkName)) {
	    			account.setText(showname);
	    		}else {
	    			SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
	    			if(EditionUtils.EditionIsCommon(LikeListActivity.this)){
	    				ssBuilder.append(showname+"  ").append(remarkName);
	    				ssBuilder.setSpan(new ForegroundColorSpan(root.getResources().getColor(
	    						 com.duanqu.qupai.android.R.color.grey)),
	    						showname.length(), ssBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    			}else{
	    				ssBuilder.append(showname);
	    			}
	    			ssBuilder.setSpan(new ForegroundColorSpan(root.getResources().getColor(
	    					 com.duanqu.qupai.android.R.color.black)),
	    					0, showname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					account.setText(ssBuilder);
				}
				final String iconurl =  item.getSubscriber().getAvatar();
				ImageLoader.getInstance().displayImage(iconurl, new CircularImageViewAware(userPic), mOptions);
				userDesc.setVisibility(View.VISIBLE);
				userDesc.setText(item.getSubscriber().getSignature());
				// The icon for the like type is set, but the next line hides the view.
				likeTypeImage.setImageResource(getResourcrIdFromType(item.getLikeType()));
				likeTypeImage.setVisibility(View.GONE);
			}

			// Maps a like type to its icon drawable; unknown types use the type 1 icon
			private int getResourcrIdFromType(int likeType){
				int resId=R.drawable.like_list_type_1;
				if(likeType==1){
					resId=R.drawable.like_list_type_1;
				}else if(likeType==2){
					resId=R.drawable.like_list_type_2;
				}else if(likeType==5){
					resId=R.drawable.like_list_type_5;
				}else if(likeType==3){
					resId=R.drawable.like_list_type_3;
				}else if(likeType==4){
					resId=R.drawable.like_list_type_4;
				}
				return resId;
			}
		}
		
		
		/**
		 * Reads the shared list directly, so every list change must be followed by
		 * notifyDataSetChanged. getItemId returns 0 for every row.
		 */
		class MyAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public LikeTypeSubForm getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemViewMediator viewHolder;
				// A new row creates its own holder; a recycled row reuses the holder stored in its
				// tag, so setData must reset every field it shows.
				if (convertView == null) {
					viewHolder = new ItemViewMediator(parent);
					convertView = viewHolder.getView();
				} else {
					viewHolder = (ItemViewMediator) convertView.getTag();
				}
				
				LikeTypeSubForm item = getItem(position);
				viewHolder.setData(item);
				return convertView;
			}

		}
}
