/*
 * Owns GL objects shared by the rendering code and creates them around the GraphicsContext
 * lifecycle. Samplers, framebuffers and texture pools are deduplicated by a linear scan for an
 * equal key, so repeated requests return the same instance. Framebuffers and programs requested
 * before a context exists are only registered; onAttach gives every unnamed framebuffer a GL name,
 * and onCreate links every registered program. Once attached, new framebuffers and programs are
 * created at the time they are requested.
 */
package com.duanqu.qupai.media.gpu;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.duanqu.qupai.buffer.Allocator;
import com.duanqu.qupai.buffer.Pool;
import com.duanqu.qupai.buffer.Recycler;
import com.duanqu.qupai.egl.GraphicsContext;
import com.duanqu.qupai.geom.Rect;
import com.duanqu.qupai.media.ShareableBitmap;
import com.duanqu.qupai.media.gpu.effect.BitmapToTexture2D;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * ResourceManager
 */
public class ResourceManager extends GraphicsContext.Observer.Stub {

    /**
     * Set by onCreate and onAttach and cleared by onDetach; decides whether new framebuffers and
     * programs get GL objects right away.
     */
    private boolean _Attached = false;

    private Framebuffer _CurrentFramebuffer;

    private final AssetLoader _AssetRepo;
    
    private final ArrayList<Sampler> _SamplerList
            = new ArrayList<Sampler>();

    private final ArrayList<Framebuffer> _FramebufferList
            = new ArrayList<Framebuffer>();

    private final ArrayList<Program> _ProgramList
            = new ArrayList<Program>();

    /**
     * Scratch array for the single name returned by glGenTextures.
     */
    private final int[] _NameTemp = new int[1];

    private final ArrayList<Pool<Texture2D>> _Texture2DPoolList
            = new ArrayList<Pool<Texture2D>>();

    public ResourceManager(AssetLoader asset_repo){
        _AssetRepo = asset_repo;
        // Registers a default sampler first, so index 0 always exists; both newTexture methods
        // hand that entry to every texture they create.
        getSampler(GLES20.GL_NEAREST_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT, GLES20.GL_REPEAT);
    }

    @Override
    public void onCreate(GraphicsContext gc) {
        _Attached = true;

        for(Program p : _ProgramList) {
            p.onContextCreate(_AssetRepo);
        }
    }

    @Override
    public void onPrepare(GraphicsContext gc) {

    }

    @Override
    public void onAttach(GraphicsContext gc) {
        _Attached = true;

        initializeFramebufferList();
    }

    @Override
    public void onDetach(GraphicsContext gc) {
        _Attached = false;
    }

    @Override
    public void onError(GraphicsContext gc, int err_code) {

    }

    /**
     * Uses one filter for both minification and magnification, and one wrap mode for both axes.
     */
    public Sampler getSampler(int filter, int wrap) {
        return getSampler(filter, filter, wrap, wrap);
    }

    /**
     * Returns an existing equal sampler when there is one, so callers share instances; this
     * matters because Texture2D.setSampler compares samplers by identity.
     */
    public Sampler getSampler(int min_filter, int mag_filter, int wrap_s, int wrap_t) {
        final Sampler s = new Sampler(mag_filter, min_filter, wrap_s, wrap_t);

        for(Sampler i : _SamplerList) {
            if(i.equals(s)) {
                return i;
            }
        }

        _SamplerList.add(s);

        return s;
    }

    /**
     * Collects only framebuffers still holding ID 0 and names all of them with one
     * glGenFramebuffers call, assigning names in list order; with nothing unnamed it makes no GL
     * call.
     */
    private void initializeFramebufferList() {
        if(_FramebufferList.isEmpty()) {
            return;
        }

        final ArrayList<Framebuffer> list
                = new ArrayList<Framebuffer>(_FramebufferList.size());

        for(Framebuffer fbo : _FramebufferList) {

            if(fbo.getID() == 0) {

                list.add(fbo);
            }
        }

        if(list.isEmpty()) {
            return;
        }

        final int[] framebuffers = new int[list.size()];

        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        GLUtil._glAssertNoError();

        for(int i = 0, count = list.size(); i < count; ++i) {
            list.get(i).setID(framebuffers[i]);
        }
    }

    /**
     * Looks up by descriptor equality; a new framebuffer is named immediately when attached,
     * otherwise on the next onAttach.
     */
    public Framebuffer getFramebuffer(Texture2D.Descriptor desc) {
        for(Framebuffer fbo : _FramebufferList) {

            if(fbo.getDescriptor().equals(desc)) {

                return fbo;
            }
        }

        final Framebuffer fbo = new Framebuffer(desc);

        _FramebufferList.add(fbo);

        if(_Attached) {
            initializeFramebufferList();
        }

        return fbo;
    }

