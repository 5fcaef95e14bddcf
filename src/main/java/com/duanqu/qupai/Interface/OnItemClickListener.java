/*
 * Callback for a click on a list item at a given position.
 */
package com.duanqu.qupai.Interface;

import android.view.View;

/**
 * Item 点击监听器
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
