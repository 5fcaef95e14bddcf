package com.duanqu.qupai.render;

import android.graphics.Rect;

import com.duanqu.qupai.gl.BeautySkinning;
import com.duanqu.qupai.gl.GlFilter;
import com.duanqu.qupai.gl.GlProgram;
import com.duanqu.qupai.gl.Texture;

/**
 * The source of the render graph: draws the crop of the camera frame, through the camera's
 * texture transform, into its render target.
 */
public final class CameraNode extends Node {

    private Texture _Input;
    private float[] _Transform;
    private int _InputWidth;
    private int _InputHeight;
    private Rect _Crop;

    private GlProgram _Program;
    private int _ProgramTarget;

    public CameraNode() {
        super(Kind.IO);
    }

    void setInput(Texture texture, float[] transform, int width, int height, Rect crop) {
        _Input = texture;
        _Transform = transform;
        _InputWidth = width;
        _InputHeight = height;
        _Crop = crop;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void draw() {
        if (_Input == null || _Crop == null) {
            return;
        }
        // The fragment shader depends on the texture target (external OES for a SurfaceTexture).
        if (_Program == null || _ProgramTarget != _Input.target) {
            if (_Program != null) {
                _Program.release();
            }
            _Program = new GlProgram(GlFilter.getStandardVertShader(),
                    GlFilter.getStandardFragShader(_Input.target));
            _ProgramTarget = _Input.target;
        }
        BeautySkinning.drawFirstCameraTexture(_Program, _Input.target, _Input.id,
                GlProgram.getVertexArray(_InputWidth, _InputHeight), GlProgram.mTextureCoord,
                _Transform, GlProgram.getScaleTranslation(_Crop));
    }

    @Override
    public void unrealize() {
        if (_Program != null) {
            _Program.release();
            _Program = null;
        }
        super.unrealize();
    }
}
