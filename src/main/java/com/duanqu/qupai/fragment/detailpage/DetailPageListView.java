/*
 * A ListView that keeps a DetailPageEmptyView as its last footer and, once setLayoutListener is
 * called, runs two listeners. On each global layout the listener reads the header and quick-return
 * heights and rebuilds an estimated table of row offsets. It then resizes or removes the spacer
 * footer so that short content still fills the list, and reports the previous estimated height. On
 * each scroll the listener shows or hides the header, using a gap between two thresholds. It also
 * moves the quick-return view through a three-state machine driven by the placeholder position,
 * and notes when the last row is visible. HEADER_HEIGHT is static, so every instance shares the
 * last header height measured.
 */
package com.duanqu.qupai.fragment.detailpage;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.duanqu.qupai.adapter.DetailPageAdapter;
import com.duanqu.qupai.ui.utils.DensityUtil;

public class DetailPageListView extends DetailPagePullDownListView {

	private static final int OVERLAY_OFFSET = 200;
	// 初始值0
	private static final int STATE_ONSCREEN = 0;
	// 离开Screen
	private static final int STATE_OFFSCREEN = 1;
	// 开始返回屏幕
	private static final int STATE_RETURNING = 2;
	private static final boolean DEBUG = false;
	private TranslateAnimation anim;
	private int mMinRawY = 0;

	private int mState = STATE_ONSCREEN;

	private int mQuickReturnHeight;
	private int mScrollY;
	private DetailPageEmptyView mEmptyView;

	private DetailPageAdapter mAdapter;
	/**
	 * Estimated list height from the previous layout; it is reported to onHeightChange before
	 * being replaced, and it caps the scroll offset in onScroll.
	 */
	private int mCachedVerticalScrollRange;
	private boolean scrollIsComputed = false;
	/**
	 * Start offset in pixels for each list position, filled by computeScrollY; it stays null until
	 * the first call, which scrollIsComputed guards.
	 */
	private int[] mItemOffsetY;
	private int mHeight;
	// item的数量
	private int mItemCount;
	protected static int HEADER_HEIGHT = 0;
	public DetailPageListView(Context context) {
		super(context);
		init(context);
	}

