/*
 * Base of all sprites: a fixed kind tag, set by each subclass constructor, plus width and height.
 */
package com.duanqu.qupai.stage.asset;

public abstract
class Sprite {

    public enum Kind {
        BITMAP,
        TEXT_BOX,
        TEXT_LINE,
    }

    public final Kind kind;

    public int height;

    public int width;

    protected Sprite(Kind _kind) { kind = _kind; }

}
