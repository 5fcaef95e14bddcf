package com.duanqu.qupai.render;

import android.opengl.GLES20;

import com.duanqu.qupai.gl.ArrayGeometryData;
import com.duanqu.qupai.gl.GLES20Util;
import com.duanqu.qupai.gl.RendererImpl;
import com.duanqu.qupai.gl.Sampler;
import com.duanqu.qupai.gl.ShaderCache;
import com.duanqu.qupai.gl.Texture;
import com.duanqu.qupai.gl.VertexAccessor;

import java.util.ArrayList;

/**
 * One pass of the render graph. A node draws into its render target, which the nodes relying on
 * it read as a texture; the last node of the graph draws into the RenderOutput instead. realize,
 * refresh, draw and unrealize run on the GL thread, called by the RendererProcessor.
 */
public abstract class Node {

    public enum Kind {
        /**
         * Reads its input (the camera or the nodes it relies on) and gives one output texture.
         */
        IO
    }

    public interface OnDataChangedListener {
        /**
         * The node's settings changed; its refresh() should run before the next draw.
         */
        void onDataChanged(Node node);
    }

    /**
     * A color texture and the framebuffer that renders into it.
     */
    public static final class RenderTarget {

        private final Texture _Texture = new Texture();
        final int framebuffer;

        RenderTarget(int width, int height) {
            _Texture.target = GLES20.GL_TEXTURE_2D;
            _Texture.id = GLES20Util.genTexture();
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _Texture.id);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

            framebuffer = GLES20Util.genFramebuffer();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, _Texture.id, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        public Texture getTexture() {
            return _Texture;
        }

        void release() {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{_Texture.id}, 0);
        }
    }

    protected static final Sampler TEXTURE_SAMPLER = new Sampler(
            GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

    /**
     * _GeometryData holds one quad over the whole target as a triangle strip, each vertex a
     * position (x, y) followed by a texture coordinate (s, t).
     */
    private static final float[] QUAD = {
            -1, -1, 0, 0,
            1, -1, 1, 0,
            -1, 1, 0, 1,
            1, 1, 1, 1,
    };

    protected static final VertexAccessor POSITION_ACCESSOR =
            new VertexAccessor(2, GLES20.GL_FLOAT, 16, 0);
    protected static final VertexAccessor TEX_COORD_ACCESSOR =
            new VertexAccessor(2, GLES20.GL_FLOAT, 16, 8);

    protected final Kind _Kind;

    protected final ArrayList<Node> _RelyNodes = new ArrayList<Node>();

    protected ShaderCache _ShaderCache;

    protected volatile OnDataChangedListener _DataChangedListener;

    /**
     * Valid between realize and unrealize.
     */
    protected ArrayGeometryData _GeometryData;
    protected RendererImpl _Impl;
    private RenderTarget _RenderTarget;

    private int _Width = 1;
    private int _Height = 1;

    protected Node(Kind kind) {
        _Kind = kind;
    }

    public void setShaderCache(ShaderCache cache) {
        _ShaderCache = cache;
    }

    /**
     * The nodes whose output this node reads, in the order its passes expect them.
     */
    public void addRelyNode(Node node) {
        _RelyNodes.add(node);
    }

    public RenderTarget getRenderTarget() {
        return _RenderTarget;
    }

    void setDataChangedListener(OnDataChangedListener listener) {
        _DataChangedListener = listener;
    }

    /**
     * Size of the render target; takes effect at the next realize.
     */
    void setOutputSize(int width, int height) {
        _Width = width;
        _Height = height;
    }

    /**
     * Makes the GL objects of the node; subclasses call this first, then build their passes.
     */
    public void realize() {
        _GeometryData = ArrayGeometryData.wrap(QUAD.clone());
        _Impl = new RendererImpl();
        _RenderTarget = new RenderTarget(_Width, _Height);
    }

    /**
     * Applies the settings changed since the last draw.
     */
    public abstract void refresh();

    public abstract void draw();

    public void unrealize() {
        if (_RenderTarget != null) {
            _RenderTarget.release();
            _RenderTarget = null;
        }
        if (_GeometryData != null) {
            _GeometryData.release();
            _GeometryData = null;
        }
        _Impl = null;
    }
}