	public DetailPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mEmptyView = new DetailPageEmptyView(context);
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		showFooter(lp);
	}


	/**
	 * 确保emptyview是最后一个视图
	 * @param layoutParams
	 */
	private void showFooter(ViewGroup.LayoutParams layoutParams) {
		setHideFooter();
		// Removing before adding moves the spacer behind any footer added since, and lets the same
		// view be re-added with new layout params.
		removeFooterView(mEmptyView);
		if(layoutParams != null){
			mEmptyView.setLayoutParams(layoutParams);
		}
		addFooterView(mEmptyView);
		// 添加一个emptyview
	}


	public void clear() {
		mEmptyView.clear();
		// emptyview控制
	}

    //计算listview滚动y坐标
	public void computeScrollY() {
		// Offsets are estimates: the first row (the header) counts as HEADER_HEIGHT, as measured
		// by the layout listener, the last as 250dp and the rest as 150dp. With 4 rows at density
		// 2 and a 600px header the offsets are 0, 600, 900, 1200 and the total is 1700.
		mHeight = 0;
		// getAdapter() returns the list's own adapter; on a ListView with headers or footers this
		// is a wrapper whose count includes them, so the table has one slot per list position.
		mItemCount = getAdapter().getCount();
		mItemOffsetY = new int[mItemCount];
		for (int i = 0; i < mItemCount; ++i) {
			mItemOffsetY[i] = mHeight;
			if (i == 0) {
				mHeight += HEADER_HEIGHT;
			} else if (i == mItemCount - 1) {
				mHeight +=DensityUtil.dip2px(getContext(),250);
			} else {
				mHeight += DensityUtil.dip2px(getContext(),150);
			}
		}
		scrollIsComputed = true;
	}

	private int getAllItemsHeight(){
		int heightItemOnly = 0;
		int count = getAdapter().getCount();
		// headerCount is the last header index. Header positions add only a divider, while later
		// positions up to the footers get a fresh view from the adapter, measured without limits,
		// plus a divider. Example: one header, one footer and a count of 5 measure positions 1 to
		// 3.
		int headerCount = getHeaderViewsCount() -1;
		int footerCount = getFooterViewsCount();
		count = count - footerCount;
		for (int i = 0; i < count; i++) {
			if (i <= headerCount) {
				heightItemOnly += getDividerHeight();
			} else {
				View view = getAdapter().getView(i, null, DetailPageListView.this);
				view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				heightItemOnly = view.getMeasuredHeight() + heightItemOnly;
				heightItemOnly += getDividerHeight();
			}
		}
		return heightItemOnly;
	}

	public int getComputedScrollY() {
		int pos = getFirstVisiblePosition();
		int nItemY = getChildAt(0).getTop();
		// Example: first visible position 2 with offset 900 and its child's top at -50 gives 950
		// px scrolled.
		int nScrollY = mItemOffsetY[pos] - nItemY;
		return nScrollY;
	};

	public int getListHeight() {
		return mHeight;
	}

	public void notifyNoMoreData() {
		notifyNoMoreData("已全部加载");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	public boolean scrollYIsComputed() {
		return scrollIsComputed;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		super.setAdapter(adapter);
		// Other adapter types are accepted but leave mAdapter as it was, and the spacer resize in
		// the layout listener runs only while mAdapter is set.
		if (adapter instanceof  DetailPageAdapter) {
			mAdapter = (DetailPageAdapter) adapter;
		}
	}

	public void setCommentEmpty(){
		if(mEmptyView != null){
			mEmptyView.setCommentEmpty();
		}
	}

	public void setLayoutListener(final View headview,final View mQuickReturnView,final View mPlaceHolder) {

		/*布局变化时调整emptyview的高度*/
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					private int mLastListCount = -1;
					@Override
					public void onGlobalLayout() {
						HEADER_HEIGHT = headview.getHeight();
						mQuickReturnHeight = mQuickReturnView.getHeight();
						mEmptyView.setmQuickReturnHeight(mQuickReturnHeight);
						Log.d("DetailPageListView", "HEADER_HEIGHT:" + HEADER_HEIGHT + "mQuickReturnHeight :" + mQuickReturnHeight);
						computeScrollY();
						int listshouldHeight = getListHeight();
						// Work starts only when the estimated height changed. If the adapter count
						// is the same as at the last resize, the spacer is left alone and the
						// method reports and returns early; mLastListCount starts at -1, so the
						// first change always measures.
						if (listshouldHeight != mCachedVerticalScrollRange && mAdapter != null) {
							int listCount = mAdapter.getCount();
							if(mLastListCount == listCount){
								if(mOnLayoutChangeListener != null){
									mOnLayoutChangeListener.onHeightChange(mCachedVerticalScrollRange);
								}
								mCachedVerticalScrollRange = listshouldHeight;
								return;
							}
							mLastListCount =  mAdapter.getCount();
							ViewGroup.LayoutParams emptyViewLP = mEmptyView.getLayoutParams();
							if(emptyViewLP == null){
								emptyViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							}
							// Example: a list 1800 px tall with a 100 px quick-return view leaves
							// 1700; rows totalling 1200 give a 500 px spacer, while rows of 1700
							// or more drop the footer.
							int itemsheight = getAllItemsHeight();
							int listheight = getHeight() - mQuickReturnHeight;
							Log.d("DetailPageListView", "listview height:"+listheight + "itemsheight :"+itemsheight);
							if(itemsheight >= listheight){
								removeFooterView (mEmptyView);
							}else {
								emptyViewLP.height = listheight - itemsheight;
								showFooter(emptyViewLP);
							}
						}
						// Listeners receive the height cached before this layout, and then the
						// cache takes the new estimate.
						if(mOnLayoutChangeListener != null){
							mOnLayoutChangeListener.onHeightChange(mCachedVerticalScrollRange);
						}
                        mCachedVerticalScrollRange = listshouldHeight;
					}
				});

        /*setOnScrollListener 隐藏标题栏*/
		setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mFlag = 0;
			private boolean end;
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState){
				if ( end) {
					onListViewBottomAndPullUp(0);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 隐藏标题栏
				int headviewTop = headview.getTop();

				// Hide fires when the header's top reaches -300 dp, and show fires when the top
				// comes back to -200 dp or above. mFlag makes each fire once per crossing, and
				// between the two thresholds the last state holds; at density 2 the thresholds are
				// -600 px and -400 px.
				if (headviewTop <= -DensityUtil.dip2px(mContext,300) && mFlag != 2) {
					mFlag = 2;
					if (mOnLayoutChangeListener != null){
						mOnLayoutChangeListener.onHideHeader();
					}
				}
				if (headviewTop >= -DensityUtil.dip2px(mContext,200) && mFlag != 1) {
					mFlag = 1;
					if (mOnLayoutChangeListener != null){
						mOnLayoutChangeListener.onShowHeader();
					}
				}
				mScrollY = 0;
				int translationY = 0;
				if (scrollYIsComputed()) {
					mScrollY = getComputedScrollY();
				}
				// Check if the Y position of the placeholder has exceeded the
				// height of the ListView. If so, use the height of the ListView
				// to calculate where the QuickReturnView should be positioned.
				// This allows the QuickReturnView to scroll naturally with the
				// rest of its ListView.
				// This technique also avoids the QuickReturnView from becoming
				// visible or invisible (when it should otherwise be partially
				// visible) when the placeholder view is overscrolled below the
				// top of the ListView.
				// PlaceHolder在Listview底部，随之滑动，当其坐标到达Listview的顶部时，不会隐藏或者消失
				int rawY = mPlaceHolder.getTop()
						- Math.min(mCachedVerticalScrollRange
								- getHeight(), mScrollY);
				// rawY is the placeholder's top minus the scroll offset, with the offset capped at
				// the estimated height minus the list height. ONSCREEN follows rawY clamped
				// between 0 and HEADER_HEIGHT, and goes OFFSCREEN once rawY drops below minus the
				// quick-return height. OFFSCREEN tracks the lowest rawY and turns RETURNING as
				// soon as rawY rises. RETURNING holds at 0 until rawY is positive again.
				switch (mState) {
				case STATE_OFFSCREEN:
					if (rawY <= mMinRawY) {
						mMinRawY = rawY;
					} else {
						mState = STATE_RETURNING;
					}
					translationY = rawY;
					if (translationY < 0) {
						translationY = 0;
					}
					break;

				case STATE_ONSCREEN:
					if (rawY < -mQuickReturnHeight) {
						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
					}
					translationY = rawY;
					if ( translationY < 0) {
						translationY = 0;
					}
					if(translationY > HEADER_HEIGHT){
						translationY = HEADER_HEIGHT;
					}
					break;

				case STATE_RETURNING:
					translationY = 0;
					if (rawY > 0) {
						mState = STATE_ONSCREEN;
						translationY = rawY;
					}
					if (translationY < -mQuickReturnHeight) {
						mState = STATE_OFFSCREEN;
						mMinRawY = rawY;
					}
					break;
				}

				// API 11 and below get a zero-length animation that stays applied after it ends;
				// later levels set translationY directly.
				if (Build.VERSION.SDK_INT <= 11) {
					anim = new TranslateAnimation(0, 0, translationY, translationY);
					anim.setFillAfter(true);
					anim.setDuration(0);
					mQuickReturnView.startAnimation(anim);
				} else {
					mQuickReturnView.setTranslationY(translationY);
				}

				// end is read on the next scroll-state change, which then calls
				// onListViewBottomAndPullUp(0).
				if(firstVisibleItem + visibleItemCount >= totalItemCount){
					end = true;
				}else{
					end = false;
				}

			}
		});
	}

	public void setLikeEmpty(){
		if(mEmptyView != null){
			mEmptyView.setLikeEmpty();
		}
	}


	public void setLoadDataError(int type, DetailPageEmptyView.RefreshButtonClick refreshButtonClick){

		if(mEmptyView != null){
			mEmptyView.setLoadDataError(type,refreshButtonClick);
		}
	}

	private OnLayoutChangeListener mOnLayoutChangeListener;

	public void setOnLayoutChangeListener(OnLayoutChangeListener onLayoutChangeListener){
		mOnLayoutChangeListener = onLayoutChangeListener;
	}

	public interface OnLayoutChangeListener{
		void onShowHeader();
		void onHideHeader();
		void onHeightChange(int previous);
	}

	public void showWatting() {
		if(mEmptyView != null){
			mEmptyView.showWatting();
		}
	}

}
