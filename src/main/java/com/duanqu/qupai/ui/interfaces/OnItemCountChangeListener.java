/*
 * Callback that reports a new item count to a listener.
 */
package com.duanqu.qupai.ui.interfaces;

public interface OnItemCountChangeListener {
    void onItemCountChange(int count);
}
