package com.duanqu.qupai.stage.scene;

/**
 * Actor properties a PropertyAnimation can animate.
 */
public enum PropertyID {
    transform,
    visible
}
