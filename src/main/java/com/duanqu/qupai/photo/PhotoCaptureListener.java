/*
 * Takes a still picture when the shutter is clicked and turns the saved JPEG into the project's
 * only clip. onClick reserves a file name and starts the camera capture. onCaptureResult, called
 * back by the camera client, builds the clip with its size, display matrix and optional skin
 * beautifier, replaces the project's track list and moves the activity forward. mFileName is
 * shared between the two and blocks new captures until the result arrives.
 */
package com.duanqu.qupai.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.duanqu.qupai.PhotoActivity;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CaptureRequest;
import com.duanqu.qupai.android.camera.SessionRequest;
import com.duanqu.qupai.beautyskin.BeautySkin;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.recorder.ClipManager;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.render.BeautySkinTool;
import com.duanqu.qupai.stage.resource.SkinBeatifier;
import com.google.common.net.MediaType;

public class PhotoCaptureListener implements View.OnClickListener, CaptureRequest.OnCaptureRequestResultListener {

    private final String TAG = "PhotoCaptureListener";

    private ClipManager       clipManager;
    private PhotoFragment fragment;
    private BeautySkin mBeautySkin;
    /**
     * Non-null while a capture is in flight; onCaptureResult clears it whatever the result.
     */
    private String mFileName;
    /**
     * Extra rotation in degrees from the phone's orientation, applied after the camera display
     * orientation in calculateMatrix.
     */
    private int mRotation = 0;
    private long mStartTime;
    private CameraClient       mCameraClient;
    PhotoCaptureListener(final View shutter, final CameraClient camera_client, final PhotoFragment fragment, final ClipManager clipManager, final BeautySkin beautySkin) {
        this.fragment = fragment;
        this.clipManager = clipManager;
        shutter.setOnClickListener(this);
        mBeautySkin = beautySkin;
        mCameraClient = camera_client;
    }

    public void setPhoneRotation (int rotation) {
        mRotation = rotation;
    }

    @Override
    public void onClick(final View v) {
        if(!clipManager.isReady()){
            Toast.makeText(fragment.getActivity(), R.string.qupai_no_sdcard_exit_photo,Toast.LENGTH_SHORT).show();
        }
        else {
            // Clicks made while a capture is pending are ignored; if the clip manager gives no
            // file name, nothing starts and the next click tries again.
            if (mFileName == null) {
                mFileName = clipManager.newFilename(".jpeg");
                if (mFileName != null) {
                    // Millisecond timestamp, used for the capture time logged when the result
                    // comes back.
                    mStartTime = System.nanoTime() / 1000000;
                    mCameraClient.takePicture(mFileName, this);
                }
            }
        }
    }
    @Override
    public void onCaptureResult(final int result) {
        long time_elapsed = System.nanoTime() / 1000000 - mStartTime;
        Log.i(TAG, "It takes " + time_elapsed + " ms to take picture!");
        Log.i(TAG, "CeilPhone is " + Build.MODEL + "#" + Build.VERSION.SDK_INT + "#" + Build.VERSION.RELEASE);
        // Only a result of 1 builds a clip; any other value just resets the pending file name.
        if(1 == result){
            final Clip clip = new Clip();
            clip.mediaType = MediaType.ANY_IMAGE_TYPE;
            clip.src = mFileName;
            clip.width = mCameraClient.getSessionRequest().picture_width;
            clip.height = mCameraClient.getSessionRequest().picture_height;
            final Matrix m = calculateMatrix();
            clip.setDisplayMatrix(m);

            if (mBeautySkin.isBeautySkinEnabled()) {
                int level = BeautySkinTool.getBeautyLevel(mBeautySkin.getBeautySkinDegree());
                int radius = BeautySkinTool.getBeautyRadius(mBeautySkin.getBeautySkinDegree());

                clip.skinBeautifier = new SkinBeatifier(level, radius);
            }

            // The project is cleared and given one "primary" track holding only this photo, and
            // its type is set to 1.
            final Track track = new Track();
            track.id = "primary";
            track.addClip(clip);
            clipManager.getProject()._TrackList.clear();
            clipManager.getProject()._TrackList.add(track);
            clipManager.getProject().setType(1);
            ((PhotoActivity)fragment.getActivity()).setIsPhotoFromDraft(false);
            ((PhotoActivity)fragment.getActivity()).onForward(this.fragment);
        }

        mFileName = null;
    }
    private Matrix calculateMatrix() {
        final Matrix m = new Matrix();
        final SessionRequest request = mCameraClient.getSessionRequest();

        // Side of the square whose centre is the rotation pivot: for a 1280x720 picture it is 720,
        // giving a pivot of (360, 360).
        final int length = Math.min(request.picture_width, request.picture_height);
        if (mCameraClient.isFrontCamera()) {
            // Front-camera images are mirrored horizontally around the picture's centre x, 640 for
            // a 1280-wide picture; on model M045 they are also turned 180 degrees about the
            // picture centre.
            m.postScale(-1, 1, request.picture_width / 2, 0);
            if (Build.MODEL.equals("M045")) {
                m.postRotate(180, request.picture_width / 2, request.picture_height / 2);
            }
        }
        final int rotation = request.displayOrientation;
        m.postRotate(rotation, length/2, length/2);
        m.postRotate(mRotation, length/2, length/2);

        // Scales from the square side to the canvas: a 480x480 canvas and a length of 720 give
        // about 0.667 on each axis.
        final float scale_factor_x = (float) clipManager.getProject().getCanvasWidth() / length;
        final float scale_factor_y = (float) clipManager.getProject().getCanvasHeight() / length;

        m.postScale(scale_factor_x, scale_factor_y);

        RectF test = new RectF(0,0, request.picture_width, request.picture_height);
        m.mapRect(test);

        return m;
    }

}
