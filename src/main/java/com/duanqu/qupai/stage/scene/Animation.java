package com.duanqu.qupai.stage.scene;

/**
 * An animation attached to an actor; getKind names its type in the scene JSON.
 */
public abstract class Animation {
    public abstract Kind getKind();
}
