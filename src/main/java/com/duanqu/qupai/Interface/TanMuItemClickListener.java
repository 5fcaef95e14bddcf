/*
 * Callback for a click on an item view at its position.
 */
package com.duanqu.qupai.Interface;

import android.view.View;

public interface TanMuItemClickListener {

    void onItemClick(View view, int position);
}
