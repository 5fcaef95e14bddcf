/*
 * Sizes the camera SurfaceView inside its frame by scaling the preview dimensions with the ratio
 * of frame size to source video size. It recalculates when the frame reports a new size and when
 * the camera configuration it observes changes. setContentSize supplies the source size used by
 * every calculation, so it should be set before either event.
 */
package com.duanqu.qupai.recorder;

import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.duanqu.qupai.R;
import com.duanqu.qupai.android.camera.Configuration;
import com.duanqu.qupai.android.camera.ConfigurationHolder;
import com.duanqu.qupai.utils.Observable;
import com.duanqu.qupai.utils.Observer;
import com.duanqu.qupai.view.SizeChangedNotifier;

public class CameraViewMediator
        implements SizeChangedNotifier.Listener, Observer {

    private final SurfaceView _View;
    private final ConfigurationHolder _Holder;

    private int _ContentWidth; /* source video width */
    private int _ContentHeight; /* source video height */

    public CameraViewMediator(View root, ConfigurationHolder conf) {
        _View = (SurfaceView)root.findViewById(R.id.camera_surface);
        SizeChangedNotifier frame = (SizeChangedNotifier)root.findViewById(R.id.camera_frame);
        frame.setOnSizeChangedListener(this);

        _Holder = conf;
        _Holder.addObserver(this);
    }

    public void setContentSize(int width, int height) {
        _ContentWidth = width;
        _ContentHeight = height;
    }

    @Override
    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
        // For example, a 720x1280 frame over 480x640 content gives scale_x 1.5 and scale_y 2.0.
        float scale_x = (float)w / _ContentWidth;
        float scale_y = (float)h / _ContentHeight;
        // A frame with zero width or height produces a zero scale, and the layout is left
        // unchanged.
        if (scale_x == 0 || scale_y == 0) return;

        Configuration c = _Holder.get();

        int surface_width, surface_height;
        // At 90 or 270 degrees the preview's width and height are swapped to match the rotated
        // display. Any other rotation keeps them as they are.
        switch (c.previewRotation) {
            case 90:
            case 270:
                surface_width = c.previewHeight;
                surface_height = c.previewWidth;
                break;
            default:
                surface_width = c.previewWidth;
                surface_height = c.previewHeight;
        }
        /* remove all possible layout params and set one that we mean */
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)_View.getLayoutParams();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // With preview 640x480 at rotation 90, the surface is 480x640. With the scales above this
        // becomes 720x1280, truncated to int.
        lp.width = (int)(surface_width * scale_x);
        lp.height = (int)(surface_height * scale_y);
        lp.setMargins(0,0,0,0);
        // Setting the params triggers a new layout pass.
        _View.setLayoutParams(lp); // requestLayout
    }

    @Override
    public void update(Observable observable, Object content) {
        // On a configuration change, the parent's current size stands in for a frame size change.
        // onSizeChanged ignores the null view and the zero old sizes.
        View p = (View) _View.getParent();

        onSizeChanged(null, p.getWidth(), p.getHeight(), 0, 0);
    }

}
