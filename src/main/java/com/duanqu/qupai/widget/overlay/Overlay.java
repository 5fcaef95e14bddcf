/*
 * Callbacks an overlay receives from OverlayManager: create view, start, stop and destroy view,
 * plus forwarded clicks.
 */
package com.duanqu.qupai.widget.overlay;

import com.duanqu.qupai.widget.FrameLayout;

public abstract class Overlay {

    protected abstract void onCreateView(OverlayManager om, FrameLayout container);

    protected abstract void onStart(OverlayManager om);

    protected abstract void onStop(OverlayManager om);

    protected abstract void onDestroyView(OverlayManager om, FrameLayout container);

    protected abstract void onClick();

}
