/*
 * Cycles the flash mode off, then on, then auto, then back to off on each click. The chosen mode
 * goes to CameraClient as mTargetFlashMode, and it becomes mFlashMode only when the result
 * callback reports 1. Any other result sets the "forbidden" marker and shows the forbidden icon.
 * On a camera switch, the listener reapplies the current mode, or the last remembered usable one.
 */
package com.duanqu.qupai.photo;

import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.android.camera.CaptureRequest;
import com.duanqu.qupai.recorder.R;

public class PhotoFlashListener implements View.OnClickListener, CaptureRequest.OnCaptureRequestResultListener, PhotoSwitchCameraListener.OnCameraSwitchListener {

    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
    /**
     * "forbidden" marks no usable flash mode; starting with it means no mode is remembered yet.
     */
    private String mLastFlashMode = "forbidden";
    /**
     * The requested mode waits here until onCaptureResult accepts it or rejects it.
     */
    private String mTargetFlashMode;
    private ImageView mImageView;
    private CameraClient mCameraClient;

    PhotoFlashListener(ImageView view, CameraClient camera_client){
        view.setOnClickListener(this);
        mImageView = view;
        mCameraClient = camera_client;
        // Sets the initial icon, which is off.
        update();
    }

    @Override
    public void onClick(View view) {
        switch (mFlashMode){
            case Camera.Parameters.FLASH_MODE_OFF:
                mTargetFlashMode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                mTargetFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case Camera.Parameters.FLASH_MODE_AUTO:
                mTargetFlashMode = Camera.Parameters.FLASH_MODE_OFF;
                break;
            // In the forbidden state, clicks send nothing.
            default:
                return;
        }
        mCameraClient.setFlashMode(mTargetFlashMode, this);
    }

    @Override
    public void onCameraSwitch(boolean isFront) {

        // A usable mode is remembered and reapplied on the new camera. Otherwise the last
        // remembered mode is tried, and if none exists, mTargetFlashMode keeps its previous value.
        if(mFlashMode != "forbidden"){
            mLastFlashMode = mFlashMode;
            mTargetFlashMode = mFlashMode;

        }else{
            if(mLastFlashMode != "forbidden"){
                mTargetFlashMode = mLastFlashMode;
            }
        }

        mCameraClient.setFlashMode(mTargetFlashMode, this);
    }

    private void update(){

        switch (mFlashMode){

            case Camera.Parameters.FLASH_MODE_OFF:
                mImageView.setImageResource(R.drawable.btn_qupai_photo_flashlight_off);
                break;
            case Camera.Parameters.FLASH_MODE_ON:
                mImageView.setImageResource(R.drawable.btn_qupai_photo_flashlight_on);
                break;
            case Camera.Parameters.FLASH_MODE_AUTO:
                mImageView.setImageResource(R.drawable.btn_qupai_photo_flashlight_auto);
                break;
            default:
                mImageView.setImageResource(R.drawable.btn_qupai_photo_flashlight_forbidden);
                break;
        }

    }

    @Override
    public void onCaptureResult(int result) {
        // Only result 1 commits the target mode; every other value leaves the flash forbidden
        // until a later switch succeeds.
        if(result == 1){
            mFlashMode = mTargetFlashMode;
            update();
        }else{
            mFlashMode = "forbidden";
            update();
        }
    }
}
