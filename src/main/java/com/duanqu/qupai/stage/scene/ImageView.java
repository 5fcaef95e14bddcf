package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * An actor showing one image.
 */
@JsonTypeName("ImageView")
public final class ImageView extends Actor {
    public String src;
}
