/*
 * Item animator for RecyclerView that fades removed rows out in place and brings added rows in by
 * sliding them up while fading in, using the interpolator given at construction if any.
 */
package com.duanqu.qupai.ui.anim;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

public class FadeInUpItemAnimator extends BaseItemAnimator {
    private Interpolator mInterpolator;

    public FadeInUpItemAnimator() {
    }

    public FadeInUpItemAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView)
                .alpha(0)
                .setDuration(getRemoveDuration())
                .setInterpolator(mInterpolator)
                .setListener(new DefaultRemoveVpaListener(holder))
                .start();
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // Before the add animation runs, the row is made fully transparent and shifted down by a
        // quarter of its height.
        ViewCompat.setTranslationY(holder.itemView, holder.itemView.getHeight() * 0.25f);
        ViewCompat.setAlpha(holder.itemView, 0);
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder) {
        // The start offset is then set to the full measured height, so a 120 px row rises from 120
        // to 0 while alpha goes from 0 to 1.
        ViewCompat.setTranslationY(holder.itemView, holder.itemView.getMeasuredHeight());
        ViewCompat.animate(holder.itemView)
                .translationY(0)
                .alpha(1)
                .setDuration(getAddDuration())
                .setInterpolator(mInterpolator)
                .start();
    }
}
