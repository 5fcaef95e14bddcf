/*
 * Provides two fixed vertex layouts and derives interpolated layouts that read the same attributes
 * from two consecutive frame blocks.
 */
package com.duanqu.qupai.stage.scene;

public class GeometryLayouts {

    public static final GeometryLayout ANI_TEX1_POINT_2D = getAnimatedTex1Point2D();
    public static final GeometryLayout TEX1_POINT_2D = getTex1Point2D();

    private static GeometryLayout getAnimatedTex1Point2D() {
        GeometryLayout layout = new GeometryLayout();
        // The floats run as position (bytes 0-7), TRS (8-23), texture coordinate (24-31) and alpha
        // (32-35).
        layout.stride = 9 * 4; // nine floats per vertex
        layout.attribList = new GeometryLayout.Attribute[] {
                new GeometryLayout.Attribute("aPosition", 2, 0),
                new GeometryLayout.Attribute("aTRS", 4, 8),
                new GeometryLayout.Attribute("aTexCoord0", 2, 6 * 4),
                new GeometryLayout.Attribute("aAlpha", 1, 8 * 4),
        };
        return layout;
    }

    private static GeometryLayout getTex1Point2D() {
        GeometryLayout layout = new GeometryLayout();
        // Two floats of position, then two of texture coordinate, for 16 bytes per vertex.
        layout.stride = 4 * 4;
        layout.attribList = new GeometryLayout.Attribute[] {
                new GeometryLayout.Attribute("aPosition", 2, 0),
                new GeometryLayout.Attribute("aTexCoord0", 2, 2 * 4)
        };
        return layout;
    }


    /**
     * Keeps the stride and emits every attribute twice, all _From copies first and then all _To
     * copies. The _To offset skips one frame of vertices: aPosition with stride 36 and 4 vertices
     * is read at 0 and 144.
     */
    public static GeometryLayout getInterplated(GeometryLayout layout_, int vertex_count) {
        int attrib_count = layout_.attribList.length;
        GeometryLayout layout = new GeometryLayout();
        layout.stride = layout_.stride;
        layout.attribList = new GeometryLayout.Attribute[attrib_count * 2];

        for (int k = 0; k < attrib_count; ++k) {
            GeometryLayout.Attribute attr = layout_.attribList[k];

            final String name_from = attr.name + "_From";
            final int offset_from = attr.offset;

            final String name_to = attr.name + "_To";
            final int offset_to = attr.offset + layout_.stride * vertex_count;

            layout.attribList[k] = new GeometryLayout.Attribute(name_from, attr.size, offset_from);
            layout.attribList[k + attrib_count] = new GeometryLayout.Attribute(name_to, attr.size, offset_to);
        }

        return layout;
    }

}
