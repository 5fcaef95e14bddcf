/*
 * Wraps a GL shader program whose vertex and fragment sources come from asset files with a shared
 * block of #define lines. A Builder holds the definitions and file lists, and onContextCreate asks
 * it to compile and link, then caches each active uniform and attribute by location. UniformState
 * and VertexArrayState resolve names through the lookup methods, so onContextCreate must run on a
 * current GL context before use(), any lookup or getActiveUniform.
 */
package com.duanqu.qupai.media.gpu;

import android.opengl.GLES20;
import android.util.SparseArray;

import com.duanqu.qupai.utils.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Program
 */
public class Program {

    /**
     * GL program name; holds 0 until onContextCreate stores the linked program returned by the
     * builder.
     */
    private int _ID;

    private final Builder _Builder;

    /**
     * Active uniforms and attributes keyed by their GL location rather than their active index, so
     * a location from the lookup methods finds its info directly.
     */
    private final SparseArray<ActiveInfo> _UniformArray
            = new SparseArray<ActiveInfo>();
    private final SparseArray<ActiveInfo> _AttribArray
            = new SparseArray<ActiveInfo>();

    public Program(Builder builder) {
        _Builder = builder;
    }

    public void use() {
        GLES20.glUseProgram(0);
        GLUtil._glAssertNoError();

        GLES20.glUseProgram(_ID);
        GLUtil._glAssertNoError();
    }

    /**
     * GL answers -1 for a name that is not an active uniform of the linked program.
     */
    public int getUniformLocation(String key) {
        final int id = GLES20.glGetUniformLocation(_ID, key);
        GLUtil._glAssertNoError();
        return id;
    }

    public int getAttribLocation(String key) {
        final int loc = GLES20.glGetAttribLocation(_ID, key);
        GLUtil._glAssertNoError();
        return loc;
    }

    /**
     * Returns null for a location that was not recorded, including the -1 of an unknown name, so
     * callers get no type or size for it.
     */
    public ActiveInfo getActiveUniform(int location) {
        return _UniformArray.get(location);
    }

    /**
     * Walks every active uniform index, reads its name, size and type, then resolves the real
     * location, because the active index and the location need not match.
     */
    private void updateActiveUniformList() {
        final int[] params = new int[1];

        GLES20.glGetProgramiv(_ID, GLES20.GL_ACTIVE_UNIFORMS, params, 0);
        GLUtil._glAssertNoError();

        final int count = params[0];

        final int[] temp = new int[3];
        final byte[] name_buffer = new byte[1024];

        for(int i = 0; i < count; ++i) {
            // Length lands in temp[0], array size in temp[1] and GL type in temp[2]; the name is
            // capped at the 1024-byte buffer.
            GLES20.glGetActiveUniform(_ID, i, name_buffer.length, temp, 0, temp, 1, temp, 2, name_buffer, 0);
            GLUtil._glAssertNoError();

            final String name = GLUtil.decodeString(name_buffer);

            final int location = GLES20.glGetUniformLocation(_ID, name);
            GLUtil._glAssertNoError();

            // Every name reported as active is expected to resolve, so a negative location trips
            // the assertion instead of being stored.
            Assert.assertTrue(location >= 0);

            _UniformArray.put(location, new ActiveInfo(name, temp[1], temp[2]));
        }
    }

    private void updateActiveAttribList() {
        final int[] params = new int[1];

        GLES20.glGetProgramiv(_ID, GLES20.GL_ACTIVE_ATTRIBUTES, params, 0);
        GLUtil._glAssertNoError();

        final int count = params[0];

        final int[] temp = new int[3];
        final byte[] name_buffer = new byte[1024];

        for(int i = 0; i < count; ++i) {
            GLES20.glGetActiveAttrib(_ID, i, name_buffer.length, temp, 0, temp, 1, temp, 2, name_buffer, 0);
            GLUtil._glAssertNoError();

            final String name = GLUtil.decodeString(name_buffer);

            final int location = GLES20.glGetAttribLocation(_ID, name);
            GLUtil._glAssertNoError();

            Assert.assertTrue(location >= 0);

            _AttribArray.put(location, new ActiveInfo(name, temp[1], temp[2]));
        }
    }

