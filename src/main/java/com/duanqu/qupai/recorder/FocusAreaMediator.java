package com.duanqu.qupai.recorder;

import android.view.View;

/**
 * Shows the focus frame where the user touched while the camera focuses; it turns activated when
 * the focus succeeded and hides a moment later.
 */
public class FocusAreaMediator {

    private static final long HIDE_DELAY_MS = 800;

    private final View _View;

    private final Runnable _Hide = new Runnable() {
        @Override
        public void run() {
            _View.setVisibility(View.INVISIBLE);
        }
    };

    public FocusAreaMediator(View view) {
        _View = view;
        _View.setVisibility(View.INVISIBLE);
    }

    /**
     * @param x,y the touch point in the parent of the frame
     */
    public void onAutoFocusStart(float x, float y) {
        _View.removeCallbacks(_Hide);
        _View.setTranslationX(x - _View.getLeft() - _View.getWidth() / 2f);
        _View.setTranslationY(y - _View.getTop() - _View.getHeight() / 2f);
        _View.setActivated(false);
        _View.setVisibility(View.VISIBLE);
    }

    public void onAutoFocus(boolean success) {
        _View.setActivated(success);
        _View.removeCallbacks(_Hide);
        _View.postDelayed(_Hide, HIDE_DELAY_MS);
    }

    public void cancel() {
        _View.removeCallbacks(_Hide);
        _Hide.run();
    }
}
