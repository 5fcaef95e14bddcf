package com.duanqu.qupai.presenter;

/**
 * Does not extend BasePresenter; it declares its own onStart and onStop pair.
 */
public interface DebugInfoPresenter {
    /* set real time update thread start. */
    void onStart();

    /* set real time update thread stop. */
    void onStop();
}
