/*
 * A ListView for a detail page whose first row is a header view. It estimates row offsets and the
 * total content height, and reports height changes and header visibility to an
 * OnLayoutChangeListener. When the content is short, it pads the list with a DetailPageEmptyView
 * footer so the rows fill the list's height. setAdapter must get a DetailPageAdapter and
 * setLayoutListener must get the header view before the layout and scroll logic runs. Each global
 * layout pass recomputes offsets with computeScrollY and compares the result with the cached
 * height. Load-more and the footer toggle come from DetailPagePullDownListView.
 */
package com.duanqu.qupai.ui.detail.page;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.detail.DetailPageAdapter;
import com.duanqu.qupai.ui.utils.DensityUtil;

public class DetailPageListView extends DetailPagePullDownListView {
    /**
     * 上层父视图关注的高度变化
     */
    public interface OnLayoutChangeListener {
        /**
         * 评论区域实际高度发生变化
         * 
         * @param listHeight 当前列表实际高度
         */
        void onHeightChange(int listHeight);

        void onShowHeader();

        void onHideHeader();

        void onUserOprationHint();

        void onUserOprationShow(int offset);
    }
    private static final boolean DEBUG = false;

    /**
     * 状态 ： 完全在屏幕上
     */
    private static final int STATE_ONSCREEN = 0;
    /**
     * 状态 ： 不在屏幕上
     */
    private static final int STATE_OFFSCREEN = 1;
    /**
     * 状态 ： 返回
     */
    private static final int STATE_RETURNING = 2;
    private final static int OVERLAY_OFFSET = 200;
    /**
     * scrollview的高度
     */
    private int mHeight;
    /**
     * Static, so every instance shares it; the global layout listener overwrites it with the
     * header's current height on each pass.
     */
    protected static int HEADER_HEIGHT = 0;
    private int mMinRawY = 0;
    /**
     * Holds the last height cached by the layout listener while the header had a nonzero height. A
     * pass whose computed height equals it skips the footer sizing.
     */
    private int mCachedVerticalScrollRange;
    private int mState = STATE_ONSCREEN;
    private DetailPageListView.OnLayoutChangeListener mOnLayoutChangeListener;
    private int mItemCount;
    /**
     * 列表中视图的 Y偏移值
     */
    private int mItemOffsetY[];
    private int mScrollY;
    private boolean scrollIsComputed = false;
    private TranslateAnimation anim;
    /**
     * 空view，负责评论以及那啥的不同状态处理
     */
    private DetailPageEmptyView mEmptyView;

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
    }

    /**
     * Removing the view before adding it keeps a single copy of the empty view among the footers
     * across repeated layout passes. Null params keep the view's current ones.
     */
    private void showFooter(ViewGroup.LayoutParams params) {
        removeFooterView(mEmptyView.getView());

        if (params != null) {
            mEmptyView.getView().setLayoutParams(params);
        }
        addFooterView(mEmptyView.getView());
    }

    public void clear() {
        mEmptyView.clear();
    }

    /**
     * 计算每个item的高度和偏移
     */
    public void computeScrollY() {
        // Offsets are estimates: the first row (the header) counts as HEADER_HEIGHT, as measured
        // by the layout listener, the last 250dp and every other row 75dp. With 4 items and a
        // 300dp header the offsets are 0, 300, 375 and 450dp, and the height is 700dp (converted
        // to px). Needs an adapter; an empty one gives an empty array and height 0.
        mHeight = 0;
        mItemCount = getAdapter().getCount();
        mItemOffsetY = new int[mItemCount];
        for (int i = 0; i < mItemCount; i++) {
            mItemOffsetY[i] = mHeight;
            if (i == 0) {
                mHeight += HEADER_HEIGHT;
            }  else if (i == mItemCount - 1) {// 最后位置固定高度
                mHeight += DensityUtil.dip2px(250f);
            } else {
                mHeight += DensityUtil.dip2px(75f);// item标准height
            }
        }
        scrollIsComputed = true;
    }

    /**
     * Measures each data row by asking the adapter for a fresh view with unspecified size specs.
     * Positions up to the header count minus one are skipped, and the loop bound drops one
     * position per footer. For example, with 1 header, 2 footers and an adapter count of 6,
     * positions 1 to 3 are measured.
     */
    private int getAllItemsHeight() {
        int totalItemHeight = 0;

        int itemscount = getAdapter().getCount();
        int headerCount = getHeaderViewsCount()-1;
        itemscount -= getFooterViewsCount();
        for (int itemPos = 0; itemPos < itemscount; itemPos++) {
            if (itemPos > headerCount) { // only add calculate item height
                View item = getAdapter().getView(itemPos, null, this);
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                totalItemHeight += item.getMeasuredHeight();
            }
        }

        return totalItemHeight;
    }

    /**
     * Turns the first visible row's estimated offset and its current top into a scroll position.
     * If position 2 is estimated at 375px and its top is at -40, the result is 415. computeScrollY
     * must have run and at least one child must be laid out.
     */
    public int getComputedScrollY() {
        int pos, nScrollY, nItemY;
        pos = getFirstVisiblePosition();
        View view = getChildAt(0);
        nItemY = view.getTop();
        nScrollY = mItemOffsetY[pos] - nItemY;
        return nScrollY;
    }

    /**
     * @AboutUI:获取当前列表的高度
     * @return int 高度
     */
    public int getListHeight() {
        return mHeight;
    }

    /**
     * @AboutUI:没有更多数据时的提示
     */
    public void notifyNoMoreData() {
        // Passes the no-more-data string to the base class, which shows it in the footer after a
        // one-second delay.
        notifyNoMoreData(R.string.load_more_no_more_msg);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * @AboutUI:是否计算过偏移量
     * @return boolean 标记
     */
    public boolean scrollYIsComputed() {
        return scrollIsComputed;
    }



    private DetailPageAdapter mAdapter;

    /**
     * Only a DetailPageAdapter is kept in mAdapter, and the layout and scroll listeners read their
     * counts from it. With any other adapter type, mAdapter stays null.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof DetailPageAdapter) {
            mAdapter = (DetailPageAdapter) adapter;
        }

    }

    /**
     * Hiding the load-more footer also re-enables auto fetch in the base class, and then the empty
     * view shows the comment-empty message.
     */
    public void setCommentEmpty() {
        setHideFooter();
        if (mEmptyView != null) {
            mEmptyView.setCommentEmpty();
        }
    }



    /**
     * @AboutUI:设置布局变化的监听器
     * @param onLayChangeListener 监听器
     */
    public void setOnLayoutChangeListener(DetailPageListView.OnLayoutChangeListener onLayChangeListener) {
        mOnLayoutChangeListener = onLayChangeListener;
    }

    /**
     * @AboutUI:显示等待提示，不显示图标
     */
    public void showWatting() {
        if (mEmptyView != null) {
            mEmptyView.showWatting();
        }
    }

    /**
     * Must be given the view used as the list's header, because both listeners registered here
     * measure against it. The scroll listener set here replaces any set before.
     */
    public void setLayoutListener(final View headview) {
        ViewTreeObserver treeObserver = getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Adapter count recorded at the end of the last pass with a nonzero header height. It
            // starts at -1, so the first pass whose height changes goes on to size the footer.
            private int mLastListCount = -1;

            @Override
            public void onGlobalLayout() {
               
                HEADER_HEIGHT = headview.getHeight();
                computeScrollY();
                int listHeight = getListHeight();
                if (listHeight != mCachedVerticalScrollRange) {
                    if (mAdapter != null) {
                        int currentCount = mAdapter.getCount();
                        // An unchanged item count means only heights changed, so the pass reports
                        // the new height, caches it and leaves the footer alone.
                        if (mLastListCount == currentCount) {
                            if (mOnLayoutChangeListener != null) {
                                mOnLayoutChangeListener.onHeightChange(listHeight);
                            }
                            if (HEADER_HEIGHT > 0) {
                                mCachedVerticalScrollRange = listHeight;
                            }
                            return;
                        }
                        ViewGroup.LayoutParams p = mEmptyView.getView().getLayoutParams();
                        if (p == null) {
                            p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                        }
                        // The empty footer fills the gap between the measured rows and the list's
                        // own height. With a 1200px list and 800px of rows, the gap is 400px, less
                        // 20dp left for the load-more footer, which is then shown. With no
                        // measured rows, the load-more footer is hidden and the empty view takes
                        // the whole gap.
                        int itemsheight = getAllItemsHeight();
                        int listviewheight = getHeight();
                        Log.d("DetailPageListView", "listview height:" + listviewheight + "\n itemsheight :" + itemsheight);
                        // The rows already fill the list, so no padding footer is needed.
                        if (itemsheight >= listviewheight) {
                            removeFooterView(mEmptyView.getView());
                        } else {

                            int restLen = listviewheight - itemsheight;
                            int footer = DensityUtil.dip2px(20f);
                            if (itemsheight <= 0) {
                                setHideFooter();
                                p.height = restLen;
                            } else {
                                p.height = restLen - footer;
                                setShowFooter();
                            }

                            showFooter(p);
                        }
                    }
                }

                if (mOnLayoutChangeListener != null) {
                    // The listener receives this pass's height; it is cached just below.
                    mOnLayoutChangeListener.onHeightChange(listHeight);
                }
                // Caching is skipped while the header still measures 0, so a later pass with the
                // real header height counts as a change. mAdapter must be set here, because its
                // count is read without a check.
                if (HEADER_HEIGHT > 0) {
                    mCachedVerticalScrollRange = listHeight;
                    mLastListCount = mAdapter.getCount();
                }

            }
        });
        // Records whether the last position is on screen, and asks the base class to load more
        // when the scroll state changes there. It also turns the header's top offset into the
        // hide, show and hint callbacks.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            private int mFlag = 0;
            private boolean end;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state change while end is set and the adapter is not empty triggers the
                // request. The base class then decides whether a fetch actually starts.
                if (end && mAdapter.getCount() != 0) {
                    Log.d("DetailPageListView", "滑动到底部了： 开始加载下一页评论");
                    onListViewBottomAndPullUp(0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               
                // mFlag is 2 after the header is hidden and 1 after it is shown, so each callback
                // fires once per crossing. Hiding needs the header at least 300dp above the top,
                // and showing needs it no more than 200dp above. Between the two thresholds
                // neither fires, so the state does not flip back and forth near a single line.
                if (headview.getTop() <= -DensityUtil.dip2px(mContext, 300f)) {
                    if (mFlag != 2) {
                        mFlag = 2;
                        if (mOnLayoutChangeListener != null) {
                            mOnLayoutChangeListener.onHideHeader();
                        }
                    }

                }

                if (headview.getTop() >= -DensityUtil.dip2px(mContext, 200)) {
                    if (mFlag != 1) {
                        mFlag = 1;
                        if (mOnLayoutChangeListener != null) {
                            mOnLayoutChangeListener.onShowHeader();
                        }
                    }
                }
                if (mOnLayoutChangeListener != null) {
                    // Once the header has scrolled past its own width plus 111dp, the hint
                    // callback fires on every scroll event. Before that, the header's current top
                    // is passed to onUserOprationShow on each event.
                    if (headview.getTop() <= -(headview.getWidth() + DensityUtil.dip2px(mContext, 111))) {
                        mOnLayoutChangeListener.onUserOprationHint();
                    } else {
                        mOnLayoutChangeListener.onUserOprationShow(headview.getTop());
                    }
                }

                // end becomes true when the last adapter position is visible, counting headers and
                // footers.
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    end = true;
                } else {
                    end = false;
                }

            }
        });
    }

    /**
     * Forwards to the empty view, which records the type and shows the load-error text.
     */
    public void setLoadDataError(int type, DetailPageEmptyView.RefreshButtonClick refreshButtonClick) {
        if (mEmptyView != null) {
            mEmptyView.setLoadDataError(type, refreshButtonClick);

        }

    }

}