    /**
     * Needs a current GL context; ResourceManager calls it from onCreate, or right away from
     * addProgram once attached. Both tables are refreshed from the new program.
     */
    public void onContextCreate(AssetLoader assets) {
        _ID = _Builder.build(assets);

        updateActiveUniformList();
        updateActiveAttribList();
    }

    public static final class Builder {

        private final ArrayList<String> _FragSourceList
                = new ArrayList<String>();

        private final ArrayList<String> _VertSourceList
                = new ArrayList<String>();

        private final HashMap<String, String> _DefinitionMap
                = new HashMap<String, String>();

        /**
         * Each name maps to one value, so defining a name again replaces the earlier value in the
         * header.
         */
        public Builder define(String name, String value) {
            _DefinitionMap.put(name, value);
            return this;
        }

        /**
         * Records the value only when it differs from the default; define("R", 2.0f, 1.0f) yields
         * "#define R 2.0", while passing 1.0f for both writes no line for R.
         */
        public Builder define(String name, float value, float def_value) {
            if(value != def_value) {
                define(name, Float.valueOf(value));
            }
            return this;
        }

        public Builder define(String name, Object value) {
            define(name, value.toString());
            return this;
        }

        /**
         * Paths are appended in call order, and compile reads them in that order after the define
         * header; any type other than the two shader stages fails the assertion.
         */
        public Builder addFile(int type, String...file_list) {
            switch (type) {
                case GLES20.GL_FRAGMENT_SHADER:
                    _FragSourceList.addAll(Arrays.asList(file_list));
                    break;
                case GLES20.GL_VERTEX_SHADER:
                    _VertSourceList.addAll(Arrays.asList(file_list));
                    break;
                default:
                    return (Builder) Assert.fail();
            }
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if(! (o instanceof Builder)){

            }
            return false;
        }

        /**
         * Builds one source string: all #define lines first, in HashMap iteration order rather
         * than insertion order, then each listed file appended by the loader. Both stages get the
         * same defines.
         */
        private int compile(int type, AssetLoader repo) {
            final StringBuilder sb = new StringBuilder();

            for(Map.Entry<String, String> e : _DefinitionMap.entrySet()) {
                sb.append(String.format("#define %s %s\n", e.getKey(), e.getValue()));
            }

            final ArrayList<String> source_list;

            switch (type) {
                case GLES20.GL_FRAGMENT_SHADER:
                    source_list = _FragSourceList;
                    break;
                case GLES20.GL_VERTEX_SHADER:
                    source_list = _VertSourceList;
                    break;
                default:
                    return (Integer) Assert.fail();
            }

            for(String path : source_list) {
                repo.getShaderSource(path, sb);
            }

            final String source = sb.toString();

            // Returns whatever GLUtil.compileShader returns; build treats 0 as a failed stage.
            final int compileShader = GLUtil.compileShader(type, source);

            return compileShader;
        }

        /**
         * Compiles the fragment stage before the vertex stage, links only when both names are
         * non-zero, and deletes both shader objects afterwards in either case.
         */
        public int build(AssetLoader assets) {
            final int frag_shader = compile(GLES20.GL_FRAGMENT_SHADER, assets);
            final int vert_shader = compile(GLES20.GL_VERTEX_SHADER, assets);

            final int program_id;

            if(frag_shader != 0 && vert_shader != 0) {
                program_id = GLUtil._glLinkProgram(vert_shader, frag_shader);
            }else{
                program_id = 0;
            }

            GLUtil._glDeleteShader(frag_shader, vert_shader);

            // A failed compile or link leaves 0 here and trips the assertion instead of returning
            // it.
            Assert.assertNotEquals(0, program_id);

            return program_id;
        }
    }

    /**
     * Size is the element count GL reports for the variable, and type is its GL type enum, which
     * UniformState checks before uploading.
     */
    public static class ActiveInfo {
        public final String name;
        public final int size;
        public final int type;

        public ActiveInfo(String _name,int _size, int _type){
            name = _name;
            size = _size;
            type = _type;
        }
    }
}
