/*
 * Holds per-frame vertex bytes and frame times for animated geometry; setLayout must run first,
 * since it allocates both arrays.
 */
package com.duanqu.qupai.stage.scene;

public class AnimatedGeometryProvider implements GeometryProvider {

    public int vertexSize;
    public int vertexCount;
    public int frameCount;

    public void setLayout(int frame_count, int vertex_count, GeometryLayout layout_, boolean interpolate) {
        frameCount = frame_count;
        vertexCount = vertex_count;
        vertexSize = layout_.stride;

        // Sizes the buffers per frame, e.g. stride 36, 4 vertices and 10 frames give 1440 bytes of
        // vertex data and 40 bytes of times.
        timeData = new byte[frameCount * 4]; //sizeof(float)
        arrayData = new byte[vertexSize * vertexCount * frameCount];

        if (interpolate) {
            this.layout = GeometryLayouts.getInterplated(layout_, vertexCount);
        }
        else {
            this.layout = layout_;
        }
    }

    public byte[] arrayData;
    public byte[] timeData;
    public GeometryLayout layout;
}
