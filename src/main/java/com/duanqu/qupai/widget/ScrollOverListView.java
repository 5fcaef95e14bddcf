/*
 * Turns a ListView into a list with a pull-down refresh header, a background header view that
 * stretches while pulling, and a "load more" footer. Touch moves in onTouchEvent drive a state
 * machine held in mCurrentState. changeHeaderViewByState updates the header views and posts
 * UpdateSuccessAnimationRunnable to animate the header's top padding, and calls
 * OnPullDownListener.onRefresh when that animation ends. onScroll records the first visible item
 * and whether the end is visible; a scroll-state change at the end calls
 * onListViewBottomAndPullUp, which shows the footer and calls onMore. Callers report results
 * through refreshComplete, refreshError, notifyLoadMoreComplete and notifyNoMoreData. The first
 * view passed to the one-argument addHeaderView becomes the stretched background, and onTouchEvent
 * and endScraling read it, so it must be added before a pull starts.
 */
package com.duanqu.qupai.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

import java.util.ArrayList;
import java.util.List;

public class ScrollOverListView extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Header states kept in mCurrentState and compared with ==; only their distinctness matters,
	 * not their order.
	 */
	public static final int PULL_To_REFRESH = 1;
	public static final int RELEASE_To_REFRESH = 0;
	public static final int REFRESHING = 2;
	public static final int DONE = 3;
	public static final int AUTO_FLING = 6;
    /**
     * Set to true when a release or update2RefreshStatus asks for a refresh; the REFRESHING finish
     * action clears it before calling onRefresh, so each request gives at most one onRefresh.
     */
    public boolean mCanRefleash = false;

	private static final int LOADING = 4;
	/**
	 * While the state is ERROR, refreshComplete, refreshCompleteForPro and update2RefreshStatus
	 * return early and touch moves leave the header alone, until the delayed DONE from
	 * onRefreshError.
	 */
	private static final int ERROR = 5;

	/**
	 * Finger travel is divided by this to get the header offset, e.g. a 120 px drag moves the
	 * header padding by 60 px.
	 */
	private static final int RATIO = 2;

	int mFooterLeftPadding = 0;
	/**
	 * Set in ACTION_MOVE when a pull crosses the release threshold; cleared on each
	 * PULL_To_REFRESH switch and on ACTION_UP.
	 */
	private boolean isBack;
	// 是否显示“加入更多”
	public boolean isFootViewShow;
	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecored;
	// 头部背景的高度
	private int headBgHeight;
	private int headBgWidth;
	private View headBgView;
	private View headTabBgView;
	/**
	 * Natural height of the normal header layout, measured in init; padding -headContentHeight
	 * hides the header, and a pull of RATIO times this height switches to RELEASE_To_REFRESH.
	 */
	private int headContentHeight;
	// ListView头部控件
	private ViewGroup headView;
	// 下拉刷新字体
	private TextView tipsTextview;

    private TextView mHeadErrorContentTxtView;

	private ProgressBar progressBar;

    protected Context mContext;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private AbsListView.OnScrollListener onScrollListener;
    private LayoutInflater inflater;
    private ViewGroup mEmptyFooterView;
    protected RelativeLayout mFooterView;
	private RelativeLayout mFooterSelectorMoreView;
	private LinearLayout mFooterSelectorView;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;
	// 是否允许进行自动加更多数据
	private boolean mEnableAutoFetchMore;
	// 是否正在显示"更多"数据
	public boolean mIsShowRefreshing;
	// 目前页面是否已经把所有的数据请求完成完毕
	private boolean noMoreData;
    /**
     * Set by setReturnMode or setOnPaddingChangeListener; in this mode the header's texts and
     * spinner stay hidden and its padding goes to the listener.
     */
    private boolean isQuickReturnMode;
	// 绑定监听器，头部Padding变化时进行回调
	private OnPaddingChangeListener mOnPaddingChangeListener;

	private OnPullDownListener mOnPullDownListener;
	/**
	 * Written by the touch handler and by finish actions that run later on the UI thread.
	 */
	private volatile int mCurrentState;
	private ScalingRunnalable mScalingRunnalable;
	private static final String mOnFirstItemVisible = null;
	/**
	 * Quintic ease-out, f(x) = (x - 1)^5 + 1, so f(0) = 0, f(0.5) = 0.96875 and f(1) = 1; past 1
	 * it grows above 1.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float input) {
			float f = input - 1.0F;
			return f * f * f * f * f + 1.0F;
		}
	};

	/**
	 * First visible adapter position from onScroll; 0 means the refresh header row, added first in
	 * init, is at the top.
	 */
	private int firstItemIndex;
	/**
	 * Y of the touch that started the current pull; ACTION_MOVE measures finger travel from it.
	 */
	private int mLastMotionY;
	/**
	 * -1 means no pointer is tracked; set at the start of a pull and cleared by reset().
	 */
	int mActivePointerId = -1;
	private float mMotionDownLastY;
	private boolean mIsOnInterceptTouchEvent = false;
	private boolean mIsPullUpDone;
	float mMaxScale = -1.0f;
	float mLastScale = -1.0f;
	/**
	 * Lets the first PULL_To_REFRESH move re-read headBgHeight from the background view's height
	 * exactly once.
	 */
	private boolean isGgViewHeight = true;
	/**
	 * The first one-argument addHeaderView call fills headBgView; later calls fill headTabBgView
	 * instead.
	 */
	private boolean isOnlyGetBgView = true;
	private List<View> mHeaderViewList = new ArrayList<View>();

	private View mHeadErrorLayout;
	private View mHeadNormalLayout;
	private View mHeadProfileView;
    private int mScreenHeight;

	public ScrollOverListView(Context context) {
		super(context);
        // The application context is kept for resource lookups only; the Activity passed in is
        // used just during init.
        mContext = context.getApplicationContext();
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mContext = context.getApplicationContext();
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mContext = context.getApplicationContext();
		init(context);
	}

	/**
	 * Switches the header to a state. RELEASE_To_REFRESH, PULL_To_REFRESH and ERROR change views
	 * and mCurrentState at once. REFRESHING, DONE and AUTO_FLING post an
	 * UpdateSuccessAnimationRunnable from the current top padding, and some of their state changes
	 * and the onRefresh call happen only in its finish action.
	 */
	private void changeHeaderViewByState(int state) {
		switch (state) {
		case RELEASE_To_REFRESH:
			mCurrentState = state;
			if (isQuickReturnMode) {
				mHeadErrorLayout.setVisibility(View.INVISIBLE);
				mHeadNormalLayout.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				tipsTextview.setVisibility(View.INVISIBLE);
			} else {
				mHeadErrorLayout.setVisibility(View.INVISIBLE);
				mHeadNormalLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				tipsTextview.setVisibility(View.VISIBLE);
				tipsTextview.setText(mContext.getResources().getString(R.string.list_pull_to_refresh));

			}

			break;
		case PULL_To_REFRESH:
            mCurrentState = state;
			if (isQuickReturnMode) {
				tipsTextview.setVisibility(View.INVISIBLE);
			} else {
                progressBar.setVisibility(View.INVISIBLE);
                tipsTextview.setVisibility(View.VISIBLE);

                if (!isBack) {
					isBack = false;
					tipsTextview.setText(mContext.getResources().getString(
							R.string.ptr_pull_up_to_refresh));

				} else {
					isBack = false;
					tipsTextview.setText(mContext.getResources().getString(
							R.string.ptr_pull_up_to_refresh));
				}
			}
			break;
		case REFRESHING:
			// In quick-return mode the header stays blank while its padding is animated to 0, and
			// the state is set before the animation.
			if (isQuickReturnMode) {
				mCurrentState = REFRESHING;
				mHeadErrorLayout.setVisibility(View.INVISIBLE);
				mHeadNormalLayout.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
                UpdateSuccessAnimationRunnable updateRunnable = new UpdateSuccessAnimationRunnable();
                updateRunnable.setAnimationPosition(headView.getPaddingTop(), 0);
                updateRunnable.setFinishAction(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("sssssssssssssss", "mCanRefleash ="+mCanRefleash);
                        // onRefresh fires only when a release or update2RefreshStatus set the
                        // flag, so showHeader alone does not call it.
                        if (mCanRefleash) {
                            mCanRefleash = false;
                            if (mOnPullDownListener != null) {
                                mOnPullDownListener.onRefresh();
                                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                                mHeadNormalLayout.setVisibility(View.VISIBLE);

                            }
                        }
                        mCurrentState = REFRESHING;
                    }
                });
                headView.post(updateRunnable);
			} else {
				mHeadErrorLayout.setVisibility(View.INVISIBLE);
				mHeadNormalLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextview.setText(mContext.getResources().getString(R.string.ptr_refreshing));
                UpdateSuccessAnimationRunnable updateRunnable = new UpdateSuccessAnimationRunnable();
                updateRunnable.setAnimationPosition(headView.getPaddingTop(), 0);
                updateRunnable.setFinishAction(new Runnable() {
                    @Override
                    public void run() {
                        // Pins the padding at 0 after the animation has already set it to the end
                        // value, then records REFRESHING.
                        headView.setPadding(0, 0, 0, 0);
                        mCurrentState = REFRESHING;
                        if (mCanRefleash) {
                            mCanRefleash = false;
                            if (mOnPullDownListener != null) {
                                mOnPullDownListener.onRefresh();
                            }
                        }
                    }
                });
                headView.post(updateRunnable);
			}
			break;
		// Collapses the header to padding -headContentHeight. Outside quick-return mode
		// mCurrentState keeps its old value until the finish action sets DONE, clears pointer
		// tracking and starts shrinking the background.
		case DONE: {
			if (isQuickReturnMode) {
				mCurrentState = DONE;

			}

            UpdateSuccessAnimationRunnable updateRunnable = new UpdateSuccessAnimationRunnable();
            updateRunnable.setAnimationPosition(headView.getPaddingTop(), -headContentHeight);
            updateRunnable.setFinishAction(new Runnable() {
                public void run() {
                    mHeadErrorLayout.setVisibility(View.INVISIBLE);
                    mHeadNormalLayout.setVisibility(View.VISIBLE);
                    mCurrentState = DONE;
                    reset();
                    endScraling(false);
                }
            });
            headView.post(updateRunnable);

			break;
		}
		// The error layout appears at once with padding 0 and no animation; onRefreshError
		// schedules the return to DONE.
		case ERROR:
			headView.setPadding(0, 0, 0, 0);
			mHeadErrorLayout.setVisibility(View.VISIBLE);
			mHeadNormalLayout.setVisibility(View.INVISIBLE);
			mCurrentState = ERROR;
			break;
        // Shows the spinner and animates the header open, then enters REFRESHING. That second
        // animation starts at padding 0 and ends at 0, so setAnimationPosition computes 0 ms and
        // raises it to the 150 ms minimum before onRefresh runs.
        case AUTO_FLING:

            if (isQuickReturnMode) {
                changeHeaderViewByState(REFRESHING);
            } else {
                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                mHeadNormalLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                tipsTextview.setText(mContext.getResources().getString(R.string.ptr_refreshing));
                mCurrentState = AUTO_FLING;
                UpdateSuccessAnimationRunnable updateRunnable = new UpdateSuccessAnimationRunnable();
                updateRunnable.setAnimationPosition(headView.getPaddingTop(), 0);
                updateRunnable.setFinishAction(new Runnable() {
                    public void run() {
                        changeHeaderViewByState(REFRESHING);
                    }
                });
                headView.post(updateRunnable);
            }

            break;
        default:
            break;
		}
	}

	/**
	 * The context must be an Activity, since it is cast to read the screen height that caps the
	 * background scale.
	 */
	private void init(Context context) {

        setCacheColorHint(0);
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setOverscrollHeader(null);
        setScrollingCacheEnabled(false);
        // The list listens to its own scrolls; the overridden setOnScrollListener keeps it that
        // way and only stores the caller's listener for forwarding.
        super.setOnScrollListener(this);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenHeight = displayMetrics.heightPixels ;
		inflater = LayoutInflater.from(context);
		headView = (ViewGroup) FontUtil.applyFontByInflate(context, R.layout.head_layout, null,false);
        mHeadNormalLayout = headView.findViewById(R.id.normal);
        mHeadErrorLayout = headView.findViewById(R.id.error);
        mHeadErrorContentTxtView = (TextView) headView.findViewById(R.id.error_text);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// Measures the header before any layout so its height is known, then hides it above the
		// top with an equal negative top padding.
		measureView(headView);
		headContentHeight = mHeadNormalLayout.getMeasuredHeight();
		headView.setPadding(0, -1 * headContentHeight, 0, 0);

		headView.invalidate();

        // Goes through the three-argument override, so the refresh header is recorded in
        // mHeaderViewList but does not take the background-view slot of the one-argument override.
        addHeaderView(headView, null, false);
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);



		// The footer is added after the header and starts hidden.
		initFooterViewAndListView(context);

		enableAutoFetchMore(true, 1);
		mScalingRunnalable = new ScalingRunnalable();
		// Starts idle; until a pull or update2RefreshStatus, touch moves begin from DONE.
		mCurrentState = DONE;
	}

	/**
	 * True when fewer rows are visible than there are non-footer rows, i.e. content overflows the
	 * screen; header rows count as items. Example: count 25 with one footer gives 24 items; first
	 * 0 and last 11 give last 10 after removing footers, so 11 visible < 24 returns true.
	 */
	public boolean isFillScreenItem() {
		int footerViewsCount = getFooterViewsCount();
		int firstVisiblePosition = getFirstVisiblePosition();
		int lastVisiblePosition = getLastVisiblePosition() - footerViewsCount;
		int actualItemCount = getCount() - footerViewsCount;
		Log.d("DetailPageListView", "first : "+firstVisiblePosition + "last : "+getLastVisiblePosition()+" count : "+getCount() + "footers : "+getFooterViewsCount());
		return ((lastVisiblePosition - firstVisiblePosition) + 1) < actualItemCount;
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The width spec comes from the layout params against a zero parent spec; the height is
		// measured only when no positive fixed height is set, otherwise the previous measured
		// height stays.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec = 0;
		// 只有未指定固定高度时才测量
		if (lpHeight <= 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
			child.measure(childWidthSpec, childHeightSpec);
		}
	}


	/**
	 * Collapses the header and hides the footer before deciding whether more data can be fetched.
	 */
	private void onRefreshComplete() {
		changeHeaderViewByState(DONE);
		// 隐藏更多按钮
		hideFooter();
		// hideFooter has just cleared isFootViewShow, so this branch is always taken here and a
		// finished refresh always clears noMoreData and restores the "load more" text.
		if (isFillScreenItem() || !isFootViewShow) {
			if (mFooterTextView != null) {
				Log.d("SCROLL", "设置加载更多中---刷新完成");
				mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.feed_title_content_color));
				mFooterTextView.setText(mContext.getResources().getString(R.string.ptr_footer_load_more));
			}

			noMoreData = false;

		} else {
			noMoreData = true;

		}
	}

	/**
	 * Same as onRefreshComplete but leaves the footer as it is, so the else branch can run: a
	 * shown footer on a list that does not fill the screen sets noMoreData.
	 */
	private void onRefreshCompleteForPro() {
		changeHeaderViewByState(DONE);
		if (isFillScreenItem() || !isFootViewShow) {
			if (mFooterTextView != null) {
				Log.d("SCROLL", "设置加载更多中---刷新完成");
				mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.feed_title_content_color));
				mFooterTextView.setText(mContext.getResources().getString(R.string.ptr_footer_load_more));
			}

			noMoreData = false;

		} else {
			noMoreData = true;

		}
	}

	/**
	 * Shows the message in the error layout and returns to DONE 2000 ms later; refreshComplete
	 * calls in between are ignored.
	 */
	private void onRefreshError(String message) {
		changeHeaderViewByState(ERROR);
		mHeadErrorContentTxtView.setText(message);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				changeHeaderViewByState(DONE);
			}
		}, 2000);
	}

	/**
	 * A registered listener receives the padding values; without a listener the padding is
	 * applied to the header directly.
	 */
	private void setHeaderPadding(int state, int padding) {
		// With a listener set, this method does not touch headView, so the listener must move the
		// header itself.
		if (mOnPaddingChangeListener != null) {
			mOnPaddingChangeListener.onPaddingChage(state, padding);
		} else {
			headView.setPadding(0, padding, 0, 0);
		}
	}
    /**
     * 添加可伸缩的头部图片区域，必须先加这个头部
     *
     * @param useLess
     */
    @Override
    public void addHeaderView(View useLess) {
        // Reads the background view's bottom and left at the moment it is added; headBgHeight is
        // read again from the view's height on the first pull.
        if (isOnlyGetBgView) {
            isOnlyGetBgView = false;
            headBgView = useLess;
            headBgHeight = headBgView.getBottom() - getTop();
            headBgWidth = headBgView.getLeft() - getRight();
        } else {
            headTabBgView = useLess;
        }
        // Background and tab headers are selectable, unlike the refresh header added in init.
        addHeaderView(useLess,null,true);

    }

    /**
     * 添加自定义头部Header栏
     *
     * @param view
     *            自定义头部
     * @param data
     * @param isSelectable
     *            是否可点击
     */
    @Override
    public void addHeaderView(View view, Object data, boolean isSelectable) {
        // mHeadProfileView always holds the most recently added header of any kind.
        mHeadProfileView = view;
        mHeaderViewList.add(view);
        super.addHeaderView(view, data, isSelectable);
    }

    /**
     * Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public int dip2px(float dpValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// An IllegalArgumentException from the superclass is printed and the event is reported as
		// not handled.
		boolean result = false;

		try {

			result = super.dispatchTouchEvent(ev);

		} catch (IllegalArgumentException e) {

			e.printStackTrace();

		}

		return result;

	}
    /**
     * Stores the flag that onListViewBottomAndPullUp checks and returns the footer to its idle
     * "load more" look with the spinner hidden; init calls it after the footer exists.
     */
    public void enableAutoFetchMore(boolean enable, int currentPageSize) {
        if (enable) {
            this.mEnableAutoFetchMore = enable;
        } else {
            this.mEnableAutoFetchMore = enable;
        }

        if (mFooterLoadingView != null) {
            mFooterLoadingView.setVisibility(View.GONE);
            if (mFooterTextView != null) {
                Log.d("SCROLL", "设置加载更多中---初始化时");
                mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.feed_title_content_color));
                mFooterTextView.setText(mContext.getResources().getString(R.string.ptr_footer_load_more));
            }
        }
    }

	public int getCurState() {
		return mCurrentState;
	}

	public OnPullDownListener getOnPullDownListener() {
		return mOnPullDownListener;
	}

	/**
	 * Builds the footer rows, adds them to the list and hides them at once; both branches of the
	 * footer area are looked up here for later swapping.
	 */
	protected void initFooterViewAndListView(Context context) {
		mFooterView = (RelativeLayout) FontUtil.applyFontByInflate(context, R.layout.footer_layout, null, false);
		mFooterSelectorView = (LinearLayout) mFooterView.findViewById(R.id.more_bottom_loading_selector);
		mFooterSelectorMoreView = (RelativeLayout) mFooterView.findViewById(R.id.footer_view_layout);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.more_bottom_loading_text);
		mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.more_bottom_loading_image);
		addFooterView(mFooterView);
		setHideFooter();
	}

	/**
	 * 加入更多加载完成.
	 */
	public void notifyLoadMoreComplete() {
		// Posted so the views change on the UI thread; clearing mIsShowRefreshing lets the next
		// end-of-list reach call onMore again, while the footer row itself stays shown.
		post(new Runnable() {
			@Override
			public void run() {
				if (mFooterTextView != null) {
					mFooterTextView.setVisibility(View.GONE);
				}
				if (mFooterLoadingView != null) {
					mFooterLoadingView.setVisibility(View.GONE);
				}
				mIsShowRefreshing = false;
			}
		});

	}

	/**
	 * 加入更多数据已经全部加载完成.
	 */
	public void notifyNoMoreData(final String noMoreTipMessage) {
		// Setting noMoreData makes onListViewBottomAndPullUp return false until a refresh
		// completion clears it.
		post(new Runnable() {
			@Override
			public void run() {
				if (mFooterTextView != null) {
					mFooterTextView.setVisibility(View.VISIBLE);
					mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.feed_title_content_color));
					mFooterTextView.setText(noMoreTipMessage);
				}
				if (mFooterLoadingView != null) {
					mFooterLoadingView.setVisibility(View.GONE);
				}
				mIsShowRefreshing = false;
				noMoreData = true;
			}
		});

	}

	/**
	 * Calls onMore only when a pull listener exists, auto fetch is on, no refresh is running, the
	 * list overflows the screen, no fetch is in progress and noMoreData is false; returns true
	 * only in that case, after showing the footer with its spinner.
	 */
	public boolean onListViewBottomAndPullUp(int delta) {
		if (mOnPullDownListener == null)
			return false;

		if (mEnableAutoFetchMore) {
			if (mCurrentState != REFRESHING && isFillScreenItem() && !mIsShowRefreshing) {
				if (noMoreData) {
					return false;
				}
				setShowFooter();
				isFootViewShow = true;
				if (mFooterTextView != null) {
					mFooterTextView.setVisibility(View.VISIBLE);
				}
				if (mFooterLoadingView != null) {
					mFooterLoadingView.setVisibility(View.VISIBLE);
				}
				mOnPullDownListener.onMore();
				// Blocks repeated onMore calls from further scroll-state changes until
				// notifyLoadMoreComplete or notifyNoMoreData clears it.
				mIsShowRefreshing = true;
				return true;

			}
		}
		return false;
	}

	public boolean onListViewTopAndPullDown(int delta) {
		return true;
	}

	public boolean onMotionDown(MotionEvent ev) {
		mIsPullUpDone = false;
		// Raw screen Y is used so onMotionMove measures travel the same way wherever the list
		// sits.
		mMotionDownLastY = ev.getRawY();
		return false;
	}

	public boolean onMotionMove(MotionEvent ev, int delta) {
		if (!mIsPullUpDone) {
			// True while the finger is within 50 px of the down point, e.g. down at 300 and now at
			// 340 gives 40, so true.
			int i = (int) Math.abs(ev.getRawY() - mMotionDownLastY);
			return i < 50;
		}
		return false;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

	}

	/**
	 * Without a pull listener this is a plain ListView. Otherwise ACTION_MOVE moves the header and
	 * stretches the background, and ACTION_UP either collapses or starts a refresh; the event is
	 * always passed on to the superclass so scrolling still works.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			if (mOnPullDownListener == null) {
				return super.onTouchEvent(event);
			}
			int action = event.getAction();
			// Stops a pending long press from firing while a pull is being tracked.
			cancelLongPress();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_OUTSIDE:
				// ListView 的第一项已经显示出来，标记为已记录
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
				}
				// 把触摸事件拦截下来
				mIsOnInterceptTouchEvent = true;
				break;
			case MotionEvent.ACTION_UP:
				// No release handling while a refresh is running.
				if (mCurrentState != REFRESHING && mCurrentState != LOADING) {
					if (mCurrentState == DONE) {
                        reset();
                        endScraling(false);
					}

					if (mCurrentState == PULL_To_REFRESH) {
						changeHeaderViewByState(DONE);
                        reset();
                        endScraling(false);
					}
					// Only the logged paddingTop uses the final Y; the refresh starts with
					// AUTO_FLING regardless of it.
					if (mCurrentState == RELEASE_To_REFRESH) {
						int delta = (int) event.getY();
                        int paddingTop = (delta - mLastMotionY) / RATIO - headContentHeight ;

						Log.d("ACTION_UP_RELEASE_To_REFRESH",paddingTop +"");

                        changeHeaderViewByState(AUTO_FLING);
                        reset();
                        endScraling(true);
                        // Set after AUTO_FLING has only posted its animation, so the flag is in
                        // place before the later REFRESHING finish action reads it.
                        mCanRefleash = true;
					}
				}

				// Per-gesture flags are cleared so the next touch at the top records a new
				// starting Y.
				isRecored = false;
				isBack = false;
				mIsOnInterceptTouchEvent = false;

				break;

			// A cancelled gesture collapses the header without refreshing.
			case MotionEvent.ACTION_CANCEL: {
				final int index = event.getActionIndex();
				mLastMotionY = (int) event.getY(index);
				mActivePointerId = event.getPointerId(index);
				changeHeaderViewByState(DONE);
			}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				onSecondaryPointerUp(event);
				// Re-bases the travel origin on the Y of the tracked pointer.
				mLastMotionY = (int) event.getY(event.findPointerIndex(mActivePointerId));
				break;
			case MotionEvent.ACTION_MOVE:
				// An absolute Y within the view, not a difference; travel is computed from
				// mLastMotionY below.
				int delta = (int) event.getY();
				int deltaY = 0;
				final int pointerIndex = event.findPointerIndex(mActivePointerId);
				Log.d("ACTION_MOVE", "ACTION_MOVE:" + delta);
				// 如果是全部view页面大于一个页面的，那么就只有 手指向下滑，而且显示出第一项的时候才触发
				// ListView滑到顶部向下滑动
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					// 记录y值
					mLastMotionY = delta;

					// Pointer 0 becomes the tracked pointer for the rest of the pull.
					mActivePointerId = event.getPointerId(0);
					// 背景图缩放效果最小比例
					mLastScale = headBgView.getBottom() / headContentHeight;
					// 背景图缩放效果的最大值，屏幕高度/头部初始高度
                    mMaxScale = mScreenHeight  / headContentHeight;
				}

				// The header follows the finger only when idle or mid-pull, a start Y is recorded
				// and the tracked pointer is still in the event.
				if (mCurrentState != REFRESHING && mCurrentState != ERROR
						&& mCurrentState != AUTO_FLING && isRecored && mCurrentState != LOADING
						&& pointerIndex != -1) {

					deltaY = delta - mLastMotionY;

				    // Example with headContentHeight 150: a 100 px drag enters PULL_To_REFRESH
				    // with padding -150 + 50 = -100.
				    if (mCurrentState == DONE && deltaY > 0) {
						changeHeaderViewByState(PULL_To_REFRESH);
						setHeaderPadding(mCurrentState,
								-1 * headContentHeight + deltaY / RATIO);
					} else if (mCurrentState == RELEASE_To_REFRESH) {
						// Dragging back under the threshold returns to PULL_To_REFRESH; the
						// padding catches up on the next move.
						if (deltaY / RATIO < headContentHeight && deltaY > 0) {
							changeHeaderViewByState(PULL_To_REFRESH);
						} else if (deltaY <= 0) {
                            changeHeaderViewByState(DONE);

						} else {
							mIsOnInterceptTouchEvent = true;
							// Past the threshold the header keeps opening, e.g. a 360 px drag
							// gives padding -150 + 180 = 30.
							setHeaderPadding(RELEASE_To_REFRESH, -1 * headContentHeight + deltaY / RATIO);
						}
					} else if (mCurrentState == PULL_To_REFRESH) {
						// With headContentHeight 150, a 300 px drag gives 300 / 2 = 150, which
						// reaches the threshold and switches to RELEASE_To_REFRESH.
						if (deltaY / RATIO >= headContentHeight) {
							isBack = true;
							changeHeaderViewByState(RELEASE_To_REFRESH);
						} else if (deltaY <= 0) {
                            mCurrentState = DONE;
							changeHeaderViewByState(DONE);
						} else {
							setHeaderPadding(mCurrentState, -1 * headContentHeight + deltaY / RATIO);
						}
					}
				}
				if (mCurrentState == PULL_To_REFRESH) {
					Log.d("ACTION_MOVE", "PULL_To_REFRESH");


                    // Replaces the value computed in addHeaderView with the view's real height,
                    // once per view lifetime.
                    if (isGgViewHeight) {
						isGgViewHeight = false;
						headBgHeight = headBgView.getHeight();
					}

					// The background stretches only while its bottom is at least its base height;
					// it grows by half the travel, e.g. base 300 and a 100 px drag give 350.
					if (headBgView.getBottom() >= headBgHeight) {
						if (pointerIndex == -1) {
							Log.e("PullToZoomListView", "Invalid pointerId="
									+ mActivePointerId + " in onTouchEvent");
						} else {
							ViewGroup.LayoutParams layoutParams = headBgView
									.getLayoutParams();
							layoutParams.height =  headBgHeight + ((delta - mLastMotionY) / RATIO);
							headBgView.setLayoutParams(layoutParams);
						}
					}

				}
				Log.d("mCurrentState", mCurrentState+"");
				if (mCurrentState == RELEASE_To_REFRESH) {
					if (headBgView.getBottom() >= headBgHeight) {
						if (pointerIndex == -1) {
							Log.e("PullToZoomListView", "Invalid pointerId="
									+ mActivePointerId + " in onTouchEvent");
							// Leaves the switch but still reaches the superclass call below.
							break;
						}
						ViewGroup.LayoutParams layoutParams = headBgView
								.getLayoutParams();
						layoutParams.height = headBgHeight + ((delta - mLastMotionY) / RATIO);
						headBgView.setLayoutParams(layoutParams);
					}

				}
			}
		} catch (IllegalArgumentException e) {

		}
		// The superclass always sees the event, so list scrolling and clicks keep working during a
		// pull.
		return super.onTouchEvent(event);
	}

    /**
     * Starts shrinking the background back over 200 ms; auto makes the end height 100 px taller
     * than the base.
     */
    private void endScraling(boolean auto) {
		if (headBgView.getBottom() >= headBgHeight) {
			Log.d("mmm", "endScraling");
		}
        mScalingRunnalable.startAnimation(200L, auto);
	}


	/**
	 * Clears pointer tracking and scale values; the next pull re-records them.
	 */
	private void reset() {
		mActivePointerId = -1;
		mMaxScale = -1;
		mLastScale = -1;
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		// Takes the pointer index out of the action bits and re-bases on pointer 0 only when the
		// tracked pointer is named and is not already pointer 0.
		final int pointerIndex = ev.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == mActivePointerId && pointerIndex != 0) {
			mLastMotionY = (int) ev.getY(0);
			mActivePointerId = ev.getPointerId(0);
		}
	}

	/**
	 * This method should be called by application when the dataswork has been
	 * refreshed.
	 */
	public void refreshComplete() {
        // While ERROR is showing, the delayed DONE from onRefreshError closes the header instead.
        if (mCurrentState == ERROR) {
            return;
        }
		onRefreshComplete();
	}

	/**
	 * 下拉刷新完成 需要延迟的下拉刷新动画
	 */
	public void refreshCompleteForPro() {
		//延迟500毫秒
		postDelayed(new Runnable() {
			@Override
			public void run() {
                if (mCurrentState == ERROR) {
                    return;
                }
				// The ERROR check runs when the 500 ms delay ends, not when this method is called.
				onRefreshCompleteForPro();
			}
		}, 500);
	}

	/**
	 * 刷新错误
	 *
	 * @param message
	 */
	public void refreshError(String message) {
		final String error = message;
		// Posted so it can be called from any thread; the error views change on the UI thread.
		post(new Runnable() {

			@Override
			public void run() {
				onRefreshError(error);

			}
		});
	}

    /**
     * 删除加入更多
     */
    public void removeFooterMoreView() {
        // Shows the built-in footer selector again and drops any custom footer view; the footer's
        // top padding is not reset, so after hideFooter it keeps the -10000 offset until
        // setShowFooter.
        if (mFooterView != null) {
            mFooterView.setVisibility(View.VISIBLE);
            isFootViewShow = true;
        }

        mFooterSelectorMoreView.setVisibility(View.GONE);
        mFooterSelectorMoreView.removeAllViews();

        if (mFooterSelectorView != null) {
            mFooterSelectorView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * 列表不在顶部时回到第一项
	 */
	public void returnTopByDistance(int vervedY, final int position) {
		// Uses a 100 ms duration value for the three-argument form.
		returnTopByDistance(vervedY, position, 100);
	}

	/**
	 * 列表不在顶部时回到第一项
	 */
	public void returnTopByDistance(int vervedY, final int position, int duration) {
		Log.d("returntop", "LastVisiablePosition " + getLastVisiblePosition() + " firstVisiablePosition " + getFirstVisiblePosition());
		// Jumps without animation only when the list is longer than the visible span and not at
		// the top, e.g. count 30, first 5, last 15: 30 > 10, so it jumps.
		if (getCount() > (getLastVisiblePosition() - getFirstVisiblePosition()) && getFirstVisiblePosition() != 0) {
			setSelection(0);
		}
	}

	/**
	 * 列表不在顶部时回到第一项
	 */
	public void returnTopByPosition(int topPosition, final int position) {
		returnTopByPosition(topPosition, position, 100);
	}

	/**
	 * 列表不在顶部时回到第一项
	 */
	public void returnTopByPosition(int topPosition, final int position, int duration) {
		Log.d("returntop", "LastVisiablePosition " + getLastVisiblePosition() + " firstVisiablePosition " + getFirstVisiblePosition());
		// Same rule as returnTopByDistance, e.g. count 8 with first 0 does not jump.
		if (getCount() > (getLastVisiblePosition() - getFirstVisiblePosition()) && getFirstVisiblePosition() != 0) {
			setSelection(0);
		}
	}
	/**
	 * @throws NullPointerException
	 *             if Adapter has not been set.
	 */
	public void setBottomPosition(int duration) {
		// Throws NullPointerException with no adapter and IllegalArgumentException for a negative
		// duration; zero passes.
		if (getAdapter() == null) {
			throw new NullPointerException(
					"You must set adapter before setBottonPosition!");
		}
		if (duration < 0)
			throw new IllegalArgumentException("Bottom position must > 0");

	}
	public void setFirstItemIndex(int index) {
		// Also written by onScroll, so a value set here lasts until the next scroll callback.
		firstItemIndex = index;
	}

    public int getFirstItemIndex() {
        return firstItemIndex;
    }
	public void setFooterBackground(int color) {
		// The argument is passed to setBackgroundResource, so it must be a resource id; the side
		// padding is reset to 0 and applied on the next footer show or hide.
		mFooterLeftPadding = 0;
		if (mFooterView != null) {
			mFooterView.setBackgroundResource(color);
		}

		if (mFooterSelectorView != null) {
			mFooterSelectorView.setBackgroundResource(color);
		}
	}

	public void setFooterBackgroundDivider(int resId) {
		mFooterLeftPadding = 0;
		if (mFooterView != null) {
			mFooterView.setBackgroundResource(resId);
		}

		if (mFooterSelectorView != null) {
			mFooterSelectorView.setBackgroundResource(resId);
		}
	}

	public void setFooterLeftAndRightPadding(int padding) {
		// Stored in pixels, e.g. 16 dp at density 2.0 gives 32 px, and applied only when the
		// footer is next shown or hidden.
		mFooterLeftPadding = dip2px(padding);

	}

	/**
	 * 直接设置自定义布局
	 *
	 * @param view
	 */
	public void setFooterMoreView(View view) {
		if (mFooterView != null) {
			mFooterView.setVisibility(View.VISIBLE);
			isFootViewShow = true;
		}

		// The custom view replaces any earlier one and fills the container, while the built-in
		// selector is hidden.
		mFooterSelectorMoreView.removeAllViews();
		mFooterSelectorMoreView.setVisibility(View.VISIBLE);
		mFooterSelectorMoreView.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		if (mFooterSelectorView != null) {
			mFooterSelectorView.setVisibility(View.GONE);
		}
	}

	public void setFooterMoreView(View view, RelativeLayout.LayoutParams layoutParams) {
		if (mFooterView != null) {
			mFooterView.setVisibility(View.VISIBLE);
			isFootViewShow = true;
		}

		mFooterSelectorMoreView.removeAllViews();
		mFooterSelectorMoreView.setVisibility(View.VISIBLE);

		// Same as the one-argument form but with caller-supplied layout params.
		mFooterSelectorMoreView.addView(view, layoutParams);

		if (mFooterSelectorView != null) {
			mFooterSelectorView.setVisibility(View.GONE);
		}
	}

	/**
	 *  隐藏更多 footerView
	 */
	public void hideFooter() {
		// Hides the text with GONE, unlike setHideFooter, which uses INVISIBLE; the -10000 top
		// padding also moves the footer content far above its row.
		mFooterView.setVisibility(View.GONE);
		isFootViewShow = false;
        if (mFooterTextView != null) {
            mFooterTextView.setVisibility(View.GONE);
        }

        if (mFooterLoadingView != null) {
            mFooterLoadingView.setVisibility(View.GONE);
        }

		mFooterView.setPadding(mFooterLeftPadding, -10000, mFooterLeftPadding, 0);
	}

	/**
	 *  隐藏footerView
	 */
	public void setHideFooter() {
		// Called from initFooterViewAndListView, so the footer starts in this state.
		mFooterView.setVisibility(View.GONE);
		isFootViewShow = false;
        if (mFooterTextView != null) {
            mFooterTextView.setVisibility(View.INVISIBLE);
        }

        if (mFooterLoadingView != null) {
            mFooterLoadingView.setVisibility(View.GONE);
        }

		mFooterView.setPadding(mFooterLeftPadding, -10000, mFooterLeftPadding, 0);
	}

	/**
	 * 隐藏头部
	 */

	public void setHideHeader() {
		// Only clears mIsShowRefreshing so the next end-of-list reach can call onMore; the header
		// views are not changed.
		mIsShowRefreshing = false;
	}
	/**
	 * 点头部刷新有弹出headerView
	 */

	public void showHeader() {
        // Opens the header to +headContentHeight and lets REFRESHING animate it back to 0, e.g.
        // 150 to 0 with a height of 150 takes 150 ms; onRefresh runs only if mCanRefleash is
        // already set.
        headView.setPadding(0, 0+headContentHeight, 0, 0);
        mHeadNormalLayout.setVisibility(View.VISIBLE);
        tipsTextview.setVisibility(View.VISIBLE);
        changeHeaderViewByState(REFRESHING);
	}

	/**
	 * 设置头部Padding变化监听器，同时开启QuickReturn模式
	 *
	 * @param onPaddingChangeListener
	 *            监听器
	 */
	public void setOnPaddingChangeListener(
			OnPaddingChangeListener onPaddingChangeListener) {
		// From here on setHeaderPadding sends padding to the listener instead of headView, though
		// ERROR and the REFRESHING finish action still set headView padding directly.
		setReturnMode(true);
		this.mOnPaddingChangeListener = onPaddingChangeListener;
	}

	public void setOnPullDownListener(
			OnPullDownListener onPullDownListener) {
		this.mOnPullDownListener = onPullDownListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Keeps this list as the registered listener and forwards each callback to the caller's
		// listener first.
		super.setOnScrollListener(this);
		onScrollListener = l;
	}

	public void setReturnMode(boolean isQuickReturnMode) {
		this.isQuickReturnMode = isQuickReturnMode;
        // A color of 0 is fully transparent.
        headView.setBackgroundColor(0);
	}

	public void setShowFooter() {
		mFooterView.setVisibility(View.VISIBLE);
        if (mFooterTextView != null) {
            mFooterTextView.setVisibility(View.VISIBLE);
        }
		mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.feed_title_content_color));
		mFooterTextView.setText(mContext.getResources().getString(R.string.ptr_footer_load_more));
		isFootViewShow = true;
		// Restores top padding 0, undoing the -10000 offset from the hide methods.
		mFooterView.setPadding(mFooterLeftPadding, 0, mFooterLeftPadding, 0);
	}


    /**
     * 回到第一项并进入自动刷新状态
     */
    public void update2RefreshStatus() {
        // Ignored while refreshing or showing an error; otherwise scrolls to the top and runs
        // AUTO_FLING, whose chain ends in REFRESHING and one onRefresh.
        if (mCurrentState != REFRESHING && mCurrentState != ERROR) {
            // 定位的第一个位置
            setSelection(0);
            mCanRefleash = true;
            changeHeaderViewByState(AUTO_FLING);
        }
    }

	/**
	 * onMore is called from onListViewBottomAndPullUp, and onRefresh from the REFRESHING finish
	 * action.
	 */
	public interface OnPullDownListener {
		void onMore();

		void onRefresh();
	}

	public interface OnPaddingChangeListener {
		/**
		 * Receives mCurrentState as it is at the time of the call and the new top padding in
		 * pixels.
		 */
		void onPaddingChage(int state, int padding);
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (onScrollListener != null) {
			onScrollListener.onScroll(absListView, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
		firstItemIndex = firstVisibleItem;
		// The end counts as reached when the last visible row is the last row, e.g. first 20 with
		// 5 visible of 25 gives 25 >= 25.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			end = true;
		} else {
			if (absListView instanceof ScrollOverListView) {
				((ScrollOverListView) absListView)
						.setFirstItemIndex(firstVisibleItem);
			}
			end = false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.d("OnScrollListener", "scrollState" + scrollState);
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
		// On each scroll-state change while the end is visible, tries to fetch more; it returns
		// early if a fetch is already running.
		if (end) {
			((ScrollOverListView) view).onListViewBottomAndPullUp(0);
		}
	}

    /**
     * Shrinks the background from its stretched height back toward its base over mDuration,
     * reposting itself each frame. The scale starts at mScale and follows sInterpolator down
     * toward 1. Example: bottom 450 over base 300 gives mScale 1.5; at half time the interpolator
     * gives 0.96875, so the scale is 1.5 - 0.5 * 0.96875 = 1.015625 and the height 304 px.
     */
    class ScalingRunnalable implements Runnable {
        long mDuration;
        boolean mIsFinished = true;
        float mScale;
        long mStartTime;
        boolean isFling = false;
        int height = 0;

        public void abortAnimation() {
            mIsFinished = true;
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        public void run() {
            // Nothing to do after abortAnimation or when the background was not stretched past its
            // base.
            if (mIsFinished || mScale <= 1.0D)
                return;
            if (isFling) {
                // After a release that starts a refresh, the end height is 100 px above the base.
                height = 100 + headBgHeight;
            } else {
                height = headBgHeight;
            }

            float progress = ((float) SystemClock.uptimeMillis() - (float) mStartTime)
                    / (float) mDuration;
            float scale = mScale - (mScale - 1.0F)
                    * sInterpolator.getInterpolation(progress);
            ViewGroup.LayoutParams layoutParams = headBgView
                    .getLayoutParams();
            // At progress 1 the scale is exactly 1.0, and later the interpolator passes 1, so the
            // scale drops to 1 or below and the loop stops.
            if (scale > 1.0F) {
                Log.d("mmm", "f2>1.0");
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // The height is the scale times the target, e.g. 1.2 * 300 = 360 px.
                layoutParams.height = (int) (scale * (height));
                headBgView.setLayoutParams(layoutParams);
                post(this);
                return;
            }
            mIsFinished = true;
        }

        public void startAnimation(long duration, boolean fling) {
			mStartTime = SystemClock.uptimeMillis();
            mDuration = duration;
            isFling = fling;
            // Ratio of the current bottom to the base height; a value of 1 or less makes run()
            // return at once.
            mScale = ((float) headBgView.getBottom() / (float) headBgHeight);
            mIsFinished = false;
            post(this);
        }
    }

    /**
     * Moves the header's top padding from a start value to an end value with a decelerating curve,
     * using wall-clock time, then posts the finish action. Each use builds a new instance because
     * mIsStart is never reset.
     */
    private class UpdateSuccessAnimationRunnable implements Runnable {
        int mDuration;
        int mEndHeight;
        Runnable mFinishAction;
        boolean mIsStart;
        int mStartHeight;
        long mStartTime;
        DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1.0f);

        public void run() {
            if (!mIsStart) {
                mStartTime = System.currentTimeMillis();
                mIsStart = true;
            }
            long passedTime = System.currentTimeMillis() - mStartTime;
            if (passedTime < ((long) mDuration)) {
                float interpolation = mInterpolator.getInterpolation(((float) passedTime) / ((float) mDuration));
                // The first frame has interpolation 0, so the padding write is skipped.
                if (interpolation != 0.0f) {
                    setHeaderPadding(mCurrentState, mStartHeight - ((int) ((((float) (mStartHeight - mEndHeight)) * interpolation))));
                }
                headView.post(this);
                return;
            }
            // The last frame writes the exact end value so rounding leaves no gap.
            setHeaderPadding(mCurrentState, mEndHeight);
            if (mFinishAction != null) {
                // Posted so the finish action runs after this frame's padding change has been
                // handled.
                post(mFinishAction);
            }
        }

        public void setAnimationPosition(int startHeight, int endHeight) {
            int IN_ANDIS = 150;
            mStartHeight = startHeight;
            mEndHeight = endHeight;
            // Duration scales with distance: 150 ms per header height, at least 150 ms, e.g.
            // height 100 and 250 to 0 give 375 ms, while -40 to 0 gives 60, raised to 150;
            // headContentHeight must be nonzero or the division throws.
            mDuration = (Math.abs(mStartHeight - mEndHeight) * IN_ANDIS)/headContentHeight;
            if (mDuration <= IN_ANDIS)
                mDuration = IN_ANDIS;
        }

        public void setFinishAction(Runnable finishAction) {
            mFinishAction = finishAction;
        }
    }
	/**
	 * Written by onScroll and read by onScrollStateChanged to trigger a load-more attempt.
	 */
	boolean end;
}
