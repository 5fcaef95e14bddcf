/*
 * A ListView with a load-more footer at the bottom. A load starts either from
 * onListViewBottomAndPullUp, which the subclass's scroll listener calls, or from a tap on the
 * footer. Either way, mIsFetchMoreing is set, the spinner is shown and OnPullDownListener.onMore
 * is called. The caller then calls notifyLoadMoreComplete or notifyNoMoreData, which clear the
 * flag and update the footer one second later. setShowFooter and setHideFooter toggle the footer
 * and set mEnableAutoFetchMore to the opposite, so auto fetch runs only while the footer is
 * hidden.
 */
package com.duanqu.qupai.ui.detail.page;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.utils.FontUtil;

public class DetailPagePullDownListView extends ListView {
    private static final boolean DEBUG2 = false;
    private static final int DONE = 3;
    private RelativeLayout mFooterView;
    private RelativeLayout mFooterSelectorView;
    private RelativeLayout mFooterSelectorMoreView;
    private TextView mFooterTextView;
    private ProgressBar mFooterLoadingView;
    public boolean mCanRefleash = false;

    private RotateAnimation animation;

    public interface OnPullDownListener {
        void onMore();
    }

    private OnPullDownListener mOnPullDownListener;
    /**
     * Set to DONE in init and exposed through getCurState.
     */
    private volatile int mCurrentState;
    /**
     * True from the moment onMore is called until a notify method runs. While it is set, neither a
     * footer tap nor the scroll trigger starts a second request.
     */
    private boolean mIsFetchMoreing;
    private boolean mEnableAutoFetchMore;

    private OnScrollListener onScrollListener;

    public DetailPagePullDownListView(Context context) {
        super(context);
        // Keeps the application context, which the subclass uses for dp conversions in its scroll
        // listener.
        mContext = context.getApplicationContext();
        init(context);
    }



