/*
 * Extends a load-more list with a pull-down refresh header whose top margin follows the finger.
 * Each touch first feeds a GestureDetector. Its onScroll moves the margin of the header's parent,
 * picks a refresh frame from that margin, and reports an image-scale factor once the margin passes
 * scaleCriticalY. On ACTION_UP, onTouchEvent animates the margin back: to initY and then into a
 * refresh when it was positive, or else to the hidden position -refreshViewHeight.
 * refreshComplelte hides the header again and notifies the listener, and touches are swallowed
 * while a refresh runs. Separately, scroll changes and the first draw compare a ClipView's screen
 * position with this view's to tell a ScrollStateChangeListener whether the top has been reached.
 */
package com.duanqu.qupai.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.FontUtil;

/**
 * 可下拉刷新和上滑放大的ProfileView
 */
public class ProfileRecyclerView extends LoadMoreRecyclerView implements GestureDetector.OnGestureListener {

    private static final String TAG = ProfileRecyclerView.class.getSimpleName();
    private int topHeight; // 父view距离屏幕顶端的高度
    private ClipView clipView; // 父view的子View，测量相对于父view的位置位置
    private static final int ACTION_LEAVE = 0; // 偏离的操作类型
    private static final int ACTION_ARRIVATE = 1; // 到达的操作类型
    /**
     * Target margin for the release animation when the header was pulled past its rest position;
     * nothing in this class assigns it, so it stays 0.
     */
    private int initY = 0;
    private int scaleCriticalY = DensityUtil.dip2px(30f); // 放大图片临界值
    private boolean hasInit = false; // 是否初始化
    /**
     * Starting at -1 lets the first onScrollChanged report either state, since it matches neither
     * ACTION_LEAVE nor ACTION_ARRIVATE.
     */
    private int lastAction = -1; // 最后的操作类型

    private ImageScaleListener mImageScaleListener;
    private ScrollStateChangeListener mStateChangeListener;

    private GestureDetector mGestureDetector; // 手势探测器
    private View mHeaderView; // 头部View
    private View mHeaderParent; // 头部的Parent
    private RecyclerView.LayoutParams mHeaderLayoutParams; // 头部绘局
    private ImageView ivRefresh; // 刷新的ImageView
    private int screenHeight; // 屏幕高度
    private View refreshView; // 刷新的View
    /**
     * Measured height of the item wrapping refreshView minus one, set on attach; a top margin of
     * its negative keeps the refresh view above the list.
     */
    private int refreshViewHeight; // 刷新，头部的高度
    private boolean isRefreshing = false; // 是否正在刷新
    private PullDownToRefreshListener mRefreshListener;

    public ProfileRecyclerView(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the gesture detector, reads the screen height and installs the
     * attach listener; dispatchTouchEvent skips the detector when it is null.
     */
    public ProfileRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, this);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        screenHeight = size.y;
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (view instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) view;
                    // When the attached item wraps refreshView as its first child, it is hidden by
                    // a negative top margin equal to its measured height less one; this is skipped
                    // while isManual is set, so a margin changed by dragging is not reset on
                    // re-attach.
                    if (vg.getChildAt(0) == refreshView) {
                        ViewGroup.MarginLayoutParams margin = (MarginLayoutParams) view.getLayoutParams();
                        if (!isManual) {
                            refreshViewHeight = vg.getChildAt(0).getMeasuredHeight() - 1;
                            margin.topMargin = -refreshViewHeight;
                        }
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    public ProfileRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a refresh runs, every touch is consumed here, so neither the detector nor the list
        // sees any scroll or pull.
        if(isRefreshing) {
            return true;
        }
        // The detector sees each event first, so its onScroll moves the header before RecyclerView
        // handles the same event; its return value is not used.
        if(mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        // Without a layout manager the event is reported as unhandled.
        if(getLayoutManager() != null) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    /**
     * Called when a release animation ends. It swaps the image for an animated drawable, starts
     * it, then asks the listener to load, and does nothing while already refreshing. ivRefresh
     * comes from setAdapter, which must have run with a header/footer adapter first.
     */
    public void setRefreshing() {
        if(!isRefreshing) {
            this.isRefreshing = true;
            AnimationDrawable ad = (AnimationDrawable) getDrawable(R.drawable.ic_animal_3);
            ivRefresh.setImageDrawable(ad);
            ad.start();
            if(mRefreshListener != null) {
                mRefreshListener.onPullDownToRefresh();
            }
        }
    }

    /**
     * 停止刷新
     */
    public void refreshComplelte() {
        // Ignored unless a refresh is in progress; isRefreshing is cleared only when the hide
        // animation ends, so touches stay blocked for its 200 ms.
        if(isRefreshing) {
            refreshCompleteAnimation();
        }
    }

    /**
     * 停止刷新动画
     */
    private void refreshCompleteAnimation() {
        // Eases the header margin from wherever it is to -refreshViewHeight, the hidden position.
        ValueAnimator refreshAnim = ValueAnimator.ofFloat(mHeaderLayoutParams.topMargin, -refreshViewHeight);
        refreshAnim.setInterpolator(new DecelerateInterpolator(.2f));
        refreshAnim.setDuration(200);
        refreshAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float topMargin = (float) animation.getAnimatedValue();
                if(mHeaderLayoutParams != null) {
                    mHeaderLayoutParams.topMargin = (int) topMargin;
                    // A changed margin on the layout params takes effect only after the header
                    // parent is laid out again.
                    mHeaderParent.requestLayout();
                }
            }
        });
        refreshAnim.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shows the first static frame and reopens touch handling before telling the
                // listener the refresh is done.
                ivRefresh.setImageDrawable(getDrawable(R.drawable.ic_refresh_0));
                isRefreshing = false;
                if(mRefreshListener != null) {
                    mRefreshListener.onRefreshCompleted();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        refreshAnim.start();
    }

