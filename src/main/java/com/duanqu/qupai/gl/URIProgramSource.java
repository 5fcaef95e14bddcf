/*
 * Describes a shader program as ordered lists of asset URIs for the vertex and fragment stages
 * plus a block of #define lines, assembled through the nested Builder. equals and hashCode cover
 * the define text and both lists in order. Two sources built the same way therefore act as one
 * ShaderCache key, while the same URIs in another order do not.
 */
package com.duanqu.qupai.gl;

import android.net.Uri;
import android.opengl.GLES20;

import java.util.ArrayList;

public final class URIProgramSource extends Program.CreateInfo {

    private final ArrayList<Uri> _VertexShader;
    private final ArrayList<Uri> _FragmentShader;
    private final String _DefineList;

    /**
     * The define lines are rendered to text now, but the URI lists are the builder's own
     * instances, so later add calls on that builder change this object too.
     */
    URIProgramSource(Builder builder) {
        _DefineList = builder.getDefineList();
        _VertexShader = builder._VertexShader;
        _FragmentShader = builder._FragmentShader;
    }

    public String getDefineList() {
        return _DefineList;
    }

    /**
     * Only the vertex and fragment shader types are accepted; any other value throws
     * IllegalArgumentException.
     */
    public ArrayList<Uri> getSourceURI(int type) {
        ArrayList<Uri> list;
        switch (type) {
            case GLES20.GL_VERTEX_SHADER:
                list = _VertexShader;
                break;
            case GLES20.GL_FRAGMENT_SHADER:
                list = _FragmentShader;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return list;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof URIProgramSource) {
            URIProgramSource x = (URIProgramSource)object;
            result = _DefineList.equals(x._DefineList)
                    && _VertexShader.equals(x._VertexShader)
                    && _FragmentShader.equals(x._FragmentShader);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // XOR of the same three parts that equals compares, so equal sources get equal hashes.
        return _DefineList.hashCode() ^ _VertexShader.hashCode() ^ _FragmentShader.hashCode();
    }

    public static final class Builder {

        private final ArrayList<String> _DefineList = new ArrayList<String>();
        private ArrayList<Uri> _VertexShader = new ArrayList<Uri>();
        private ArrayList<Uri> _FragmentShader = new ArrayList<Uri>();

        /**
         * Each call stores "name value", which getDefineList renders as one "#define name value"
         * line in call order; define("USE_OES","1") yields "#define USE_OES 1\n". Repeated names
         * are kept.
         */
        public Builder define(String name, String value) {
            _DefineList.add(name + " " + value);
            return this;
        }

        String getDefineList() {
            StringBuilder sb = new StringBuilder();
            for (String define : _DefineList
                 ) { sb.append("#define ").append(define).append("\n"); }
            return sb.toString();
        }

        public Builder addVertexShader(Uri source) {
            _VertexShader.add(source);
            return this;
        }

        public Builder addFragmentShader(Uri source) {
            _FragmentShader.add(source);
            return this;
        }

        public Program.CreateInfo get() {
            return new URIProgramSource(this);
        }
    }
}
