/*
 * Compiles and links GLSL programs from shader files in the app's assets, and caches each linked
 * Program by its creation info. add() looks the key up and, on a miss, calls createProgram.
 * createProgram prepends the define list to each stage's concatenated asset text, compiles and
 * links both stages, then records the active uniforms and attributes in a Program.Builder. Compile
 * and link failures throw ShaderException after deleting the GL object and cache nothing, so a
 * later add() with the same info tries again. The GLES20 calls need a current GL context on the
 * calling thread.
 */
package com.duanqu.qupai.gl;

import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public final class ShaderCache {
    private static final String TAG = "ShaderCache";
    /**
     * Keyed by the CreateInfo's equals and hashCode, so equal sources share one Program; clear()
     * empties the map without making any GL call.
     */
    private final HashMap<Program.CreateInfo, Program> _Cache  ;
    private final AssetManager _Assets;

    public ShaderCache(AssetManager assets) {
        _Cache = new HashMap<Program.CreateInfo, Program>();
        _Assets = assets;
    }

    public Program add(final Program.CreateInfo info) throws ShaderException, IOException {
        Program p = _Cache.get(info);
        if (p == null) {
            p = createProgram(info);
            _Cache.put(info, p);
        }
        return p;
    }

    public void clear() {
        _Cache.clear();
    }

    private Program createProgram(Program.CreateInfo info) throws ShaderException, IOException {
        // Only URIProgramSource can be turned into source text; any other CreateInfo throws
        // UnsupportedOperationException before any GL work.
        if (!(info instanceof URIProgramSource)) throw new UnsupportedOperationException();

        final URIProgramSource uri_src = (URIProgramSource)info;

        final String define_list = uri_src.getDefineList();

        // Each stage starts with the same #define lines, then appends each URI's text in list
        // order. For example, define("A","1") plus one file gives "#define A 1\n" followed by that
        // file's text, and an empty URI list leaves only the defines.
        String vs = define_list;
        for (Uri uri : uri_src.getSourceURI(GLES20.GL_VERTEX_SHADER)
            ) {
            vs += readString(uri);
        }

        String fs = define_list;
        for (Uri uri : uri_src.getSourceURI(GLES20.GL_FRAGMENT_SHADER)
        ) {
            fs += readString(uri);
        }

        final int id = buildProgram(vs, fs);

        final Program.Builder pbld = new Program.Builder()
            .setID(id)
            .setCreateInfo(info);

        // Uniform enumeration throws UnsupportedOperationException for an unhandled type, and the
        // linked program is deleted before rethrowing so a failed build leaves no GL program
        // behind.
        try {
            addActiveUniformList(id, pbld);

            addActiveAttribList(id, pbld);
        } catch (RuntimeException e) {
            GLES20.glDeleteProgram(id);
            throw e;
        }

        return pbld.get();
    }

    /**
     * The three one-element arrays are GL out-parameters reused across calls: values holds the
     * longest name length and then each name's length, and count holds the uniform total and then
     * each uniform's array size.
     */
    private static void addActiveUniformList(final int id, Program.Builder bld)
    {
        final int[] values = new int[1];
        final int[] count = new int[1];
        final int[] type = new int[1];

        GLES20.glGetProgramiv(id, GLES20.GL_ACTIVE_UNIFORMS, count, 0);

        GLES20.glGetProgramiv(id, GLES20.GL_ACTIVE_UNIFORM_MAX_LENGTH, values, 0);

        final int uniformCount = count[0];

        final int uniformMaxLength = values[0];

        // GL's max length counts the terminating null, so every name fits in the buffer; the
        // returned length excludes it, which is why the String uses nameLen. With no active
        // uniforms the loop does not run.
        final byte[] nameBuffer = new byte[uniformMaxLength];

        for (int i = 0; i < uniformCount; ++i){
            GLES20.glGetActiveUniform(id, i, nameBuffer.length, values, 0, count, 0, type, 0, nameBuffer, 0);

            final int nameLen = values[0];

            final int uniformSize = count[0];

            final int uniformType = type[0];

            final String name = new String(nameBuffer, 0, nameLen, Charsets.US_ASCII);

            final int location = GLES20.glGetUniformLocation(id, name);

            // Float scalars, vectors and matrices become plain uniforms; 2D, cube and external OES
            // samplers become samplers; any other type, such as int or bool, aborts the build.
            switch (uniformType) {
                case GLES20.GL_FLOAT:
                case GLES20.GL_FLOAT_VEC2:
                case GLES20.GL_FLOAT_VEC3:
                case GLES20.GL_FLOAT_VEC4:
                case GLES20.GL_FLOAT_MAT2:
                case GLES20.GL_FLOAT_MAT3:
                case GLES20.GL_FLOAT_MAT4:
                    bld.addUniform(location, uniformSize, uniformType, name);
                    break;
                case GLES20.GL_SAMPLER_2D:
                case GLES20.GL_SAMPLER_CUBE:
                case GLES11Ext.GL_SAMPLER_EXTERNAL_OES:
                    bld.addSampler(location, uniformSize, uniformType, name);
                    break;
                default:
                    throw new UnsupportedOperationException("unsupported uniform type: " + uniformType);
            }
        }
    }

    private static void addActiveAttribList(final int id, Program.Builder bld)
    {
        final int[] values = new int[1];
        final int[] count = new int[1];
        final int[] type = new int[1];

        GLES20.glGetProgramiv(id, GLES20.GL_ACTIVE_ATTRIBUTES, count, 0);

        GLES20.glGetProgramiv(id, GLES20.GL_ACTIVE_ATTRIBUTE_MAX_LENGTH, values, 0);

        final int attribCount = count[0];

        final int attribMaxLength = values[0];

        final byte[] nameBuffer = new byte[attribMaxLength];

        // Same query pattern as the uniform list, but every active attribute is recorded whatever
        // its type.
        for (int i = 0; i < attribCount; ++i) {
            GLES20.glGetActiveAttrib(id, i, nameBuffer.length, values, 0, count, 0, type, 0, nameBuffer, 0);

            final int nameLen = values[0];

            final int attribSize = count[0];

            final int attribType = type[0];

            final String name = new String(nameBuffer, 0, nameLen, Charsets.US_ASCII);

            final int location = GLES20.glGetAttribLocation(id, name);

            bld.addAttrib(location, attribSize, attribType, name);
        }
    }

    /**
     * The shaders are deleted in finally whether linking succeeded or not, since a linked program
     * keeps attached shaders until the program itself is deleted. A failed vertex compile leaves f
     * at 0, so only nonzero handles are deleted.
     */
    private static int buildProgram(String vs, String fs) throws ShaderException {
        int v = 0, f = 0, program = 0;

        try {
            v = createShader(GLES20.GL_VERTEX_SHADER, vs);
            f = createShader(GLES20.GL_FRAGMENT_SHADER, fs);

            program = createProgram(v, f);

        } finally {
            if (v != 0) GLES20.glDeleteShader(v);

            if (f != 0) GLES20.glDeleteShader(f);
        }
        return program;
    }

    private static int createProgram(int vs, int fs) throws ShaderException {
        final int program = GLES20.glCreateProgram();

        GLES20.glAttachShader(program, vs);

        GLES20.glAttachShader(program, fs);

        GLES20.glLinkProgram(program);

        final int[] status = new int[1];

        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);

        if (GLES20.GL_TRUE != status[0]) {
            // The info log is read before the program is deleted, because it cannot be queried
            // afterwards.
            final String info_log = GLES20.glGetProgramInfoLog(program);

            GLES20.glDeleteProgram(program);

            throw new ShaderException(info_log, GLES20.GL_LINK_STATUS);
        }
        return program;
    }

    private static int createShader(final int type, final String source) throws ShaderException {
        final int shader = GLES20.glCreateShader(type);

        GLES20.glShaderSource(shader, source);

        GLES20.glCompileShader(shader);

        final int[] status = new int[1];

        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);

        if (GLES20.GL_TRUE != status[0]) {
            final String info_log = GLES20.glGetShaderInfoLog(shader);

            GLES20.glDeleteShader(shader);

            // The full source, defines included, goes into the exception so that compile errors
            // can be matched against the exact text that was compiled.
            throw new ShaderException(info_log, GLES20.GL_COMPILE_STATUS, source);
        }
        return shader;
    }

    private String readString(Uri uri) throws IOException {
        // The URI's host and path together form the asset path; for example, host "shaders" and
        // path "/blit.vert" give "shaders/blit.vert".
        final String ark_path = uri.getHost() + uri.getPath();

        final InputStream istream = _Assets.open(ark_path);

        final InputStreamReader reader = new InputStreamReader(istream);

        // A failure to close is only logged, so text that was read is still returned; read errors
        // still propagate as IOException.
        try {
            return CharStreams.toString(reader);
        } finally {
            try {
                istream.close();
            } catch (IOException e)
            {
                Log.e(TAG, "failed to close asset: " + ark_path, e);
            }
        }
    }
}
