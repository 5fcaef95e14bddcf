package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.duanqu.qupai.gl.ShaderCache;
import com.duanqu.qupai.gl.Texture;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Runs the committed graph of a RendererClient as the camera's Renderer: on each draw it realizes
 * the nodes that came in, unrealizes those that went out, refreshes the changed ones and draws
 * them in order, the last into the RenderOutput.
 */
public final class RendererProcessor implements Renderer, Node.OnDataChangedListener {

    private final RendererClient _Client;
    private final ShaderCache _Cache;

    /**
     * Realized nodes, in drawing order. GL thread only.
     */
    private final ArrayList<Node> _Active = new ArrayList<Node>();

    private final HashSet<Node> _Changed = new HashSet<Node>();

    private boolean _Realized;
    private RenderOutput _Output;
    private Texture _InputTexture;
    private float[] _InputTransform;
    private int _InputWidth;
    private int _InputHeight;
    private Rect _Crop;

    public RendererProcessor(RendererClient client, AssetManager assets) {
        _Client = client;
        _Cache = new ShaderCache(assets);
    }

    /**
     * The shader cache the nodes build their programs with.
     */
    public ShaderCache getCache() {
        return _Cache;
    }

    @Override
    public void realize() {
        _Realized = true;
    }

    @Override
    public void unrealize() {
        for (Node node : _Active) {
            node.unrealize();
            node.setDataChangedListener(null);
        }
        _Active.clear();
        // The programs died with the context.
        _Cache.clear();
        _Realized = false;
    }

    @Override
    public void setInputTransform(float[] mat4) {
        _InputTransform = mat4;
    }

    @Override
    public void isMirrored(boolean mirrored) {

    }

    /**
     * A new crop size rebuilds the node targets at the next draw.
     */
    @Override
    public void setInputSize(int width, int height, Rect crop) {
        final boolean resized = _Crop == null
                || _Crop.width() != crop.width() || _Crop.height() != crop.height();
        _InputWidth = width;
        _InputHeight = height;
        _Crop = crop;
        if (resized && _Realized) {
            for (Node node : _Active) {
                node.unrealize();
            }
            _Active.clear();
        }
    }

    @Override
    public void setInputTexture(Texture texture) {
        _InputTexture = texture;
    }

    @Override
    public void setRenderOutput(RenderOutput output) {
        _Output = output;
    }

    @Override
    public void onDataChanged(Node node) {
        synchronized (_Changed) {
            _Changed.add(node);
        }
    }

    @Override
    public void draw() {
        // Nothing is drawn before the camera has given its frame size.
        if (!_Realized || _Output == null || _Crop == null) {
            return;
        }

        final List<Node> graph = _Client.getCommitted();
        sync(graph);

        final Node[] changed;
        synchronized (_Changed) {
            changed = _Changed.toArray(new Node[_Changed.size()]);
            _Changed.clear();
        }
        for (Node node : changed) {
            if (_Active.contains(node)) {
                node.refresh();
            }
        }

        final int count = _Active.size();
        for (int i = 0; i < count - 1; i++) {
            final Node node = _Active.get(i);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, node.getRenderTarget().framebuffer);
            GLES20.glViewport(0, 0, _Crop.width(), _Crop.height());
            prepare(node);
            node.draw();
        }

        _Output.beginFrame();
        if (count > 0) {
            final Node last = _Active.get(count - 1);
            prepare(last);
            last.draw();
        }
        _Output.endFrame();
    }

    private void prepare(Node node) {
        if (node instanceof CameraNode) {
            ((CameraNode) node).setInput(_InputTexture, _InputTransform, _InputWidth, _InputHeight, _Crop);
        }
    }

    /**
     * Brings the realized nodes in line with the committed list, in its order.
     */
    private void sync(List<Node> graph) {
        for (Node node : _Active) {
            if (!graph.contains(node)) {
                node.unrealize();
                node.setDataChangedListener(null);
            }
        }
        final ArrayList<Node> previous = new ArrayList<Node>(_Active);
        _Active.clear();
        for (Node node : graph) {
            if (!previous.contains(node)) {
                node.setOutputSize(_Crop.width(), _Crop.height());
                node.setDataChangedListener(this);
                node.realize();
            }
            _Active.add(node);
        }
    }
}
