/*
 * Static helpers for OpenGL ES 2.0 work on the thread that holds the current context. They drain
 * and assert the GL error state, compile shaders and link programs, and map the image descriptor's
 * pixel format and type to GL texture enums. They also read a zero-terminated byte name, read
 * pixels into a Bitmap through native code, and turn Android 3x3 matrices into 4x4 column-major
 * arrays. Almost every GL call is followed by _glAssertNoError, so a failure is caught at the call
 * that raised it.
 */
package com.duanqu.qupai.media.gpu;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.util.Log;

import com.duanqu.qupai.media.ImageDescriptor;
import com.duanqu.qupai.utils.Assert;

/**
 * <p>
 *     ES 的工具类。完成 Shader 的编译，connection between Java and c++。
 * </p>
 *
 */
public final class GLUtil {
    public static final int GL_RGBA16F_EXT  = 0x881A;
    public static final int GL_HALF_FLOAT_OES = 0x8D61;
    private static final String TAG = "GLUtil";
    public static final int FLOAT_SIZE = 4;

    /**
     * GL can hold several error flags, and glGetError returns and clears one per call. This drains
     * up to 16 of them and returns the last one read, or 0 when none is set; the cap keeps the
     * loop bounded.
     */
    public static int getLastError(){
        int last_error = 0;
        for(int i = 0; i < 16; ++i){
            int error = GLES20.glGetError();
            if(error == GLES20.GL_NO_ERROR){
                break;
            }
            last_error = error;
        }
        return last_error;
    }

    public static void _glAssertNoError(){
        Assert.assertEquals(GLES20.GL_NO_ERROR, getLastError());
    }

    /**
     * Zero entries are skipped, so the result of a failed compileShader can be passed straight in.
     */
    public static void _glDeleteShader(int... shader_list){
        for(int shader : shader_list){
            if(shader != 0){
                GLES20.glDeleteShader(shader);
                _glAssertNoError();
            }
        }
    }

    public static String toShaderTypeName(int type){
        String s;
        switch(type){
            case GLES20.GL_FRAGMENT_SHADER:
                s = "FragmentShader";
                break;
            case GLES20.GL_VERTEX_SHADER:
                s = "VertexShader";
                break;
            default:
                s = "Shader";
        }
        return s;
    }

