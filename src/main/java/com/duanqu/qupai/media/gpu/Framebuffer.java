/*
 * Pairs a texture descriptor with a GL framebuffer object id, which stays 0 until setID assigns
 * one.
 */
package com.duanqu.qupai.media.gpu;

/**
 * FrameBuffer ES 中的帧缓(FBO)。
 */
public final class Framebuffer {

    private final Texture2D.Descriptor  _Descriptor;

    private int _ID;

    public void setID(int ID){
        _ID = ID;
    }

    public int getID(){
        return _ID;
    }

    public Framebuffer(Texture2D.Descriptor desc) {
        _Descriptor = desc;
    }


    public Texture2D.Descriptor getDescriptor() {
        return _Descriptor;
    }
}
