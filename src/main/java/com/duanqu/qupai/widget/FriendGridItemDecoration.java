/*
 * Sets per-item spacing for a three-column grid, which RecyclerView applies around each child. It
 * gives a top gap for the first row and a different one for later rows, a bottom gap after the
 * last item, and a right gap that widens on every third column; nothing is drawn.
 */
package com.duanqu.qupai.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duanqu.qupai.ui.utils.DensityUtil;

public class FriendGridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 行间距
     */
    private int mLineSpace = DensityUtil.dip2px(10);

    /**
     * 首行距离顶部padding值
     */
    private int mGridTopPadding = DensityUtil.dip2px(10);


    /**
     * 封面区域索引值
     */
    private int firstLineEndItemIndex;
    /**
     * Positions below this index get no top or right offset; the first row runs from here through
     * firstLineEndItemIndex.
     */
    private int firstLineStartItemIndex;

    // 水平距离
    private int horizontalSpace = DensityUtil.dip2px(10);

    public FriendGridItemDecoration(int lineSpace, int gridTopPadding, int firstLineStartItemIndex,
                                    int firstLineEndItemIndex, int horizontalSpace) {
        mLineSpace = lineSpace;
        mGridTopPadding = gridTopPadding;
        this.firstLineEndItemIndex = firstLineEndItemIndex;
        this.firstLineStartItemIndex = firstLineStartItemIndex;
        this.horizontalSpace = horizontalSpace;
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);


    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        final int position = parent.getChildAdapterPosition(view);

        //第一行距离父容器top高度
        if (position <= firstLineEndItemIndex && parent.getChildAdapterPosition(view) >= firstLineStartItemIndex) {
            outRect.top = mGridTopPadding;
        } else if (position > firstLineEndItemIndex) {
            //第二行距离第一行差值
            outRect.top = mLineSpace;
        }
        //最后一行距离父容器底部高度
        if (position == state.getItemCount() - 1) {
            // The last item reuses the top padding value as its bottom gap.
            outRect.bottom = mGridTopPadding;
        }
        //水平方向间距
        if (position >= firstLineStartItemIndex) {
            // The column is (position - start + 1) % 3. With start 1, positions 1 and 2 get
            // horizontalSpace and position 3 gets 22dp, then the cycle repeats.
            if ((position - firstLineStartItemIndex + 1) % 3 == 1 || (position - firstLineStartItemIndex + 1) % 3 == 2)
                outRect.right = horizontalSpace;
            else outRect.right = DensityUtil.dip2px(22);

        }
    }
}
