package com.duanqu.qupai.photo;

import android.view.View;
import android.widget.SeekBar;

/**
 * The degree control of the beauty effect, shown while the effect is on. As a SeekBar it sets the
 * degree (0..100) of the beauty listener.
 */
public class BeautySkinIndicator
        implements PhotoBeautySkinListener.OnBeautyEnabledListener, SeekBar.OnSeekBarChangeListener {

    private final View _View;
    private final PhotoBeautySkinListener _BeautySkin;

    BeautySkinIndicator(View view, PhotoBeautySkinListener beauty_skin) {
        _View = view;
        _BeautySkin = beauty_skin;

        if (view instanceof SeekBar) {
            final SeekBar bar = (SeekBar) view;
            bar.setMax(100);
            bar.setProgress(beauty_skin.getBeautySkinDegree());
            bar.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onBeautyEnabled(boolean enable) {
        _View.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            _BeautySkin.setBeautySkinDegree(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
