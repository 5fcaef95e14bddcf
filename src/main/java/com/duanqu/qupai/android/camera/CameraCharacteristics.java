package com.duanqu.qupai.android.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The fixed properties of an opened camera: its id, which way it faces, how its sensor is turned
 * and the preview sizes it supports.
 */
public class CameraCharacteristics {

    public final int id;
    public final int facing;
    /** Degrees the sensor image must be turned clockwise to be upright on a display at rotation 0. */
    public final int orientation;
    public final List<Size> previewSizes = new ArrayList<Size>();

    public CameraCharacteristics(int id, android.hardware.Camera.CameraInfo info) {
        this.id = id;
        this.facing = info.facing;
        this.orientation = info.orientation;
    }

    public boolean isFrontFacing() {
        return facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
