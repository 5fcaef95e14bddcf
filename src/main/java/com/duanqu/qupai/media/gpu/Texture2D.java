/*
 * Reference-counted GL 2D texture that remembers its sampler and its upload format and type. When
 * the last reference goes, a pooled texture returns to its recycler, while one without a recycler
 * deletes its GL name. Callers bind it with edit before any upload or sampler change, since those
 * calls act on whatever texture is currently bound to GL_TEXTURE_2D.
 */
package com.duanqu.qupai.media.gpu;

import android.opengl.GLES20;

import com.duanqu.qupai.buffer.AtomicShareable;
import com.duanqu.qupai.buffer.Recycler;
import com.duanqu.qupai.media.ImageDescriptor;

import java.nio.Buffer;

/**
 *
 * Texture2D
 */
public class Texture2D extends AtomicShareable<Texture2D> {
    
    private Sampler _Sampler;
    /**
     * GL texture name; 0 means none, which setID, abandon and onLastRef rely on.
     */
    private int ID_;
    private int _Format;
    private int _Type;

    public Texture2D(Recycler<Texture2D> recycler, Sampler sampler) {
        super(recycler);

        this._Sampler = sampler;
    }

    public void setID(int id) {
        ID_ = id;
    }

    public int getID() {
        return ID_;
    }
    
    /**
     * Clears the name without a GL call, so a later onLastRef skips glDeleteTextures.
     */
    public void abandon() {
        ID_ = 0;
    }

    @Override
    protected void onLastRef() {

        if(_Recycler != null) {

            _Recycler.recycle(this);
            return;
        }

        // Only a positive name is deleted, so an abandoned texture or one that never got a name
        // makes no GL call.
        if(ID_ > 0) {

            GLES20.glDeleteTextures(1, new int[]{ID_}, 0);
            GLUtil._glAssertNoError();
        }
    }

    /**
     * Activates the texture unit derived from tiu, then binds this texture there; returns this so
     * an upload or setSampler can follow in one chain.
     */
    public Texture2D edit(int tiu) {
        GLES20.glActiveTexture(GLUtil.getTIUToken(tiu));
        GLUtil._glAssertNoError();

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ID_);
        GLUtil._glAssertNoError();

        return this;
    }

    /**
     * Records format and type for texSubImage2D, and passes format as both the internal and the
     * pixel format; a null buffer allocates without filling.
     */
    public void texImage2D(int target, int width, int height, int type, int format, Buffer buffer) {
        _Format = format;
        _Type = type;

        GLES20.glTexImage2D(target, 0, format, width, height, 0, format, type, buffer);
        GLUtil._glAssertNoError();
    }

    /**
     * Reuses the format and type stored by the last texImage2D, so a full upload must come first;
     * before that both fields hold 0.
     */
    public void texSubImage2D(int target, int xoffset, int yoffset, int width, int height, Buffer buffer) {
        GLES20.glTexSubImage2D(target, 0, xoffset, yoffset, width, height, _Format, _Type, buffer);
        GLUtil._glAssertNoError();
    }

    /**
     * Compares by identity and sets the four parameters only on a change. The constructor stores
     * its sampler without GL calls, so passing that same instance again issues nothing.
     */
    public Texture2D setSampler(Sampler sampler) {
        if(_Sampler != sampler){
            _Sampler = sampler;

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, sampler.min_filter);
            GLUtil._glAssertNoError();

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, sampler.mag_filter);
            GLUtil._glAssertNoError();

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, sampler.wrap_s);
            GLUtil._glAssertNoError();

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, sampler.wrap_t);
            GLUtil._glAssertNoError();
        }

        return this;
    }

    /**
     * Key for pools and framebuffers; two descriptors are equal when width, height, format and
     * type all match.
     */
    public static final class Descriptor {

        public final int width;

        public final int height;

        public final int format;
        
        public final int type;

        public Descriptor(int w, int h, int _format, int _type) {
            width = w;
            height = h;
            format = _format;
            type = _type;
        }
        
        /**
         * Takes the size from the buffer the plane refers to, the format from the plane, and the
         * type from the buffer.
         */
        public Descriptor(ImageDescriptor desc, int plane_id) {
            final ImageDescriptor.PlaneFormat plane = desc.getPlane(plane_id);

            final ImageDescriptor.BufferFormat buffer = desc.getBuffer(plane.buffer);
            
            width = buffer.width;
            height = buffer.height;
            
            format = GLUtil.getTexelFormat(plane.format);
            type = GLUtil.getTexelType(buffer.type);
        }
        public boolean isCompatible(ImageDescriptor desc, int plane_id) {
            return new Descriptor(desc, plane_id).equals(this);
        }
        
        @Override
        public boolean equals(Object o) {
            if(o instanceof Descriptor){

                Descriptor d = (Descriptor) o;

                return  width == d.width &&
                        height == d.height &&
                        format == d.format &&
                        type == d.type;
            }
            return false;
        }
    }
}
