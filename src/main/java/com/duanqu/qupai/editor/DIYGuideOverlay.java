/*
 * Callbacks a dialog fragment drives for a guide overlay: create and destroy its views in a frame
 * layer, then start and stop.
 */
package com.duanqu.qupai.editor;

import android.app.DialogFragment;
import android.widget.FrameLayout;

public interface DIYGuideOverlay {

    void onCreateView(DialogFragment fragment, FrameLayout layer);

    void onStart(final DialogFragment fragment);
    void onStop(final DialogFragment fragment);

    void onDestroyView(DialogFragment fragment, FrameLayout layer);

}
