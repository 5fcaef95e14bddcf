/*
 * Runs one skin-smoothing shader pass that samples the first relied node's texture, the second
 * relied node's texture and a palette image chosen by a beautifier level from 1 to 7. realize
 * builds the drawing pass and an empty seven-slot palette cache, refresh rebinds the palette for
 * the current level, and draw issues the pass. Palette textures are loaded from assets on first
 * use and kept until unrealize deletes them.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.GLES20Util;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.Program;
import com.duanqu.qupai.gl.Texture;
import com.duanqu.qupai.gl.URIProgramSource;

import java.io.IOException;
import java.io.InputStream;

public class BeautifierNode extends Node {
    private static final String TAG = "BeautifierNode";

    /**
     * Passed to the shader as SKIN_RED and SKIN_BLUE defines; 127/255 is about 0.498 and 140/255
     * about 0.549.
     */
    private static final float SKINRED = (float) 127/255;
    private static final float SKINBLUE = (float) 140/255;


    private AssetManager _Assets;

    /**
     * Null before realize, and stays null if the shader program fails to build; refresh and draw
     * then do nothing.
     */
    private DrawingPass _BeautifierPass;

    /**
     * Kept in the range 1 to 7, and used as the 1-based index into _BeautifierTextures.
     */
    private int _BeautifierLevel = 7;
    /**
     * Palette cache where slot level-1 holds that level's texture; null slots are loaded on
     * demand.
     */
    private Texture[] _BeautifierTextures;


    public BeautifierNode(AssetManager assets) {
        super(Kind.IO);
        _Assets = assets;
    }

    public void setBeautifierLevel(int level) {
        // Compared before clamping, so asking for 9 while the level is 7 still notifies the
        // listener even though the level stays 7.
        final boolean isRefresh = (_BeautifierLevel != level) ? true : false;
        if (level > 7) {
            _BeautifierLevel = 7;
        } else if (level < 1) {
            _BeautifierLevel = 1;
        } else {
            _BeautifierLevel = level;
        }
        // The palette sampler is not changed here; the pass picks up the new level only when
        // refresh runs.
        if (isRefresh) {
            if (_DataChangedListener != null) {
                _DataChangedListener.onDataChanged(this);
            }
        }
    }

    @Override
    public void realize() {
        super.realize();
        // The cache must exist before createDrawingPass runs, because that method loads the
        // current level's palette through findBeautifierTexture.
        _BeautifierTextures = new Texture[7];
        _BeautifierPass = createDrawingPass();
    }

    @Override
    public synchronized void refresh() {
        if (_BeautifierPass == null) {
            return;
        }
        Texture texture = findBeautifierTexture(_BeautifierLevel);
        int colorPaletteSampler = _BeautifierPass.findSampler("sColorPalette");
        _BeautifierPass.setSamplerData(colorPaletteSampler, texture, TEXTURE_SAMPLER);
        return;
    }

    @Override
    public synchronized void draw() {
        // Geometry is committed before the null check, so it is committed even when the pass
        // failed to build.
        _GeometryData.commit();
        if (_BeautifierPass == null) {
            return;
        }
        _Impl.draw(_BeautifierPass);
    }

    @Override
    public void unrealize() {
        super.unrealize();
        _BeautifierPass = null;
        // Each loaded palette has its GL texture name deleted; null slots were never loaded and
        // are skipped.
        if (_BeautifierTextures != null) {
            for (Texture t : _BeautifierTextures) {
                if (t != null) {
                    GLES20.glDeleteTextures(1, new int[]{t.id}, 0);
                }
            }
        }
        _BeautifierTextures = null;
    }

    /**
     * Builds the SkinBeautify pass over the node's shared quad geometry, or returns null if the
     * shader program cannot be created.
     */
    private DrawingPass createDrawingPass(){
        // create shader
        Program.CreateInfo shaderSource =
                new URIProgramSource.Builder()
                        .define("SKIN_RED", Float.toString(SKINRED))
                        .define("SKIN_BLUE", Float.toString(SKINBLUE))
                        .addVertexShader(Uri.parse("assets://Qupai/GLESv2/Shader/Blit.vsh"))
                        .addFragmentShader(Uri.parse("assets://Qupai/GLESv2/Shader/SkinBeautify.fsh"))
                        .get();
        // add program
        final Program beautifierProgram;
        try{
            // Any Throwable from building the program is logged and turns into a null pass.
            beautifierProgram = _ShaderCache.add(shaderSource);
        }
        catch(Throwable e){
            Log.e(TAG, "createBeautiferDrawingPass failed");
            return null;
        }
        final Pipeline pipeline = new Pipeline.Builder()
                .setProgram(beautifierProgram)
                .get();

        final DrawingPass beautifierPass = new DrawingPass.Builder()
                .setPipeline(pipeline).get();

        final int aPosition = beautifierPass.findAttrib("aPosition");
        final int aTexCoord0 = beautifierPass.findAttrib("aTexCoord0");
        // set the accessor
        beautifierPass.vertexAccessorList[aPosition] =
                POSITION_ACCESSOR;
        beautifierPass.vertexAccessorList[aTexCoord0] =
                TEX_COORD_ACCESSOR;
        //set the buffer id
        beautifierPass.vertexBufferList[aPosition] =  _GeometryData.id;
        beautifierPass.vertexBufferList[aTexCoord0] = _GeometryData.id;

        final int textureSampler = beautifierPass.findSampler("sTexture");
        // Inputs are taken from relied nodes by position: index 0 feeds sTexture and index 1 feeds
        // sGaussianTexture, so both must be attached before realize.
        beautifierPass.setSamplerData(textureSampler, _RelyNodes.get(0).getRenderTarget().getTexture(), TEXTURE_SAMPLER);

        final int gaussianSampler = beautifierPass.findSampler("sGaussianTexture");
        beautifierPass.setSamplerData(gaussianSampler, _RelyNodes.get(1).getRenderTarget().getTexture(), TEXTURE_SAMPLER);

        Texture texture = findBeautifierTexture(_BeautifierLevel);
        final int colorPaletteSampler = beautifierPass.findSampler("sColorPalette");
        // Binds the palette for whatever level was set before realize; later changes arrive
        // through refresh.
        beautifierPass.setSamplerData(colorPaletteSampler, texture, TEXTURE_SAMPLER);

        // Draws four vertices from offset 0, with both position and texture coordinates read from
        // the _GeometryData buffer.
        beautifierPass.elementCount = 4;
        beautifierPass.vertexOffset = 0;
        return beautifierPass;
    }

    /**
     * Level 1 maps to slot 0 and asset beauty_1.png, and level 7 maps to slot 6 and beauty_7.png.
     * Makes GL calls, so the node's GL context must be current.
     */
    private Texture findBeautifierTexture(int level) {
        if (null == _BeautifierTextures[level-1]) {
            final String imgPath = String.format("Qupai/SkinBeautifier/beauty_%d.png", level);

            InputStream is = null;
            try {
                is = _Assets.open(imgPath);
                Bitmap mLutImg = BitmapFactory.decodeStream(is);
                Texture texture = new Texture();

                texture.id = GLES20Util.genTexture();
                texture.target = GLES20.GL_TEXTURE_2D;
                GLES20.glBindTexture(texture.target, texture.id);
                GLES20Util.checkGLError();
                // Uploads the decoded bitmap as RGBA mip level 0, then sets linear filtering and
                // edge clamping so lookups near the palette borders do not wrap around.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mLutImg, GLES20.GL_UNSIGNED_BYTE, 0);
                GLES20Util.checkGLError();
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
                GLES20Util.checkGLError();
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
                GLES20Util.checkGLError();
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20Util.checkGLError();
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLES20Util.checkGLError();

                // The texture is cached only after a complete upload; on IOException the slot
                // stays null, null is returned, and the next call tries the load again.
                _BeautifierTextures[level-1] = texture;
            }catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    try {
                        // Closed in finally whether or not decoding and upload succeeded.
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return _BeautifierTextures[level-1];
    }
}