    /**
     * Binds the framebuffer and records it, so getFramebuffer() reports it until resetFramebuffer
     * binds the default target 0 and clears it to null.
     */
    public void setFramebuffer(Framebuffer fbo) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.getID());
        GLUtil._glAssertNoError();

        _CurrentFramebuffer = fbo;
    }

    public void resetFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLUtil._glAssertNoError();

        _CurrentFramebuffer = null;
    }

    public Framebuffer getFramebuffer() {
        return _CurrentFramebuffer;
    }

    /**
     * Passes a null recycler, so dropping the last reference deletes the GL texture instead of
     * recycling it. The bitmap is uploaded as level 0 into the texture that edit(7) has just
     * bound.
     */
    public Texture2D newTexture(Bitmap bitmap) {
        final Texture2D texture = new Texture2D(null, _SamplerList.get(0));

        GLES20.glGenTextures(1, _NameTemp, 0);
        GLUtil._glAssertNoError();

        texture.setID(_NameTemp[0]);

        texture.edit(7);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLUtil._glAssertNoError();

        return texture;
    }

    /**
     * Allocates storage from the descriptor with a null buffer, so the texels start undefined; the
     * recycler sends the texture back to its pool when the last reference goes.
     */
    protected Texture2D newTexture(Recycler<Texture2D> recycler, Texture2D.Descriptor desc) {

        final Texture2D texture = new Texture2D(recycler, _SamplerList.get(0));

        GLES20.glGenTextures(1, _NameTemp, 0);
        GLUtil._glAssertNoError();

        texture.setID(_NameTemp[0]);

        texture.edit(7)
                .texImage2D(GLES20.GL_TEXTURE_2D, desc.width, desc.height, desc.type, desc.format, null);

        return texture;
    }

    public FramebufferRenderOutput getFramebufferRenderOutput(Texture2D.Descriptor desc){
        return getFramebufferRenderOutput(
                desc, new Rect(0, 0, desc.width, desc.height));
    }

    /**
     * Defaults to RGBA with one unsigned byte per channel, and the viewport covers the whole
     * texture.
     */
    public FramebufferRenderOutput getFramebufferRenderOutput(int w, int h) {
        return getFramebufferRenderOutput(new Texture2D.Descriptor(
                w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE));
    }

    /**
     * A new render output is created on every call; unlike framebuffers and pools, these are not
     * cached.
     */
    public FramebufferRenderOutput getFramebufferRenderOutput(
            Texture2D.Descriptor desc, Rect viewport){
        return new FramebufferRenderOutput(this, desc, viewport);
    }

    /**
     * Linked now when attached, otherwise by the next onCreate; either way the returned Program is
     * also kept for later contexts.
     */
    public Program addProgram(Program.Builder builder) {
        final Program prog = new Program(builder);

        _ProgramList.add(prog);

        if(_Attached) {
            prog.onContextCreate(_AssetRepo);
        }
        return prog;
    }

    public Pool<Texture2D> getPool(Texture2D.Descriptor desc) {
        for(Pool<Texture2D> texture2DPool : _Texture2DPoolList) {

            // Every pool in the list was created below with a Texture2DAlloc, so this cast holds
            // for each of them.
            if(((Texture2DAlloc)texture2DPool.getAllocator()).descriptor.equals(desc)) {

                return texture2DPool;
            }
        }

        final Pool<Texture2D> pool = new Pool<Texture2D>(new Texture2DAlloc(desc));

        _Texture2DPoolList.add(pool);

        return pool;
    }

    /**
     * Loads the bitmap from the asset repository on every call and wraps it in a new
     * BitmapToTexture2D.
     */
    public BitmapToTexture2D getTexture2D(String key) {
        final Bitmap bitmap = _AssetRepo.getBitmap(key);

        return new BitmapToTexture2D(this, new ShareableBitmap(bitmap));
    }

    private class Texture2DAlloc implements Allocator<Texture2D> {
        public final Texture2D.Descriptor descriptor;

        public Texture2DAlloc(Texture2D.Descriptor desc) {
            descriptor = desc;
        }

        /**
         * A recycled texture is reset and handed back with its GL name and storage intact; only an
         * empty slot creates a new texture sized from the descriptor.
         */
        @Override
        public Texture2D allocate(Recycler<Texture2D> recycler, Texture2D reused) {
            if(reused != null) {
                reused.reset();
            }else{
                reused = newTexture(recycler, descriptor);
            }
            return reused;
        }

        /**
         * Deletes nothing, so the GL texture of a released object stays allocated.
         */
        @Override
        public void release(Texture2D object) {

        }
    }
}
