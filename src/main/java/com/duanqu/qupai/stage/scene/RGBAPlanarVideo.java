package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * A video whose frames carry colour and alpha in separate planes (animated overlays).
 */
@JsonTypeName("RGBAPlanarVideo")
public final class RGBAPlanarVideo extends Actor {
    public String src;
    /**
     * May be left null.
     */
    public TimeRemapper timeRemapper;
}
