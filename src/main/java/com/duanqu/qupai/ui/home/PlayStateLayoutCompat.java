package com.duanqu.qupai.ui.home;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Play-state layer of the small grid cells (VideoControllerCompat): the small play icon in the
 * middle of the cell takes the place of the large play button.
 */
public class PlayStateLayoutCompat extends VideoControler.PlayStateLayout {

    public PlayStateLayoutCompat(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(triplePlayBtn, lp);
    }

    @Override
    protected void showPlayButton() {
        triplePlayBtn.setVisibility(VISIBLE);
    }

    @Override
    protected void hidePlayButton() {
        super.hidePlayButton();
        triplePlayBtn.setVisibility(GONE);
    }
}