    /**
     * Set once the user drags the header and cleared by onResume; while set, the attach listener
     * leaves the margin alone.
     */
    private boolean isManual = false;
    /**
     * Holds the last hide animation started on a release made while the header was only partly
     * shown.
     */
    ValueAnimator scaleBackAnimator = null;
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = MotionEventCompat.getActionMasked(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int[] t = new int[2];
                if (clipView != null) {
                    // This view's screen top is cached in topHeight once, while it is still 0.
                    if (topHeight == 0) {
                        // 如果相对于屏幕的高度为0，则为其赋值
                        getLocationOnScreen(t);
                        topHeight = t[1];
                    }
                    clipView.getLocationOnScreen(t); // 获得滑动的相对于父的坐标
                }

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // The header parent and its params are looked up lazily; if the header is not
                // attached yet, the release goes straight to RecyclerView.
                if(mHeaderLayoutParams == null) {
                    mHeaderParent = (FrameLayout) mHeaderView.getParent();
                    if(mHeaderParent == null) {
                        return super.onTouchEvent(e);
                    }
                    mHeaderLayoutParams = (RecyclerView.LayoutParams) mHeaderParent.getLayoutParams();
                }
                // Released past the rest position (margin > 0), the margin eases back to initY
                // over 300 ms, keeps scaling the image on the way, then starts the refresh.
                // Example: released at margin 200 with scaleCriticalY at 90 px, the image keeps
                // scaling until the margin drops to 90.
                if(mHeaderLayoutParams.topMargin > 0) {
                    ValueAnimator backValueAnimator = ValueAnimator.ofFloat(mHeaderLayoutParams.topMargin, initY);
                    backValueAnimator.setInterpolator(new DecelerateInterpolator(.2f));
                    backValueAnimator.setDuration(300);
                    backValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float topMargin = (float) animation.getAnimatedValue();
                            if(mHeaderLayoutParams != null) {
                                mHeaderLayoutParams.topMargin = (int) topMargin;

                                mHeaderParent.requestLayout();

                                if(mHeaderLayoutParams.topMargin > scaleCriticalY
                                        && mHeaderLayoutParams.topMargin < screenHeight) {
                                    int scale = mHeaderLayoutParams.topMargin - scaleCriticalY;
                                    scaleImageView(scale);
                                }
                            }
                        }
                    });
                    backValueAnimator.addListener(new ValueAnimator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setRefreshing();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    backValueAnimator.start();
                } else if(mHeaderLayoutParams.topMargin > -refreshViewHeight) {
                    scaleBackAnimator = ValueAnimator.ofFloat(mHeaderLayoutParams.topMargin, -refreshViewHeight);
                    scaleBackAnimator.setInterpolator(new DecelerateInterpolator(.2f));
                    scaleBackAnimator.setDuration(200);
                    scaleBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float topMargin = (float) animation.getAnimatedValue();
                            if(mHeaderLayoutParams != null) {
                                mHeaderLayoutParams.topMargin = (int) topMargin;
                                mHeaderParent.requestLayout();
                            }
                        }
                    });
                    scaleBackAnimator.start();
                }
                break;
        }

        // Each case still hands the event to RecyclerView, so list scrolling and flinging go on as
        // usual.
        return super.onTouchEvent(e);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        int[] location = new int[2];
        int relY = 0;
        if (clipView != null) {
            if (topHeight == 0) {
                getLocationOnScreen(location);
                topHeight = location[1];
            }
            clipView.getLocationOnScreen(location); // 获得滑动的相对于父的坐标
            relY = location[1] - topHeight; // 相对父类滑动的距离
        }
        if (mStateChangeListener != null) {
            // lastAction makes each change reported once. Example with getRightClipY() at 100:
            // relY -50 reports false, a later -150 reports true, and a further -200 reports
            // nothing until relY rises above -100 again.
            if (relY > -clipView.getRightClipY() && lastAction != ACTION_LEAVE) {
                mStateChangeListener.gotoTop(false);
                lastAction = ACTION_LEAVE;
            } else if (lastAction != ACTION_ARRIVATE){
                if (relY <= -clipView.getRightClipY()) {
                    mStateChangeListener.gotoTop(true);
                    lastAction = ACTION_ARRIVATE;
                }
            }
        }
        // Raw scroll offsets are forwarded on every change, whatever the top state.
        if(mStateChangeListener != null) {
            mStateChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The top-state check runs on the first draw after construction or onResume, once screen
     * positions are known.
     */
    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (!hasInit) {
            init();
            hasInit = true;
        }
    }

    public void setClipView(ClipView clipView) {
        this.clipView = clipView;
    }

    /**
     * distanceY is the detector's delta since the last scroll event, positive when the finger
     * moves up; the event is left unconsumed so the list scrolls too.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollScale(distanceY);
        return false;
    }

    /**
     * 滚动时图片跟随缩放
     * @param distanceY
     */
    private void scrollScale(float distanceY) {
        // The header parent and its params are read again on each scroll; nothing happens while
        // the header is detached.
        mHeaderParent = (FrameLayout) mHeaderView.getParent();  // 获得头部的Parent
        if(mHeaderParent != null) {
            mHeaderLayoutParams = (RecyclerView.LayoutParams) mHeaderParent.getLayoutParams();
            // 获得滑动后，头部的top Margin
            float finalDistance = distanceY * (1 - mHeaderLayoutParams.topMargin / (float) screenHeight);
            float normalizeInput = 1f - (screenHeight - mHeaderLayoutParams.topMargin) * 1f / (float) screenHeight;
            float x = (float) Math.pow(1f - normalizeInput, .4);
            Log.d(TAG, "====== input = " + normalizeInput + ", factor = " + x + "=========");
            // A downward pull (finalDistance < 0) grows the margin only when the list is already
            // at its top. Pushing up shrinks it while the header is still partly shown.
            if(!canScrollVertically(-1) && finalDistance < 0) {
                mHeaderLayoutParams.topMargin += -finalDistance * x;
                isManual = true;
            } else if(finalDistance > 0 && mHeaderLayoutParams.topMargin > -refreshViewHeight) {
                mHeaderLayoutParams.topMargin += (-finalDistance) * x;
                isManual = true;
            }
            // Clamps the margin so it never goes below the fully hidden position.
            if(mHeaderLayoutParams.topMargin < -refreshViewHeight) {
                mHeaderLayoutParams.topMargin = -refreshViewHeight;
                isManual = true;
            }
            // Between scaleCriticalY and screen height, the overshoot drives the image scale.
            if(mHeaderLayoutParams.topMargin > scaleCriticalY && mHeaderLayoutParams.topMargin < screenHeight) {
                int scale = mHeaderLayoutParams.topMargin - scaleCriticalY;
                scaleImageView(scale);
            }
            // 根据Top Margin设置刷新的ImageView的ImageResource
            if(mHeaderLayoutParams.topMargin >= 0) {
                ivRefresh.setImageDrawable(getDrawable(R.drawable.ic_refresh_43));
            } else {
                int itemOrderNum = (int) (refreshDrawables.length * (1 - Math.abs(mHeaderLayoutParams.topMargin) / (float) refreshViewHeight));
                if(itemOrderNum >= refreshDrawables.length) {
                    itemOrderNum = refreshDrawables.length - 1;
                } else if(itemOrderNum < 0) {
                    itemOrderNum = 0;
                }
                int refreshDrawableId = refreshDrawables[itemOrderNum];
                ivRefresh.setImageDrawable(getDrawable(refreshDrawableId));
            }
        }
    }

    /**
     * Uses the themed overload above API level 21 and the single-argument one otherwise.
     */
    private Drawable getDrawable(int resId) {
        if(Build.VERSION.SDK_INT > 21) {
            return getResources().getDrawable(resId, getContext().getTheme());
        } else {
            return getResources().getDrawable(resId);
        }
    }

    /**
     * Forty-four frames, chosen by how much of the refresh view a drag exposes.
     */
    private int[] refreshDrawables = new int[] {
            R.drawable.ic_refresh_0, R.drawable.ic_refresh_1, R.drawable.ic_refresh_2, R.drawable.ic_refresh_3, R.drawable.ic_refresh_4, R.drawable.ic_refresh_5,
            R.drawable.ic_refresh_6, R.drawable.ic_refresh_7, R.drawable.ic_refresh_8, R.drawable.ic_refresh_9, R.drawable.ic_refresh_10, R.drawable.ic_refresh_11,
            R.drawable.ic_refresh_12, R.drawable.ic_refresh_13, R.drawable.ic_refresh_14, R.drawable.ic_refresh_15, R.drawable.ic_refresh_16, R.drawable.ic_refresh_17,
            R.drawable.ic_refresh_18, R.drawable.ic_refresh_19, R.drawable.ic_refresh_20, R.drawable.ic_refresh_21, R.drawable.ic_refresh_22, R.drawable.ic_refresh_23,
            R.drawable.ic_refresh_24, R.drawable.ic_refresh_25, R.drawable.ic_refresh_26, R.drawable.ic_refresh_27, R.drawable.ic_refresh_28, R.drawable.ic_refresh_29,
            R.drawable.ic_refresh_30, R.drawable.ic_refresh_31, R.drawable.ic_refresh_32, R.drawable.ic_refresh_33, R.drawable.ic_refresh_34, R.drawable.ic_refresh_35,
            R.drawable.ic_refresh_36, R.drawable.ic_refresh_37, R.drawable.ic_refresh_38, R.drawable.ic_refresh_39, R.drawable.ic_refresh_40, R.drawable.ic_refresh_41,
            R.drawable.ic_refresh_42, R.drawable.ic_refresh_43
    };

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if(adapter instanceof RecyclerViewHeaderFooterAdapter) {
            RecyclerViewHeaderFooterAdapter hfAdapter = (RecyclerViewHeaderFooterAdapter) adapter;
            if(refreshView == null) {
                refreshView = FontUtil.applyFontByInflate(getContext(), R.layout.list_refresh_footer, null ,false);
                ivRefresh = (ImageView) refreshView.findViewById(R.id.ivRefresh);
            }
            hfAdapter.addHeader(0, refreshView); // 添加refresh头部，用于下拉刷新的View
            mHeaderView = hfAdapter.getHeader(0);
        }
    }

    /**
     * 图片跟随滑动变更缩放大小
     * @param scale
     */
    private void scaleImageView(int scale) {
        // Maps the overshoot onto the span from scaleCriticalY to screen height. Example:
        // screenHeight 2000, scaleCriticalY 90 and scale 955 give 955 / 1910 = 0.5.
        float factor = scale * 1.0f / (screenHeight - scaleCriticalY);
        Log.d(TAG, "========== dy = " + scale + ", factor = " + factor + "============");
        if(mImageScaleListener != null) {
            mImageScaleListener.onImageScale(factor);
        }
    }

    /**
     * Makes the next draw redo the top-state check and lets the attach listener hide the refresh
     * view again.
     */
    public void onResume() {
        hasInit = false;
        isManual = false;
    }

    /**
     * Unlike onScrollChanged, reports the current state without checking lastAction, then sets
     * lastAction to match so later scroll changes compare against it.
     */
    public void init() {
        int[] location = new int[2];
        int relY = 0;
        if(clipView != null) {
            if(topHeight == 0) {
                getLocationOnScreen(location);
                topHeight = location[1];
            }
            clipView.getLocationOnScreen(location);
            relY = location[1] - topHeight;
        }
        if(mStateChangeListener != null) {
            if(relY > -clipView.getRightClipY()) {
                mStateChangeListener.gotoTop(false);
                lastAction = ACTION_LEAVE;
            } else if (relY <= -clipView.getRightClipY()) {
                mStateChangeListener.gotoTop(true);
                lastAction = ACTION_ARRIVATE;
            }
        }
    }

    /**
     * Receives the factor from scaleImageView, which lies between 0 and 1 because it is only
     * called while the margin is inside the scaling range.
     */
    public static interface ImageScaleListener {
        void onImageScale(float distanceY);
    }

    public static interface ScrollStateChangeListener {
        void initScroll();

        void gotoTop(boolean gotoTop);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * onPullDownToRefresh fires when a refresh starts; onRefreshCompleted fires after the hide
     * animation started by refreshComplelte ends.
     */
    public static interface PullDownToRefreshListener {
        void onPullDownToRefresh();

        void onRefreshCompleted();
    }

    public void setOnImageScaleListener(ImageScaleListener listener) {
        this.mImageScaleListener = listener;
    }

    public void setOnScrollStateChangeListener(ScrollStateChangeListener stateChangeListener) {
        this.mStateChangeListener = stateChangeListener;
    }

    public void setRefreshListener(PullDownToRefreshListener refreshListener) {
        this.mRefreshListener = refreshListener;
    }

}