    public DetailPagePullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        init(context);
    }

    public DetailPagePullDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context.getApplicationContext();
        init(context);
    }

    private void init(Context context) {
        setCacheColorHint(0);
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setScrollingCacheEnabled(false);

        // 旋转动画
        animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        // 添加Footer
        initFooterViewAndListView(context);
        mCurrentState = DONE;

        // 初始化padding
        setFooterLeftAndRightPadding(0);
    }

    // 是否满屏的判断
    private boolean isFillScreenItem() {
        // Reports whether some non-footer rows are off screen, meaning the content is taller than
        // the list. With positions 0 to 5 visible, one footer and a count of 10: 5 visible rows
        // against 9, so the result is true.
        int firstVisiblePosition = getFirstVisiblePosition();
        Log.d("DetailPageListView", "first : " + firstVisiblePosition + "last : " + getLastVisiblePosition() + " count : " + getCount() + "footers : " + getFooterViewsCount());
        int lastVisiblePosition = getLastVisiblePosition() - getFooterViewsCount();
        int visibleItemCount = lastVisiblePosition - firstVisiblePosition + 1;
        int itemCountExceptFooters = getCount() - getFooterViewsCount();
        return visibleItemCount < itemCountExceptFooters;
    }

    public int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.0, 20.3dp gives
        // 41px.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A cancel is reported to the stored scroll listener as idle, which in the subclass can
        // start a load-more. Cancels at exactly 0,0 are passed on without that report.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (ev.getX() == 0 && ev.getY() == 0) {
                // 坐标为0的cancel事件忽略
            } else {
                if (onScrollListener != null)
                    onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否启动加载更多
     */
    public void enableAutoFetchMore(boolean enable) {
        mEnableAutoFetchMore = enable;
    }

    public int getCurState() {
        return mCurrentState;
    }

    /**
     * 事件监听
     */
    public OnPullDownListener getOnPullDownListener() {
        return mOnPullDownListener;
    }

    protected Context mContext;
    int mFooterLeftPadding = 0;

    /**
     * 初始化footer view和ListView
     */
    protected void initFooterViewAndListView(Context context) {
        // 加载底部VIEW
        mFooterView = (RelativeLayout) FontUtil.applyFontByInflate(context, R.layout.detail_page_footer, null, false);
        mFooterSelectorView = (RelativeLayout) mFooterView.findViewById(R.id.new_broadcast_footer_selector_layout);
        mFooterSelectorMoreView = (RelativeLayout) mFooterView.findViewById(R.id.new_broadcast_footer_selector_more_layout);
        mFooterTextView = (TextView) mFooterView.findViewById(R.id.new_broadcast_footer_textview);
        mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.new_broadcast_footprogress);

        // Checks mIsFetchMoreing so a second tap before the fetch completes does nothing. An
        // OnPullDownListener must have been set before the first tap.
        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mIsFetchMoreing) {
                    mIsFetchMoreing = true;
                    mFooterTextView.setVisibility(View.INVISIBLE);
                    mFooterLoadingView.setVisibility(View.VISIBLE);
                    mOnPullDownListener.onMore();
                }
            }
        });
        // 添加底部VIEW
        addFooterView(mFooterView);

        // The footer is added once during construction and then hidden, so the list starts with
        // auto fetch enabled.
        setHideFooter();

    }

    public void notifyLoadMoreComplete() {
        mIsFetchMoreing = false;
        // The flag clears at once while the spinner is hidden one second later, so a new fetch may
        // start before the footer disappears.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mFooterLoadingView != null) {
                    mFooterLoadingView.setVisibility(View.GONE);
                }

                setHideFooter();
            }
        }, 1000l);
    }

    /**
     * 通知no more data
     */
    public void notifyNoMoreData(final int textId) {
        mIsFetchMoreing = false;
        // After the delay, the footer shows the given text and stays visible. That also turns auto
        // fetch off until setHideFooter is called.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mFooterTextView != null) {
                    mFooterTextView.setVisibility(View.VISIBLE);
                    mFooterTextView.setText(textId);
                }
                if (mFooterLoadingView != null) {
                    mFooterLoadingView.setVisibility(View.GONE);
                }

                setShowFooter();
            }
        }, 1000);
    }

    /**
     *
     * 当listview滑动到最后并当上拉时，会加载更多 功能前提是enable
     * 
     * @return true 表示回处理拉动, false表示不会处理拉动
     */
    public boolean onListViewBottomAndPullUp(int paddingHeight) {
        // Returns true only when auto fetch is enabled, no fetch is running and the content
        // overflows the list. In that case it shows the footer with the spinner, which disables
        // further auto fetch, and calls onMore.
        boolean result = true;
        Log.d("DetailPageListView", "EnableAutoFetchMore : " + mEnableAutoFetchMore + "\n IsFetchMoreing : " + mIsFetchMoreing);
        if (!mEnableAutoFetchMore || mIsFetchMoreing) {
            result = false;
        } else if (isFillScreenItem()) {
            mIsFetchMoreing = true;
            setShowFooter();
            if (mFooterTextView != null) {
                mFooterTextView.setVisibility(View.GONE);
            }
            if (mFooterLoadingView != null) {
                mFooterLoadingView.setVisibility(View.VISIBLE);
            }

            mOnPullDownListener.onMore();
        } else {
            result = false;
        }
        return result;
    }

    public void returnTopByDistance(int position, int header_heigth) {
        returnTopByDistance(position, header_heigth, 100);
    }

    /**
     * Jumps straight to position 0 when the first visible position is not 0 and the count exceeds
     * the visible span.
     */
    public void returnTopByDistance(int distance, int header_heigth, int delayTime) {
        if (getCount() > (getLastVisiblePosition() - getFirstVisiblePosition())) {
            if (getFirstVisiblePosition() != 0) {
                setSelection(0);
            }
        }
    }

    public void returnTopByPosition(int position, int header_heigth) {
        returnTopByPosition(position, header_heigth, 100);
    }

    /**
     * Checks the same conditions and jumps the same way as returnTopByDistance.
     */
    public void returnTopByPosition(int position, int header_heigth, int delayTime) {
        if (getCount() > (getLastVisiblePosition() - getFirstVisiblePosition())) {
            if (getFirstVisiblePosition() != 0) {
                setSelection(0);
            }
        }
    }

    public void setFooterLeftAndRightPadding(int padding) {
        // Converted to pixels with the rounding in dip2px.
        mFooterLeftPadding = dip2px(padding);
    }

    public void setHideFooter() {
        Log.d("DetailPagePullDown", "隐藏footer");
        mFooterView.setVisibility(View.GONE);
        enableAutoFetchMore(true);
    }

    public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
        mOnPullDownListener = onPullDownListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps its own reference so dispatchTouchEvent can report a cancel to the same listener.
        super.setOnScrollListener(l);
        onScrollListener = l;
    }

    public void setShowFooter() {
        Log.d("DetailPagePullDown", "显示footer");
        mFooterView.setVisibility(View.VISIBLE);
        enableAutoFetchMore(false);
    }

}
