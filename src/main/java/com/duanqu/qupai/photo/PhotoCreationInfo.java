/*
 * Carries the photo surface size and camera facing, set through a fluent Builder; the defaults are
 * 720x720 and the back camera. The beauty and flash flags are stored in the builder but have no
 * getters here.
 */
package com.duanqu.qupai.photo;

import android.hardware.Camera;

public class PhotoCreationInfo {

    public int getSurfaceWidth(){
        return mBuilder.mSurfaceWidth;
    }

    public int getSurfaceHeight(){
        return mBuilder.mSurfaceHeight;
    }

    public int getCameraFacing(){
        return mBuilder.mCameraFacing;
    }

    /**
     * Keeps the builder itself rather than copying its fields, so changes made to the builder
     * after build() show up through the getters.
     */
    private PhotoCreationInfo(Builder builder){
        mBuilder = builder;
    }


    private Builder mBuilder;

    public static final class Builder{
        int mSurfaceWidth = 720;
        int mSurfaceHeight = 720;

        boolean mBeautySkinEnabled = false;
        boolean mFlashLightEnabled = false;
        int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;

        public Builder setSurfaceResolution(int w, int h){
            mSurfaceWidth = w;
            mSurfaceHeight  = h;
            return this;
        }

        public Builder enableBeautySkin(boolean enable){
            mBeautySkinEnabled = enable;
            return this;
        }

        public Builder enableFlashLight(boolean enable){
            mFlashLightEnabled = enable;
            return this;
        }

        public Builder setCameraFacing(int camera_facing){
            mCameraFacing = camera_facing;
            return this;
        }

        /**
         * Each call wraps the same builder, so every instance built from it shares its state.
         */
        public PhotoCreationInfo build(){
            return new PhotoCreationInfo(this);
        }
    }

}
