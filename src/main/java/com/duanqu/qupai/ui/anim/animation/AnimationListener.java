/*
 * Callbacks that LikeAnimation raises on start, on each frame, at the end and on cancel.
 */
package com.duanqu.qupai.ui.anim.animation;

public interface AnimationListener {

    void onAnimationStart();

    void onAnimationEnd();

    void onAnimationUpdate();

    void onAnimationCancel();
}
