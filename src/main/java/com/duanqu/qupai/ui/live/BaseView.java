/*
 * Lets a view show a toast from a string resource id or from plain text; BaseActivity implements
 * it.
 */
package com.duanqu.qupai.ui.live;

public interface BaseView {
    void showToastInfo(int info);

    void showToastInfo(String info);
}
