/*
 * Declares the stop hook shared by the presenters that extend it.
 */
package com.duanqu.qupai.presenter;

public interface BasePresenter {
    void onStop();
}