    /**
     * 使用 OpenGL ES 的协议，编译 shader。根据 vertex shader 或 fragment shader 执行相应的编译
     *
     * @param type Vertex shader 还是 fragment shader
     * @param source Shader 代码
     * @return 执行编译之后的 shader，若是出错则返回 0
     */
    public static int compileShader(int type, String source){
        int shader = GLES20.glCreateShader(type);   //create
        _glAssertNoError();
        GLES20.glShaderSource(shader, source);      //source
        _glAssertNoError();
        GLES20.glCompileShader(shader);             //compile
        _glAssertNoError();
        int[] compile_status = new int[1];          //verification
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compile_status, 0);
        _glAssertNoError();
        if(compile_status[0] != 1){
            // The info log must be read before the shader object is deleted below.
            String info_log = GLES20.glGetShaderInfoLog(shader);
            _glAssertNoError();
            Log.e(TAG, String.format("shader compilation failure %s: %s", toShaderTypeName(type), info_log));
            Log.d(TAG, source);
            GLES20.glDeleteShader(shader);
            _glAssertNoError();
            shader = 0;
        }
        return shader;
    }

    /**
     * 编译完shader之后，调用这个 shader，构成 ES 的 Program，这样就能在 ES 里面画画了
     *
     * @param vertex_shader vertex shader
     * @param fragment_shader fragment shader
     * @return ES 的 Program 的 Id，若是出错则返回 0
     */
    public static int  _glLinkProgram(int vertex_shader, int fragment_shader){
        int program_id = GLES20.glCreateProgram();  //Create
        _glAssertNoError();
        GLES20.glAttachShader(program_id, fragment_shader);
        _glAssertNoError();
        GLES20.glAttachShader(program_id, vertex_shader);
        _glAssertNoError();
        GLES20.glLinkProgram(program_id);           //Link
        _glAssertNoError();
        int[]   link_status = new int[1];
        GLES20.glGetProgramiv(program_id, GLES20.GL_LINK_STATUS, link_status, 0);
        _glAssertNoError();
        // On failure only the program is deleted; the shaders are left for the caller to delete.
        if(link_status[0] != 1){
            Log.e(TAG, "program link failure: "+GLES20.glGetProgramInfoLog(program_id));
            GLES20.glDeleteProgram(program_id);
            _glAssertNoError();
            program_id = 0;
        }
        return program_id;

    }

    /**
     * Texture unit enums are consecutive, so unit 3 yields GL_TEXTURE3.
     */
    public static int getTIUToken(int tiu){
        return GLES20.GL_TEXTURE0 + tiu;
    }

    /**
     * 将 PixelFormat 转化为 ES 中的 TexelFormat
     */
    public static int getTexelFormat(ImageDescriptor.PixelFormat format) {
        switch(format){
            case Y:
                return GLES20.GL_LUMINANCE;
            case CrCb:
                return GLES20.GL_LUMINANCE_ALPHA;
            case RGBA:
                return GLES20.GL_RGBA;
        }
        // Reached only for a format not handled above; the cast lets the failing assertion stand
        // as the return statement.
        return (Integer) Assert.fail();
    }

    /**
     * 将 PixelFormat 和 PixelType 转化为 GL 的内部格式
     *
     * @param format 像素格式
     * @param type PixelType 类型
     * @return Gl 格式类型
     */
    public static int getTexelInternalFormat(ImageDescriptor.PixelFormat format, ImageDescriptor.PixelType type) {

        // Only RGBA is accepted for either type. F16 selects the half-float RGBA internal format
        // and U8 selects plain GL_RGBA.
        switch(type) {
            case F16:
                switch(format){
                    case RGBA:
                        return GL_RGBA16F_EXT;
                }
                return (Integer) Assert.fail();
            case U8:
                switch(format){
                    case RGBA:
                        return GLES20.GL_RGBA;
                }
                return (Integer) Assert.fail();
        }
        return (Integer) Assert.fail();
    }

    public static int getTexelType(ImageDescriptor.PixelType type) {
        switch(type){
            case F16:
                return GL_HALF_FLOAT_OES;
            case U8:
                return GLES20.GL_UNSIGNED_BYTE;
        }
        return (Integer) Assert.fail();
    }

    /**
     * Returns the bytes before the first zero, so {'a','b',0,'c'} gives "ab". The array must
     * contain a zero byte.
     */
    public static String decodeString(byte[] name){
        int i = 0;
        while(name[i] != 0){
            ++i;
        }
        return new String(name, 0, i);
    }

    public static void getPixels(int x, int y, Bitmap bitmap){
        _getPixels(x, y, bitmap);
    }


    /**
     * 将 Matrix(Android 中的 Matrix) 复制到数组 dst
     *
     * @param dst 目标数组
     * @param m 视图或绘图变化矩阵
     */
    public static void copyFromMatrix3(float[] dst, Matrix m) {

        float[] data = new float[9];

        m.getValues(data);

        // Android stores the 3x3 row-major, while GL wants a column-major 4x4 indexed
        // column*4+row. The third row and column move to the fourth, so a translate of (10,20)
        // lands as dst[12]=10 and dst[13]=20, and the z row and column keep the identity.
        android.opengl.Matrix.setIdentityM(dst, 0);
        dst[0]  = data[0];
        dst[4]  = data[1];
        dst[12] = data[2];
        dst[1]  = data[3];
        dst[5]  = data[4];
        dst[13] = data[5];
        dst[3]  = data[6];
        dst[7]  = data[7];
        dst[15] = data[8];
    }

    public static void importFromMatrix3(float[] dst, Matrix m){
        float[] values = new float[16];
        copyFromMatrix3(values, m);

        // translateM and scaleM post-multiply, so a point is first scaled by (0.5,-0.5) and then
        // shifted by 0.5. Clip x from -1 to 1 becomes 0 to 1, and clip y 1 becomes 0 while -1
        // becomes 1. The Android matrix is thus applied in a unit square with y pointing down.
        android.opengl.Matrix.translateM(values, 0, 0.5F, 0.5F, 0.0F);
        android.opengl.Matrix.scaleM(values, 0, 0.5F, -0.5F, 1.0F);

        float[] perspective = new float[16];

        // This ortho maps the unit square back to clip space with y flipped again: x 0 goes to -1
        // and 1 to 1, y 0 goes to 1 and 1 to -1, and z is unchanged. An identity Android matrix
        // therefore yields an identity dst.
        android.opengl.Matrix.orthoM(perspective, 0, 0.0F, 1.0F, 1.0F, 0.0F, 1.0F, -1.0F);
        android.opengl.Matrix.multiplyMM(dst, 0, perspective, 0, values, 0);
    }

    private static native void _getPixels(int x, int y, Bitmap bitmap);

}
