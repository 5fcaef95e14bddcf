/*
 * Renders camera frames to a RenderOutput, either directly or through a skin-smoothing chain when
 * beauty is on. With beauty on, draw renders the input texture into an offscreen crop-sized
 * texture, blurs it twice through two more offscreen buffers, and then draws the smoothing shader
 * into the output using that copy, the blurred result and a palette texture. The palette and the
 * blur program are chosen from _Progress through BeautySkinTool and cached per level. realize must
 * run before draw, and setInputSize reallocates the offscreen buffers when the crop size changes.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.duanqu.qupai.gl.BeautySkinning;
import com.duanqu.qupai.gl.GlFilter;
import com.duanqu.qupai.gl.GlFrameBuffer;
import com.duanqu.qupai.gl.GlProgram;
import com.duanqu.qupai.gl.GlTexture;
import com.duanqu.qupai.gl.Texture;

import java.io.IOException;
import java.io.InputStream;

public class BeautyRenderer implements Renderer{

    private static final String TAG = "BeautyRenderer";

    /**
     * Sigma used to generate the Gauss shaders; its square root divided by the crop size is also
     * the sampling step of each blur pass.
     */
    private final float _Sigma = 2f;

    private int _PreviewWidth = 640;
    private int _PreviewHeight = 360;
    private Texture _InputTexture;
    /**
     * Sets the size of every offscreen texture; stays 640x360 until setInputSize supplies a crop
     * of a different size.
     */
    private Rect _Crop = new Rect(0, 0, 640, 360);

    private float[] _TextureTransform;

    RenderOutput _RenderOutput;
    /**
     * Read by realize when building _CameraProgram, so setInputTextureTarget must be called before
     * realize for the shader to match the target.
     */
    private int _InputTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    private GlTexture _CameraTexture;
    private GlFrameBuffer _CameraFrameBuffer;
    private GlProgram _CameraProgram;
    private GlProgram _SmoothProgram;
    private GlTexture _SmoothTexture;
    private GlProgram _GaussProgram;
    private GlTexture _GaussTexture1;
    private GlFrameBuffer _GaussFrameBuffer1;
    private GlTexture _GaussTexture2;
    private GlFrameBuffer _GaussFrameBuffer2;

    /**
     * Written from other threads through setBeautyOn and updateProgress, and read once per frame
     * by draw.
     */
    private volatile boolean _BeautyOn = false;

    /**
     * The default of 80 selects palette level 6 and blur level 3.
     */
    private volatile int _Progress = 80;
    private AssetManager _AssetManager;
    /**
     * Lazy caches indexed by level-1: seven palette levels and four blur levels, matching the
     * ranges that BeautySkinTool returns.
     */
    private GlTexture[] _SmoothList = new GlTexture[7];
    private GlProgram[] _GaussProgramList = new GlProgram[4];

    public BeautyRenderer(AssetManager assets) {
        _AssetManager = assets;
    }

    @Override
    public void realize() {
        // Allocated at the current crop size; setInputSize reallocates these buffers when that
        // size changes.
        _CameraTexture = new GlTexture(GLES20.GL_TEXTURE_2D, _Crop.width(), _Crop.height());
        _CameraFrameBuffer = new GlFrameBuffer(_CameraTexture.getID());
        //第一次垂直 水平模糊
        _GaussTexture1 = new GlTexture(GLES20.GL_TEXTURE_2D, _Crop.width(), _Crop.height());
        _GaussFrameBuffer1 = new GlFrameBuffer(_GaussTexture1.getID());
        //第二次垂直 水平模糊
        _GaussTexture2 = new GlTexture(GLES20.GL_TEXTURE_2D, _Crop.width(), _Crop.height());
        _GaussFrameBuffer2 = new GlFrameBuffer(_GaussTexture2.getID());

        // The camera shader is compiled for the value _InputTextureTarget holds at this moment.
        _CameraProgram = new GlProgram(GlFilter.getStandardVertShader(), GlFilter.getStandardFragShader(_InputTextureTarget));
        _SmoothProgram = new GlProgram(GlFilter.getBeautySkinningVertShader(), GlFilter.getBeautySkinningFragShader());

        _SmoothTexture = null;
        _GaussProgram = null;

        // Empties both level caches so their palettes and blur programs are rebuilt lazily on the
        // next beauty frame.
        releaseSmoothTexture();
        releaseGaussProgram();
    }

    @Override
    public void unrealize() {
        // Releases every GL object and nulls each reference, including both level caches, so a
        // later realize starts from scratch.
        if(_CameraFrameBuffer != null) {
            _CameraFrameBuffer.release();
        }
        _CameraFrameBuffer = null;
        if(_CameraTexture != null) {
            _CameraTexture.release();
        }
        _CameraTexture = null;
        releaseSmoothTexture();
        if(_GaussFrameBuffer1 != null) {
            _GaussFrameBuffer1.release();
        }
        if(_GaussTexture1 != null) {
            _GaussTexture1.release();
        }
        _GaussTexture1 = null;
        _GaussFrameBuffer1 = null;
        if(_GaussFrameBuffer2 != null) {
            _GaussFrameBuffer2.release();
        }
        if(_GaussTexture2 != null) {
            _GaussTexture2.release();
        }
        _GaussTexture2 = null;
        _GaussFrameBuffer2 = null;
        if(_CameraProgram != null) {
            _CameraProgram.release();
        }
        _CameraProgram =null;
        releaseGaussProgram();
        if(_SmoothProgram != null) {
            _SmoothProgram.release();
        }
        _SmoothProgram = null;
        _SmoothTexture = null;
        _GaussProgram = null;

    }

    @Override
    public void setInputTransform(float[] mat4) {
        _TextureTransform = mat4;
    }

    @Override
    public void isMirrored(boolean isMirrored) {

    }

    @Override
    public void setInputSize(int width, int height, Rect crop) {
        _PreviewWidth = width;
        _PreviewHeight = height;
        // Only a change of crop width or height reallocates the buffers. A crop that moves but
        // keeps its size reuses them, and _Crop is still updated so the scale and translation
        // follow the new position.
        if(_Crop.width() != crop.width() || _Crop.height() != crop.height()) {
            if(_CameraTexture != null) {
                _CameraTexture.release();
            }
            _CameraTexture = new GlTexture(GLES20.GL_TEXTURE_2D, crop.width(), crop.height());
            if(_CameraFrameBuffer != null) {
                _CameraFrameBuffer.release();
            }
            _CameraFrameBuffer = new GlFrameBuffer(_CameraTexture.getID());

            if(_GaussTexture1 != null) {
                _GaussTexture1.release();
            }
            _GaussTexture1 = new GlTexture(GLES20.GL_TEXTURE_2D, crop.width(), crop.height());
            if(_GaussFrameBuffer1 != null) {
                _GaussFrameBuffer1.release();
            }
            _GaussFrameBuffer1 = new GlFrameBuffer(_GaussTexture1.getID());

            if(_GaussTexture2 != null) {
                _GaussTexture2.release();
            }
            _GaussTexture2 = new GlTexture(GLES20.GL_TEXTURE_2D, crop.width(), crop.height());
            if(_GaussFrameBuffer2 != null) {
                _GaussFrameBuffer2.release();
            }
            _GaussFrameBuffer2 = new GlFrameBuffer(_GaussTexture2.getID());
        }
        _Crop = crop;

    }

    @Override
    public void setInputTexture(Texture texture) {
        _InputTexture = texture;
    }

    public void setInputTextureTarget(int target) {
        _InputTextureTarget = target;
    }

    @Override
    public void setRenderOutput(RenderOutput renderOutput) {
        _RenderOutput = renderOutput;
    }

    @Override
    public void draw() {
        // Beauty path: input into _CameraTexture, blur into Gauss1, blur again into Gauss2, then
        // combine the results into the output.
        if(_BeautyOn) {
            // _Progress is read once here, so a concurrent update takes effect from the next
            // frame.
            updateTextureByProgress(_Progress);

            beginFrame(_CameraFrameBuffer.getID(), _Crop.width(), _Crop.height());
            BeautySkinning.drawFirstCameraTexture(_CameraProgram, _InputTextureTarget, _InputTexture.id,
                    GlProgram.getVertexArray(_PreviewWidth, _PreviewHeight), GlProgram.mTextureCoord, _TextureTransform,
                    GlProgram.getScaleTranslation(_Crop));

            // The step is sqrt(2)/width by sqrt(2)/height; for a 640x360 crop that is about
            // 0.00221 by 0.00393.
            BeautySkinning.drawSecondGaussTexture(_GaussProgram, _GaussFrameBuffer1.getID(), _CameraTexture.getID(),
                    GlProgram.mVertexLocation, GlProgram.mTextureCoord, (float) Math.sqrt(_Sigma)/_Crop.width(),
                    (float) Math.sqrt(_Sigma)/_Crop.height(), _Crop.width(), _Crop.height());

            // The second pass reads the first blur's output, which is why it writes to a separate
            // framebuffer.
            BeautySkinning.drawSecondGaussTexture(_GaussProgram, _GaussFrameBuffer2.getID(), _GaussTexture1.getID(),
                    GlProgram.mVertexLocation, GlProgram.mTextureCoord, (float) Math.sqrt(_Sigma)/_Crop.width(),
                    (float) Math.sqrt(_Sigma)/_Crop.height(), _Crop.width(), _Crop.height());

            // The output frame begins only after all the offscreen passes have bound and drawn
            // into their own framebuffers.
            _RenderOutput.beginFrame();

            BeautySkinning.drawThirdSmoothLevelTexture(_SmoothProgram, _CameraTexture.getID(), _GaussTexture2.getID(),
                    _SmoothTexture.getID(), GlProgram.mVertexLocation, GlProgram.mTextureCoord);

            _RenderOutput.endFrame();
        } else {
            // Only the current references are cleared; the cached entries stay in the lists for
            // when beauty is turned back on.
            _SmoothTexture = null;
            _GaussProgram = null;

            _RenderOutput.beginFrame();

            // Without beauty, the input goes straight to the output with the same transform and
            // crop mapping used in the first beauty pass.
            BeautySkinning.drawFirstCameraTexture(_CameraProgram, _InputTextureTarget, _InputTexture.id,
                    GlProgram.getVertexArray(_PreviewWidth, _PreviewHeight), GlProgram.mTextureCoord, _TextureTransform,
                    GlProgram.getScaleTranslation(_Crop));

            _RenderOutput.endFrame();
        }
    }
    //设置打开美颜滤镜
    public void setBeautyOn(boolean open) {
        synchronized (this) {
            _BeautyOn = open;
        }
    }

    private void beginFrame(int frameBufferID, int viewportW, int viewportH){

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferID);

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glViewport(0, 0, viewportW, viewportH);
    }

    /**
     * Progress 80 gives skin level 6, which uses palette beauty_6.png, and blur level 3, which
     * uses the radius-3 Gauss program.
     */
    private void updateTextureByProgress(int progress) {
        int skinLevel = BeautySkinTool.getBeautyLevel(progress);
        _SmoothTexture = findSmoothTexture(skinLevel);
        int blurLevel = BeautySkinTool.getBeautyRadius(progress);
        _GaussProgram = findGaussProgram(blurLevel);
    }

    public void updateProgress(int progress) {
        synchronized (this) {
            _Progress =  progress;
        }
    }

    /**
     * If loading fails with IOException, the slot stays null and the load is tried again on the
     * next call.
     */
    private GlTexture findSmoothTexture(int level) {
        if (null == _SmoothList[level-1]) {
            final String imgPath = String.format("Qupai/SkinBeautifier/beauty_%d.png", level);
            try {
                InputStream is = _AssetManager.open(imgPath);
                Bitmap image = BitmapFactory.decodeStream(is);
                _SmoothList[level-1] = new GlTexture(image);
                is.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return _SmoothList[level-1];
    }

    private void releaseSmoothTexture() {
        for (int i = 0; i < 7; i++) {
            if (null != _SmoothList[i]) {
                _SmoothList[i].release();
                _SmoothList[i] = null;
            }
        }
    }

    /**
     * Builds the vertex and fragment shaders for the given radius and _Sigma once per level; level
     * must lie between 1 and 4.
     */
    private GlProgram findGaussProgram(int level) {
        if (null == _GaussProgramList[level-1]) {
            _GaussProgramList[level-1] =
                    new GlProgram(GlFilter.getVertexShaderForOptimizedBlurOfRadius(level, _Sigma),
                            GlFilter.getFragmentShaderForOptimizedBlurOfRadius(level, _Sigma));
        }
        return _GaussProgramList[level-1];
    }

    private void releaseGaussProgram() {
        for (int i = 0; i < 4; i++) {
            if (null != _GaussProgramList[i]) {
                _GaussProgramList[i].release();
                _GaussProgramList[i] = null;
            }
        }
    }
}
