/*
 * A callback that CheckableImageView invokes with itself and its new checked value.
 */
package com.duanqu.qupai.view;

import android.widget.Checkable;

public interface OnCheckedChangeListener {

    void onCheckedChanged(Checkable view, boolean isChecked);
}
