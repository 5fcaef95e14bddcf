/*
 * Connects the camera preview SurfaceView and the title bar's flashlight and switch-camera buttons
 * to a Recorder9 and its CameraControl9. When the camera control reports a preview change, its
 * capabilities are copied into flag fields. A runnable posted to the view's queue then resizes the
 * surface and refreshes the buttons on the UI thread. Size changes from the camera frame
 * container, and calls to setContentSize, scale the rotated preview dimensions into layout
 * parameters for the surface.
 */
package com.duanqu.qupai.camera;

import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.duanqu.qupai.media.Recorder9;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.view.CheckableImageView;
import com.duanqu.qupai.view.OnCheckedChangeListener;
import com.duanqu.qupai.view.SizeChangedNotifier;

public class CameraViewMediator implements SizeChangedNotifier.Listener {

    private final SurfaceView _View;

    private final CheckableImageView _FlashlightButton;
    private final View _SwitchCameraButton;

    private final Recorder9 _Recorder; 
    private final CameraControl9 _Camera;

    private int _ContentWidth;
    private int _ContentHeight;

    private boolean _FlashlightSupported = false;
    private boolean _FlashlightEnabled = false;
    private boolean _CameraSwitchingSupported = false;

    /**
     * Runs on the UI thread through View.post. It calls onSizeChanged with the parent's current
     * size, then shows or hides the buttons from the flags the preview listener set last.
     */
    private final Runnable _UpdateRunnable = new Runnable() {
        @Override
        public void run() {

            View parent = (View) _View.getParent();
            CameraViewMediator.this.onSizeChanged(null,
                    parent.getWidth(), parent.getHeight(),
                    0, 0
            );

            if(_FlashlightButton != null){
                _FlashlightButton.setVisibility(_FlashlightSupported ? View.VISIBLE : View.GONE);
                _FlashlightButton.setChecked(_FlashlightEnabled);
            }

            _SwitchCameraButton.setVisibility(_CameraSwitchingSupported ? View.VISIBLE : View.GONE);
        }
    };

    private final OnCheckedChangeListener _Flashlight_OnCheckedChangeListener
            = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(Checkable view, boolean checked) {
            _Camera.setFlashlight(checked);
        }
    };
    private final View.OnClickListener _SwitchCamera_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _Recorder.switchCamera();
        }
    };

    /**
     * Reads capabilities from the camera control when the preview changes and leaves all view work
     * to _UpdateRunnable.
     */
    private final RecorderPreviewListener _PreviewListener = new RecorderPreviewListener() {

        @Override
        public void onPreviewChanged(CameraControl9 control) {

            _CameraSwitchingSupported = _Camera.hasMultipleCameras();
            _FlashlightEnabled = _Camera.isFlashlightEnabled();
            _FlashlightSupported = _Camera.isFlashlightSupported();

            _View.post(_UpdateRunnable);
        }
    };

    /**
     * Expects root to contain camera_surface and camera_frame, and title_layer to contain
     * btn_switch_camera; the flashlight button may be absent.
     */
    public CameraViewMediator(View root, View title_layer, Recorder9 recorder) {

        _View = (SurfaceView) root.findViewById(R.id.camera_surface);

        SizeChangedNotifier frame = (SizeChangedNotifier) root.findViewById(R.id.camera_frame);
        frame.setOnSizeChangedListener(this);

        _FlashlightButton = (CheckableImageView) title_layer.findViewById(R.id.btn_toggle_flashlight);
        _SwitchCameraButton = title_layer.findViewById(R.id.btn_switch_camera);

        _Recorder = recorder;
        _Camera = _Recorder.getCameraControl();
        _Camera.setPreviewChangeListener(_PreviewListener);

        if (_FlashlightButton != null)
            _FlashlightButton.setOnCheckedChangeListener(_Flashlight_OnCheckedChangeListener);

        _SwitchCameraButton.setOnClickListener(_SwitchCamera_OnClickListener);

    }

    /**
     * Adjust the content size to the surface size, maximizing the use of the surface.
     * @param width
     * @param height
     */
    public void setContentSize(int width, int height){
        _ContentWidth = width;
        _ContentHeight = height;

        _View.post(_UpdateRunnable);
    }

    @Override
    public void onSizeChanged(View view, int w, int h, int oldw, int oldh) {
        // The scale factors map content units to surface pixels; a zero width or height from the
        // container skips the update.
        float scale_x = (float) w / (float) _ContentWidth;
        float scale_y = (float) h / (float) _ContentHeight;

        if (scale_x == 0 || scale_y == 0)
            return;


        // At 90 or 270 degrees the preview is shown rotated, so its width and height are swapped.
        // Example: content 480x480 in a 1080x1080 frame gives a scale of 2.25, and a 640x480
        // preview at 90 becomes 480x640, laid out as 1080x1440 and anchored top-left.
        int rotation = _Camera.getPreviewDisplayRotation();

        int preview_width;
        int preivew_height;
        switch (rotation) {
            case 90:
            case 270:
                preview_width = _Camera.getPreviewHeight();
                preivew_height = _Camera.getPreviewWidth();
                break;
            default:
                preview_width = _Camera.getPreviewWidth();
                preivew_height = _Camera.getPreviewHeight();
        }


        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) _View.getLayoutParams();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.width = (int) (preview_width * scale_x);
        lp.height = (int) (preivew_height * scale_y);
        lp.setMargins(0, 0, 0, 0);

        _View.setLayoutParams(lp);
    }
}
