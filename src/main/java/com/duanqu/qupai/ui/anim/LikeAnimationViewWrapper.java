/*
 * Launches one floating like icon: builds a random upward curve inside the given area, configures
 * a LikeAnimation with randomized path and fade timings, and ties the view's membership in the
 * LikeSurfaceView to the animation's start, end and cancel callbacks. Each startAnimation call
 * makes a new path and a new animation.
 */
package com.duanqu.qupai.ui.anim;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.duanqu.qupai.ui.anim.animation.AnimationListener;
import com.duanqu.qupai.ui.anim.animation.LikeAnimation;
import com.duanqu.qupai.ui.utils.DensityUtil;

public class LikeAnimationViewWrapper {

    //动画区域
    private Rect mArea;
    private LikeSurfaceView mParent;
    private LikeView mView;
    private Path animatorPath = null;


    public LikeAnimationViewWrapper(Rect area, LikeView view, LikeSurfaceView parent) {

        mArea = area;
        mView = view;
        mParent = parent;

    }

    public void startAnimation(boolean enableScale) {

        animatorPath = generatePath();

        // Random timings make each icon differ: the fade takes 1800 to 3000 ms and the path 3800
        // to 6000 ms.
        int duration_alpha = (int) (1800 + Math.random() * 1200);
        int duration_path = (int) (3800 + Math.random() * 2200);

        LikeAnimation mAnimation = new LikeAnimation(mView,animatorPath);
        mAnimation.setPathDuration(duration_path)
                .setPathInterpolator(new DecelerateInterpolator(1.0f))
                .setAlphaInterpolator(new AccelerateInterpolator(2.0f))
                .setAlphaDuration(duration_alpha)
                .setDuration(duration_alpha)
                .setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationUpdate() {

                    }

                    @Override
                    public void onAnimationStart() {
                        // The view is attached only once the animation starts;
                        // LikeSurfaceView.addView throws if the view is still listed there as a
                        // child.
                        mParent.addView(mView);
                    }

                    @Override
                    public void onAnimationEnd() {
                        animatorPath = null;
                        mParent.removeView(mView);
                    }

                    @Override
                    public void onAnimationCancel() {
                        mParent.removeView(mView);
                    }
                });
        mView.setAnimation(mAnimation);
        mAnimation.enableScaleAnimation(enableScale);
        if (enableScale) {
            // With scaling on, the icon starts at 1.5 times its size with a 1000 ms linear scale
            // phase.
            mAnimation.setInitScale(1.5f).setScaleDuration(1000).setScaleInterpolator(new LinearInterpolator());
        }
        mAnimation.start();
    }

    private Path generatePath() {

        Path path = new Path();

        // The start point is near the lower left: a twentieth of the width in from the left and 50
        // dp above the bottom, so a 400 px wide area starts at left + 20.
        path.moveTo(mArea.left + mArea.width() / 20, mArea.bottom - DensityUtil.dip2px( 50));

        // Both control points sit at mid-height with random x in the left three quarters and the
        // left quarter, and the end point lies on the top edge at a random x in the left half,
        // giving a wavy upward curve.
        path.cubicTo(mArea.left + (int) (Math.random() * mArea.width() * 3 / 4), mArea.top + mArea.height() / 2,
                mArea.left + (int) (Math.random() * mArea.width() * 1 / 4), mArea.top + mArea.height() / 2,
                mArea.left + (int) (Math.random() * mArea.width() / 2), mArea.top);

        return path;

    }
}
