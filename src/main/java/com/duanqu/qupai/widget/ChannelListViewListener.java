/*
 * Reports list-end pulls to a ScrollOverListView. onScroll records whether the last item is
 * visible and otherwise passes on the first visible index. The next scroll-state change while at
 * the end calls onListViewBottomAndPullUp(0).
 */
package com.duanqu.qupai.widget;

import android.widget.AbsListView;

public class ChannelListViewListener implements AbsListView.OnScrollListener {
	boolean end;

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			end = true;
		} else {
			if (view instanceof ScrollOverListView) {
				((ScrollOverListView) view).setFirstItemIndex(firstVisibleItem);
			}
			end = false;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (end) {
			((ScrollOverListView) view).onListViewBottomAndPullUp(0);
		}
	}
}
