/*
 * Static GLES20 helpers: generators that return one object name each, texture-unit lookup, pixel
 * readback through native code, error checking, and creation of a filled array buffer or 2D
 * texture. The GL calls need a current context on the calling thread.
 */
package com.duanqu.qupai.gl;

import static android.opengl.GLES20.*;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;

public class GLES20Util {

    public static int genBuffer() {

        // A one-element array receives the single generated name, and each gen helper here uses
        // the same pattern.
        int[] tmp = new int[1];
        GLES20.glGenBuffers(1, tmp, 0);

        return tmp[0];
    }

    public static int genFramebuffer() {

        int[] tmp = new int[1];
        GLES20.glGenFramebuffers(1, tmp, 0);

        return tmp[0];

    }

    public static int genTexture(){

        int[] tmp = new int[1];
        GLES20.glGenTextures(1, tmp, 0);

        return tmp[0];

    }

    public static int getTextureUnitID(int index) {

        // GL_TEXTURE0 .. GL_TEXTURE31
        if (index >= 32) {
            throw new UnsupportedOperationException();
        }

        // The unit constants are consecutive, so index 3 gives GL_TEXTURE3.
        return GL_TEXTURE0 + index;

    }

    public static int genRenderBuffer(){

        int[] tmp = new int[1];
        GLES20.glGenRenderbuffers(1,tmp , 0);

        return tmp[0];

    }
    
    public static void readPixels(int x, int y, Bitmap bitmap){
        
        // Format and type are derived from the bitmap's config, so the native read is told the
        // bitmap's own pixel layout.
        int format  = GLUtils.getInternalFormat(bitmap);
        int type    = GLUtils.getType(bitmap);
        nativeReadPixels(x, y, format, type, bitmap);
        
    }

    public static int getInteger(int pname) {
        int[] tmp = new int[1];
        GLES20.glGetIntegerv(pname, tmp, 0);
        return tmp[0];
    }
    
    public static void checkGLError() {
        // glGetError returns one flag per call, so only one pending error is reported and thrown.
        // The hex text is the GL enum value, for example 0x500.
        int error = GLES20.glGetError();

        if (error != GLES20.GL_NO_ERROR) {

            String msg = "glError 0x" + Integer.toHexString(error) ;

            Log.e("GL", msg);

            throw new RuntimeException(msg);

        }
    }
    
    public static int createArrayBuffer(ByteBuffer data) {

        int buffer = GLES20Util.genBuffer();
        glBindBuffer(GL_ARRAY_BUFFER, buffer);
        // Uploads capacity bytes, regardless of the buffer's position, and leaves the new buffer
        // bound to GL_ARRAY_BUFFER.
        glBufferData(GL_ARRAY_BUFFER,
                data.capacity(), data, GL_STATIC_DRAW);

        return buffer;
    }

    public static int createTexture(Bitmap bitmap) {

        int texture = GLES20Util.genTexture();
        glBindTexture(GL_TEXTURE_2D, texture);
        // Fills mip level 0 from the bitmap and leaves the texture bound on the active unit.
        // Filtering and wrap are set later, when RendererImpl applies a sampler.
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

        return texture;

    }

    private static native void nativeReadPixels(int x, int y, int format, int type, Bitmap bitmap);

}
