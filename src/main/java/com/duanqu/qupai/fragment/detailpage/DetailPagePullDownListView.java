/*
 * A ListView with a "load more" footer whose views are inflated from layout_detailpage_footer and
 * hidden at start. A load begins when the footer is tapped or when onListViewBottomAndPullUp finds
 * more items than fit on one screen. Either path sets mIsFetchMoreing and calls
 * OnPullDownListener.onMore. That flag blocks further loads until the caller reports back through
 * notifyLoadMoreComplete or notifyNoMoreData, which post their footer updates to the UI thread.
 * setHideFooter and setShowFooter switch auto-fetch on and off along with the footer's visibility.
 */
package com.duanqu.qupai.fragment.detailpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;

public class DetailPagePullDownListView extends ListView {

	final private static boolean DEBUG2 = false;

	/**
	 * DONE is the only value ever assigned to mCurrentState, and getCurState reports it.
	 */
	private final static int DONE = 3;

	private RotateAnimation animation;

	private volatile int mCurrentState;

	public boolean mCanRefleash = false;

	private OnPullDownListener mOnPullDownListener;

	private AbsListView.OnScrollListener onScrollListener;

	/**
	 * listview 滚动到底部，是否生效 ，即是否自动加载更多
	 */
	private boolean mEnableAutoFetchMore;

	/** 正在加载 */
	private boolean mIsFetchMoreing;

	/** footer 选择 views */
	protected RelativeLayout mFooterView;

	/** 默认view 可以点击， */
	private RelativeLayout mFooterSelectorView;

	/** footer点击后view */
	private RelativeLayout mFooterSelectorMoreView;

	/** 点击后 ，显示的text view */
	private TextView mFooterTextView;

	private ProgressBar mFooterLoadingView;

	/**
	 * Holds the pixel value from setFooterLeftAndRightPadding; init stores 0.
	 */
	int mFooterLeftPadding = 0;

	protected Context mContext;

	public DetailPagePullDownListView(Context context) {
		super(context);
		// The application context kept here serves only resource lookups in the footer updates,
		// while init still inflates the footer with the context passed in.
		mContext = context.getApplicationContext();
		init(context);
	}

