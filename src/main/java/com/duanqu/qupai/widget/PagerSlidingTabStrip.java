package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * A row of tabs, one per page of a ViewPager (the adapter's page titles), with a line under the
 * current page that follows the pager's scrolling. Tapping a tab shows its page; a tab can carry
 * an unread dot. Its property listener sets the dots from the unread counts of the home tabs.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface TabClickListener {
        void onTabClickListener(int position);

        void onTabDoubleClickListener(int position);
    }

    private final LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private TabClickListener mTabClickListener;

    private int mTabCount;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    private boolean mShouldExpand;
    private boolean mTextAllCaps = true;
    private float mTabTextSize;
    private int mTabTextColor = Color.DKGRAY;
    private int mIndicatorHeight;
    private int mTabMinWidth;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SparseBooleanArray mUnreadTabs = new SparseBooleanArray();

    private int mLastClickPosition = -1;
    private long mLastClickTime;

    /**
     * Home tabs and the unread counts that light their dot.
     */
    private static final Map<String, Integer> HOME_TAB_OF_PROPERTY = new HashMap<String, Integer>();

    static {
        HOME_TAB_OF_PROPERTY.put("timeline", 0);
        HOME_TAB_OF_PROPERTY.put("friend", 1);
        HOME_TAB_OF_PROPERTY.put("addsinafriends", 1);
        HOME_TAB_OF_PROPERTY.put("addtencentfriends", 1);
        HOME_TAB_OF_PROPERTY.put("funnynew", 1);
        HOME_TAB_OF_PROPERTY.put("topicnew", 1);
        HOME_TAB_OF_PROPERTY.put("fans", 1);
        HOME_TAB_OF_PROPERTY.put("comment", 2);
    }

    private final PropertyChangeListener mPropertyChangeListener = new UnreadPropertyListener(HOME_TAB_OF_PROPERTY);

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);

        float density = getResources().getDisplayMetrics().density;
        mIndicatorHeight = (int) (3 * density);
        mTabTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics());
        mIndicatorPaint.setColor(0xFFFF6600);
        mDotPaint.setColor(Color.RED);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setTabClickListener(TabClickListener listener) {
        mTabClickListener = listener;
    }

    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(position);
            }
        });
        mTabsContainer.addView(tab, position, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The listener hears the tap before the page changes, so it can tell a tap on the current tab.
     */
    private void onTabClick(int position) {
        long now = System.currentTimeMillis();
        boolean doubleClick = position == mLastClickPosition
                && now - mLastClickTime < ViewConfiguration.getDoubleTapTimeout();
        mLastClickPosition = doubleClick ? -1 : position;
        mLastClickTime = now;
        if (mTabClickListener != null) {
            if (doubleClick) {
                mTabClickListener.onTabDoubleClickListener(position);
            } else {
                mTabClickListener.onTabClickListener(position);
            }
        }
        if (mPager != null) {
            mPager.setCurrentItem(position);
        }
    }

    protected void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            tab.setTextColor(mTabTextColor);
            tab.setAllCaps(mTextAllCaps);
            tab.setSelected(i == mCurrentPosition);
            tab.setMinWidth(mTabMinWidth);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tab.getLayoutParams();
            lp.width = mShouldExpand ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
            lp.weight = mShouldExpand ? 1.0f : 0;
            tab.setLayoutParams(lp);
        }
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setAllCaps(boolean textAllCaps) {
        mTextAllCaps = textAllCaps;
        updateTabStyles();
    }

    /**
     * Text size in pixels.
     */
    public void setTextSize(float textSizePx) {
        mTabTextSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        mTabTextColor = textColor;
        updateTabStyles();
    }

    protected void setTabMinWidth(int width) {
        mTabMinWidth = width;
        updateTabStyles();
    }

    protected void setTabUnread(int position, boolean unread) {
        mUnreadTabs.put(position, unread);
        invalidate();
    }

    public boolean isTabUnread(int position) {
        return mUnreadTabs.get(position);
    }

    public PropertyChangeListener getPropertyChangeListener() {
        return mPropertyChangeListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTabCount == 0 || mTabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        View currentTab = mTabsContainer.getChildAt(Math.min(mCurrentPosition, mTabsContainer.getChildCount() - 1));
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - mIndicatorHeight, lineRight, height, mIndicatorPaint);

        float radius = 4 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            if (mUnreadTabs.get(i)) {
                View tab = mTabsContainer.getChildAt(i);
                canvas.drawCircle(tab.getRight() - 3 * radius, tab.getTop() + 3 * radius, radius, mDotPaint);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= getWidth() / 3;
        }
        scrollTo(newScrollX, 0);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            if (position < mTabsContainer.getChildCount()) {
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            mCurrentPositionOffset = 0f;
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }

    /**
     * Lights a tab's dot while any of its counts (property names) is above zero.
     */
    protected class UnreadPropertyListener implements PropertyChangeListener {

        private final Map<String, Integer> mTabOfProperty;
        private final Map<String, Boolean> mPositive = new HashMap<String, Boolean>();

        public UnreadPropertyListener(Map<String, Integer> tabOfProperty) {
            mTabOfProperty = tabOfProperty;
        }

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            Integer tab = mTabOfProperty.get(event.getPropertyName());
            if (tab == null) {
                return;
            }
            Object value = event.getNewValue();
            boolean positive = value instanceof Number ? ((Number) value).longValue() > 0
                    : value != null && value.toString().length() > 0;
            mPositive.put(event.getPropertyName(), positive);
            boolean unread = false;
            for (Map.Entry<String, Boolean> entry : mPositive.entrySet()) {
                if (entry.getValue() && tab.equals(mTabOfProperty.get(entry.getKey()))) {
                    unread = true;
                }
            }
            setTabUnread(tab, unread);
        }
    }
}
