/*
 * Balloon overlay that hides its content view 4 seconds after it starts. Stopping it removes the
 * pending hide, so the runnable cannot fire after onStop.
 */
package com.duanqu.qupai.recorder;

import android.os.Handler;
import android.view.View;

import com.duanqu.qupai.widget.overlay.BalloonOverlay;
import com.duanqu.qupai.widget.overlay.OverlayManager;

public class BeautySkinOverlay extends BalloonOverlay {

    private Runnable mRun = new Runnable() {
        @Override
        public void run() {

            getContentView().setVisibility(View.GONE);
        }
    };

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * overlay, and mRun runs on that thread.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onStart(OverlayManager manager) {
        super.onStart(manager);

        mHandler.postDelayed(mRun, 4000);
    }

    @Override
    public void onStop(OverlayManager manager) {
        super.onStop(manager);

        mHandler.removeCallbacks(mRun);
    }
}
