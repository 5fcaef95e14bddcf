package com.duanqu.qupai.stage.scene;

/**
 * How a pass or a video is blended over what is below it.
 */
public enum MaterialBlendMode {
    /** source colour is premultiplied by its alpha */
    ASSOCIATED_ALPHA,
    /** source colour is not premultiplied */
    UNASSOCIATED_ALPHA,
    /** source is added to the destination */
    ADD
}
