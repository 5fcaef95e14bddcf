/*
 * One keyframe on a named track at frame time t, with transform, crop, alpha and filter values.
 */
package com.duanqu.qupai.stage.resource;

public
class MVFrame {

    public String track;

    public float t;

    public float x,y,cx,cy,w,h,a;

    public float alpha = 100.0f;

    public float fx,fy,fh,fw;

    public String filter;

    /**
     * Exact float comparison; on a 480x480 canvas it needs x, y, cx, cy at 240, fw and fh at 480,
     * w and h at 1, and a, fx, fy at 0.
     */
    public boolean isTrivial(float canvas_w, float canvas_h) {
        return a == 0 && fx == 0 && fy == 0 && w == 1 && h == 1
                && fw == canvas_w && fh == canvas_h
                && cy == canvas_h / 2
                && cx == canvas_w / 2
                && y == canvas_h / 2
                && x == canvas_w / 2;
    }

}
