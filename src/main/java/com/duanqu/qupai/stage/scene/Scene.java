/*
 * Top-level scene description. It holds the output format (NV12 by default), timing values, output
 * size and a root actor; name lookups go to the root, or return null when there is none.
 */
package com.duanqu.qupai.stage.scene;

public class Scene {
    public static final String FORMAT_NV12 = "nv12";
    public static final String FORMAT_RGBA = "rgba";

    public String format = FORMAT_NV12;

    public int timeStep;
    public int timeScale;
    public long duration;
    public int width;
    public int height;

    public Actor root;

    public Actor findActor(String id) {
        return root == null? null : root.findActor(id);
    }

    public void setSize(int _width, int _height) {
        this.width = _width;
        this.height = _height;
    }
}