	public DetailPagePullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
		init(context);
	}

	public DetailPagePullDownListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context.getApplicationContext();
		init(context);
	}

	private void init(Context context) {
		this.setCacheColorHint(0);
		this.setFadingEdgeLength(0);
		this.setVerticalFadingEdgeEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setScrollingCacheEnabled(false);

		// Rotates from 0 to -180 degrees about the view's centre, linearly over 250 ms, and keeps
		// the final angle.
		animation = new RotateAnimation(0, -180f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		// Builds and hides the footer, which also turns auto-fetch on through setHideFooter.
		initFooterViewAndListView(context);

		mCurrentState = DONE;

		setFooterLeftAndRightPadding(0);

	}

	/**
	 * Subtracts the footer from the last visible position. With 10 items, 1 footer, first 0 and
	 * last visible 5, the visible count is 5, which is below 10, so it returns true. With 3 items
	 * and the footer all on screen, the result is 3 against 3, so it returns false.
	 */
	private boolean isFillScreenItem() {
		int firstPosition = getFirstVisiblePosition();

		// 前三个 item，加上后面 footer。假如 零个。 firstPosition ＝0，
		// lastPosition=3=getCount() － getFooterViewsCount();
		int footerCount = getFooterViewsCount();
		int lastPosition = getLastVisiblePosition() - footerCount;
		int lastVisibleCount = lastPosition - firstPosition + 1;

		// 可见 item 数小于总个数时，表示内容超过一屏

		if (lastVisibleCount < (getCount() - footerCount)) {
			return true;
		} else {
			return false;
		}
	}

	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, so 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any other cancel is reported to the saved scroll listener as SCROLL_STATE_IDLE before
		// normal dispatch continues.
		if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			if (ev.getX() == 0 && ev.getY() == 0) {
				// a cancel at (0, 0) is ignored
			} else if (onScrollListener != null) {
				// notify onscrollEvent end
				onScrollListener.onScrollStateChanged(this,
						OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void enableAutoFetchMore(boolean enable, int flag) {
		// Disabling also resets the footer to the load-more wording and hides the spinner, so a
		// footer stuck mid-load is cleared.
		if (!enable) {
			if (mFooterTextView != null) {
				mFooterTextView.setTextColor(this.mContext.getResources().getColor(
						R.color.load_wording_font_color));
				mFooterTextView.setText(this.mContext.getResources().getString(
						R.string.load_more_item_layout_1));
			}
			if (mFooterLoadingView != null)
				mFooterLoadingView.setVisibility(View.GONE);
		}
		mEnableAutoFetchMore = enable;
	}

	public int getCurState() {
		return this.mCurrentState;
	}

	public OnPullDownListener getOnPullDownListener() {
		return this.mOnPullDownListener;
	}

	protected void initFooterViewAndListView(Context context) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		mFooterView = (RelativeLayout) layoutInflater.inflate(
				R.layout.layout_detailpage_footer, null);

		mFooterSelectorView = (RelativeLayout) mFooterView
				.findViewById(R.id.pulldown_selector_view);

		mFooterSelectorMoreView = (RelativeLayout) mFooterView
				.findViewById(R.id.pulldown_more_view);

		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView
				.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag stops repeated taps from starting a second load before one of the
				// notify methods clears it. onMore is called without a null check, so
				// setOnPullDownListener must come first.
				if (!mIsFetchMoreing) {
					mIsFetchMoreing = true;
					// for DetailPage, onMore's run in the UI thread
					mFooterTextView.setVisibility(View.INVISIBLE);
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}
		});
		addFooterView(mFooterView);
		// hide footer view by default
		setHideFooter();
		return;
	}

	void logd(Object[] objs) {
	}

	public void notifyLoadMoreComplete() {
		// View.post runs the reset on the UI thread, so this may be called from a worker thread.
		// setHideFooter then hides the footer and turns auto-fetch back on.
		post(new Runnable() {
			@Override
			public void run() {
				// 加载完成，可以重新 加载。
				mIsFetchMoreing = false;
				if (mFooterTextView != null) {
					mFooterTextView.setVisibility(View.VISIBLE);
					mFooterTextView.setTextColor(mContext.getResources().getColor(
							R.color.load_wording_font_color));
					mFooterTextView.setText(mContext.getResources().getString(
							R.string.load_more_item_layout_1));
				}
				if (mFooterLoadingView != null)
					mFooterLoadingView.setVisibility(View.GONE);
				DetailPagePullDownListView.this.setHideFooter();
			}
		});
	}

	public void notifyNoMoreData(final String toastWord) {
		// Unlike notifyLoadMoreComplete, this leaves the footer visible with the no-more-data text
		// and does not change mEnableAutoFetchMore.
		post(new Runnable() {

			@Override
			public void run() {
				mIsFetchMoreing = false;
				if (mFooterTextView != null) {
					mFooterTextView.setVisibility(View.VISIBLE);
					mFooterTextView.setTextColor(mContext.getResources().getColor(
							R.color.black));
					mFooterTextView.setText(R.string.no_more_data);
				}
				if (mFooterLoadingView != null)
					mFooterLoadingView.setVisibility(View.GONE);
				mFooterView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Returns true only when this call started a load. It returns false when auto-fetch is off, a
	 * load is running, or the items fit on one screen.
	 */
	public boolean onListViewBottomAndPullUp(int detaY) {
		if (!mEnableAutoFetchMore || mIsFetchMoreing) {
			return false;
		}

		// 内容超过一屏时，执行加载更多
		if (isFillScreenItem()) {
			mIsFetchMoreing = true;
			mFooterView.setVisibility(View.VISIBLE);
			if (mFooterTextView != null)
				mFooterTextView.setVisibility(View.INVISIBLE);
			if (mFooterLoadingView != null)
				mFooterLoadingView.setVisibility(View.VISIBLE);
			mOnPullDownListener.onMore();
			return true;
		} else {
			return false;
		}
	}

	public void returnTopByDistance(int paramInt1, int paramInt2) {
		returnTopByDistance(paramInt1, paramInt2, 100);
	}

	/**
	 * Jumps straight to the first item with setSelection when the list is not already at the top.
	 * For example, count 20, first 5 and last 12 give 20 > 7, so it jumps.
	 */
	public void returnTopByDistance(int paramInt1, int paramInt2, int duration) {
		int count = getCount();
		int lastPosition = getLastVisiblePosition();
		int firstPosition = getFirstVisiblePosition();

		if (getFirstVisiblePosition() == 0) {
			return;
		}
		if (count > lastPosition - firstPosition)
			setSelection(0);
	}

	public void returnTopByPosition(int paramInt1, int paramInt2) {
		returnTopByPosition(paramInt1, paramInt2, 100);
	}

	public void returnTopByPosition(int paramInt1, int paramInt2, int duration) {
		int count = getCount();
		int lastPosition = getLastVisiblePosition();
		int firstPosition = getFirstVisiblePosition();
		if (getFirstVisiblePosition() == 0) {
			return;
		}
		if (count > lastPosition - firstPosition)
			setSelection(0);
	}

	public void setFooterLeftAndRightPadding(int paddingDp) {
		mFooterLeftPadding = (int) dip2px(paddingDp);
	}

	/**
	 * Puts moreView into the footer's more container, sized to fill it, and hides the default
	 * selector view in its place.
	 */
	public void setFooterMoreView(View moreView) {
		if (mFooterView != null) {
			mFooterView.setVisibility(View.VISIBLE);
		}
		this.mFooterSelectorMoreView.setVisibility(View.VISIBLE);
		this.mFooterSelectorMoreView.addView(moreView,
				new RelativeLayout.LayoutParams(-1, -1));
		if (mFooterSelectorView != null) {
			this.mFooterSelectorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hiding the footer also turns auto-fetch back on, which resets its text.
	 */
	public void setHideFooter() {
		this.mFooterView.setVisibility(View.GONE);
		if (this.mFooterTextView != null) {
			this.mFooterTextView.setVisibility(View.INVISIBLE);
		}
		if (mFooterLoadingView != null) {
			this.mFooterLoadingView.setVisibility(View.GONE);
		}
		enableAutoFetchMore(true, 1);
	}

	/**
	 * @param onPullDownListener
	 *            the onPullDownListener to set
	 */
	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
		this.mOnPullDownListener = onPullDownListener;
	}

	/**
	 * Keeps a reference so dispatchTouchEvent can report an idle state on cancel.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(l);
		onScrollListener = l;
	}

	public void setShowFooter() {
		this.mFooterView.setVisibility(View.VISIBLE);
		if (this.mFooterTextView != null) {
			this.mFooterTextView.setVisibility(View.VISIBLE);
		}
		// Showing the footer turns auto-fetch off, so pull-ups no longer trigger onMore.
		enableAutoFetchMore(false, 1);
	}

	/**
	 * Interface definition for a callback to be invoked when list reaches the
	 * last item (the last item is a dummy view which is the last child of the
	 * ListView), and the caller should supply new data.
	 */
	public interface OnPullDownListener {
		/** 滚动到底，应该刷新新的数据 */
		public void onMore();
	}
}
