package com.duanqu.qupai.quirks;

import com.duanqu.qupai.media.ColorRange;

/**
 * Device behaviours that the camera and media code work around, each with the value that holds
 * for a device without the quirk.
 */
public enum Quirk {
    /**
     * Color range of the camera preview frames (ColorRange).
     */
    CAMERA_COLOR_RANGE(ColorRange.JPEG),
    /**
     * Use the camera's preferred preview size for video (Boolean).
     */
    USE_CAMERA_PREFERRED_PREVIEW_SIZE(Boolean.FALSE),
    /**
     * Set the recording hint on the camera parameters (Boolean).
     */
    CAMERA_RECORDING_HINT(Boolean.FALSE),
    /**
     * Half the side of the square focus area; 0 keeps the camera default (Integer).
     */
    CAMERA_FOCUS_AREA(0),
    /**
     * Aspect ratio {w, h} that the front camera sizes must have; null for any (int[]).
     */
    FORCE_FRONT_CAMERA_ASPECT_RATIO(null),
    /**
     * The camcorder profiles report sizes the camera can't deliver (Boolean).
     */
    BOGUS_CAMCORDER_PROFILE(Boolean.FALSE),
    /**
     * Continuous auto focus doesn't work (Boolean).
     */
    BROKEN_CAMERA_CAF(Boolean.FALSE);

    final Object defaultValue;

    Quirk(Object default_value) {
        defaultValue = default_value;
    }
}
