/*
 * Binds a flashlight toggle view to the camera configuration. The activated state mirrors the
 * current flashlight setting, and the view becomes INVISIBLE (keeping its layout space) when the
 * flashlight is unsupported. A click asks the holder for the opposite of the shown state.
 */
package com.duanqu.qupai.recorder;

import android.view.View;

import com.duanqu.qupai.android.camera.Configuration;
import com.duanqu.qupai.android.camera.ConfigurationHolder;

public class FlashlightStatusBinding
        extends ACameraViewBinding
        implements View.OnClickListener
{

    private final View _View;

    public FlashlightStatusBinding(ConfigurationHolder holder, View view) {
        super(holder);
        _View = view;
        _View.setOnClickListener(this);
    }

    @Override
    protected void onUpdate(Configuration c) {
        _View.setActivated(c.flashlight);
        _View.setVisibility(c.flashlightSupported
                ? View.VISIBLE
                : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Toggles from the view's displayed state, not from the configuration; the view itself
        // only changes when onUpdate runs again.
        _Holder.setFlashlight(!v.isActivated());
    }
}
