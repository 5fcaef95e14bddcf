/*
 * A GridLayoutManager subclass whose three constructors and two overrides hand everything straight
 * to the superclass, so it lays out exactly as GridLayoutManager does.
 */
package com.duanqu.qupai.ui.friend;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

/**
 * 好友列表的定制Layout Manager
 *
 */
public class FriendGridLayoutManager extends GridLayoutManager {

	/**
	 * Constructor used when the manager is created from XML attributes and styles.
	 */
	public FriendGridLayoutManager(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public FriendGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public FriendGridLayoutManager(Context context, int spanCount,
			int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	@Override
    public boolean getStackFromEnd() {
        return super.getStackFromEnd();
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        super.scrollToPositionWithOffset(position, offset);
    }

}
