/*
 * Plays the opening curtain once: two views slide away using animations loaded from resources,
 * then both are hidden. The _Started flag makes only the first onResume per instance start the
 * animation.
 */
package com.duanqu.qupai.recorder;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 录制页面刚开始的窗帘动画
 */
public class CurtainMediator {

    private final View _CurtainUpView;
    private final View _CurtainDownView;
    private final Animation translate_up;
    private final Animation translate_down;

    /**
     * Set on the first onResume and never cleared, so returning to the page does not replay the
     * curtain.
     */
    private boolean _Started;


    private final Animation.AnimationListener _Listener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            _CurtainUpView.setVisibility(View.GONE);
            _CurtainDownView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    public CurtainMediator(View root) {
		_CurtainUpView = root.findViewById(R.id.camera_curtain_up);

		_CurtainDownView = root.findViewById(R.id.camera_curtain_down);

        Context c = root.getContext();

        translate_up = AnimationUtils.loadAnimation(c, R.anim.translate_qupai_up);
		translate_down = AnimationUtils.loadAnimation(c, R.anim.translate_qupai_down);

        // Fill-after keeps each view at its end position instead of snapping back before it is
        // hidden.
        translate_up.setFillEnabled(true);
        translate_up.setFillAfter(true);
        translate_down.setFillEnabled(true);
        translate_down.setFillAfter(true);

        // Only the up animation has the listener; when it ends, both views are hidden whatever
        // state the down animation is in.
        translate_up.setAnimationListener(_Listener);
    }

    public void onResume() {

        // Later resumes return here without animating.
        if (_Started) return;
        _Started = true;

        _CurtainUpView.startAnimation(translate_up);
		_CurtainDownView.startAnimation(translate_down);
    }

    public void onPause() {

    }
}
