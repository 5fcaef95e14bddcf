/*
 * One freeze keyframe: frame time t, a freeze flag, and ft.
 */
package com.duanqu.qupai.stage.resource;

public
class MVFreezeFrame {

    public boolean freeze;

    public float ft;

    public float t;

}
