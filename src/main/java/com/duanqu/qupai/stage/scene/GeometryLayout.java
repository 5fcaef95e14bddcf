/*
 * Describes a vertex buffer layout: stride is the byte size of one vertex, and each attribute
 * gives a name, a size and a byte offset within that vertex.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GeometryLayout {

    public static class Attribute {
        public Attribute(String _name, int _size, int _offset) {
            this.name = _name;
            this.size = _size;
            this.offset = _offset;
        }

        @JsonProperty
        public final String name;
        @JsonProperty
        public final int size;
        @JsonProperty
        public final int offset;
    }

    @JsonProperty
    public int stride;
    @JsonProperty
    public Attribute[] attribList;
}
