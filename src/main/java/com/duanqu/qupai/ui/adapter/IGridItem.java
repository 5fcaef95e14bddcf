/*
 * Lets a grid item report its column span, with or without a column count.
 */
package com.duanqu.qupai.ui.adapter;

public interface IGridItem {

    public int getGridSpan();
    
    public int getGridSpan(int spanColumns);    
}
