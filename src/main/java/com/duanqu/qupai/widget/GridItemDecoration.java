/*
 * Adds spacing around grid cells: a top gap for the first row, a line gap for the rows after it,
 * and a horizontal gap placed on the left or right depending on the item's column. Nothing is
 * drawn.
 */
package com.duanqu.qupai.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 行间距
     */
    private int mLineSpace;

    /**
     * 首行距离顶部padding值
     */
    private int mGridTopPadding;

    /**
     * 封面区域索引值
     */
    private int firstLineEndItemIndex;
    /**
     * Positions below this index get zero offsets; from here through firstLineEndItemIndex counts
     * as the first row.
     */
    private int firstLineStartItemIndex;

    // 水平距离
    private int horizontalSpace;

    // 上下距离
    private int mVerticalSpace;

    //每行个数
    private int mSpaceCount;

    public GridItemDecoration(int lineSpace, int gridTopPadding, int firstLineStartItemIndex,
                              int firstLineEndItemIndex, int horizontalSpace,int verticalSpace,int spaceCount) {
        mLineSpace = lineSpace;
        mGridTopPadding = gridTopPadding;
        this.firstLineEndItemIndex = firstLineEndItemIndex;
        this.firstLineStartItemIndex = firstLineStartItemIndex;
        this.horizontalSpace = horizontalSpace;
        this.mVerticalSpace = verticalSpace;
        this.mSpaceCount = spaceCount;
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
        if (position <= firstLineEndItemIndex && position >= firstLineStartItemIndex) {
            outRect.top = mGridTopPadding;
        } else if (position > firstLineEndItemIndex) {
            //第二行距离第一行差值
            outRect.top = mLineSpace;
        }
        //水平方向间距
        if (position >= firstLineStartItemIndex) {
            // The column test uses the raw position, not one counted from firstLineStartItemIndex.
            // With spaceCount 2, positions 1, 3 and 5 get a left gap and positions 2 and 4 a right
            // gap. spaceCount must be non-zero, or this throws ArithmeticException.
            if (position % mSpaceCount == 1){
                outRect.left = horizontalSpace;
            }
            else{
                outRect.right = horizontalSpace;
            }
        }
    }
}
