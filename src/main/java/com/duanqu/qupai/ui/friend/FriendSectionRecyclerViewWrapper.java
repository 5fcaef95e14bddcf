package com.duanqu.qupai.ui.friend;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duanqu.qupai.ui.adapter.FriendListRecyclerIntermediary;
import com.duanqu.qupai.widget.GestureRecyclerView;
import com.duanqu.qupai.widget.SectionView;

/**
 * Ties the letter bar to the friend grid: the bar shows once the friend rows reach the top of the
 * list, and picking a letter scrolls the grid to that section's first friend. The grid's adapter
 * puts its header views (negative view types) before the intermediary's rows.
 */
public class FriendSectionRecyclerViewWrapper {

    private final FriendListRecyclerIntermediary mIntermediary;
    private final GestureRecyclerView mRecyclerView;
    private final SectionView mSectionView;

    public FriendSectionRecyclerViewWrapper(FriendListRecyclerIntermediary intermediary,
            GestureRecyclerView recyclerView, SectionView sectionView) {
        mIntermediary = intermediary;
        mRecyclerView = recyclerView;
        mSectionView = sectionView;
    }

    public void bind() {
        mSectionView.setOnSectionChangeListener(new SectionView.OnSectionChangeListener() {
            @Override
            public void onSectionChange(int oldSectionIndex, int currSectionIndex) {
                int position = mIntermediary.getPositionForSection(currSectionIndex);
                if (position >= 0) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                            .scrollToPositionWithOffset(getHeaderCount() + position, 0);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                boolean inFriends = first >= 0 && first >= getHeaderCount()
                        && mIntermediary.getSections() != null;
                if (inFriends) {
                    mSectionView.setVisibility(View.VISIBLE);
                } else if (mSectionView.getVisibility() == View.VISIBLE) {
                    mSectionView.reset();
                    mSectionView.setVisibility(View.GONE);
                }
            }
        });
    }

    private int getHeaderCount() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        int count = 0;
        while (adapter != null && count < adapter.getItemCount() && adapter.getItemViewType(count) < 0) {
            count++;
        }
        return count;
    }
}
