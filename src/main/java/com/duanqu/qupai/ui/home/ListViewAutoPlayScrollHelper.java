/*
 * Adapts an AbsListView to ShortVideoAutoPlayHelper by reporting the list's visible positions and
 * finding a row's VideoControler through the tag of that row's text_container child.
 */
package com.duanqu.qupai.ui.home;

import android.view.View;
import android.widget.AbsListView;

import com.duanqu.qupai.R;

public class ListViewAutoPlayScrollHelper extends ShortVideoAutoPlayHelper{

        private AbsListView mTargetView;

        public ListViewAutoPlayScrollHelper(AbsListView targetView) {
            mTargetView = targetView;
        }

        @Override
        protected int findLastVisibleItemPosition() {
            return mTargetView.getLastVisiblePosition();
        }

        @Override
        protected int findFirstVisibleItemPosition() {
            return mTargetView.getFirstVisiblePosition();
        }


    @Override
    public View getChildView(int position) {
        // Converts an adapter position to a child index; with first visible 10, position 12 maps
        // to child 2, and a position off screen gives null.
        return mTargetView.getChildAt(position-findFirstVisibleItemPosition());
    }

    /**
     * The text_container subview's tag (set by VideoControler) must be a VideoControler. Returns
     * null if the item or that subview is missing.
     */
    @Override
    protected VideoControler getPlayControllerByItem(View playView) {
        if (playView != null) {
            View videoPlayView = playView.findViewById(R.id.text_container);
            if (videoPlayView != null) {
                return (VideoControler) videoPlayView.getTag();
        }
    }
        return null;
}

}
