/*
 * Applies one selectable GPU colour effect, plus an optional bitmap overlay, to each video sample.
 * The constructor creates every filter stage once, points the output stages at one shared
 * framebuffer output of the given size, and registers all stages with the compositor. setEffect
 * and setOverlay do not touch state directly; they queue tasks on the compositor and on its GC
 * queue, and those tasks swap the texture and stage fields. build reads those fields and chains
 * the active stages in a fixed order: palette lookup, 2D channel map, 1D channel map, gamma, then
 * overlay. Each effect change clears all families before enabling one, so at most one colour stage
 * is active alongside the overlay.
 */
package com.duanqu.qupai.media;

import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;

import com.duanqu.qupai.media.gpu.Compositor;
import com.duanqu.qupai.media.gpu.LazySample;
import com.duanqu.qupai.media.gpu.RenderOutput;
import com.duanqu.qupai.media.gpu.ResourceManager;
import com.duanqu.qupai.media.gpu.Texture2D;
import com.duanqu.qupai.media.gpu.effect.AlphaMix;
import com.duanqu.qupai.media.gpu.effect.BitmapToTexture2D;
import com.duanqu.qupai.media.gpu.effect.ChannelColorMap1D;
import com.duanqu.qupai.media.gpu.effect.ChannelColorMap2D;
import com.duanqu.qupai.media.gpu.effect.ColorLookup;
import com.duanqu.qupai.media.gpu.effect.Gamma;
import com.duanqu.qupai.media.gpu.effect.GenChannelColorMap2D;
import com.duanqu.qupai.utils.Assert;

public class GPUImageEffect {

    /**
     * Type codes stored in Configuration.type. onVideoEffectChange switches on them; FAMILY_NONE
     * or any unmatched value leaves every colour effect off.
     */
    final public static int FAMILY_NONE = 0;

    final public static int FAMILY_GAMMA = 1;
    final public static int FAMILY_PALETTE_3D = 2;
    final public static int FAMILY_CHANNEL_COLOR_MAP_2D = 3;
    final public static int FAMILY_CHANNEL_COLOR_MAP_1D = 4;

    /**
     * Each subclass fixes type in its constructor, so the downcast in onVideoEffectChange always
     * matches the code it switched on.
     */
    public static class Configuration {
        public final int type;

        public Configuration(int _type) {
            type = _type;
        }
    }

    /**
     * A non-null GammaConfig turns on the gamma stage, which the constructor builds with the fixed
     * value 0.6.
     */
    public static class GammaConfig extends Configuration {

        public final float gamma;

        public GammaConfig(float _gamma) {
            super(FAMILY_GAMMA);
            gamma = _gamma;
        }
    }

    /**
     * palette is a resource key handed to ResourceManager.getTexture2D to load the lookup texture.
     */
    public static class Palette3DConfig extends Configuration {
        public final String palette;

        public Palette3DConfig(String _palette) {
            super(FAMILY_PALETTE_3D);
            palette = _palette;

        }
    }

    /**
     * texCoordTransformMode selects the "RADIUS2" or "TEXTURE" stage, and only TEXTURE mode loads
     * texCoordTransformData. colorMapGenFamily must exactly match one of the two generator
     * strings. texCoordMap and colorMap are keys for the generator's input textures.
     */
    public static class ChannelColorMap2DConfig extends Configuration {

        public final String texCoordTransformMode;
        public final String texCoordTransformData;
        public final String colorMapGenFamily;
        public final String colorMap;
        public final String texCoordMap;

        public ChannelColorMap2DConfig(
                String _tex_coord_transform,
                String _tex_coord_transform_data,
                String family,
                String color_map,
                String tex_coord_map) {
            super(FAMILY_CHANNEL_COLOR_MAP_2D);
            texCoordTransformMode = _tex_coord_transform;
            texCoordTransformData = _tex_coord_transform_data;
            colorMapGenFamily = family;
            colorMap = color_map;
            texCoordMap = tex_coord_map;
        }

        public ChannelColorMap2DConfig(
                String tex_coord_transform,
                String family,
                String color_map,
                String tex_coord_map) {
            // Convenience form with no transform texture, suited to RADIUS2 mode, where
            // texCoordTransformData is never read.
            this(tex_coord_transform, null, family, color_map, tex_coord_map);
        }
    }

    /**
     * colorMatrix must be the INKWELL_COLOR_MATRIX array itself, because setChannelColorMap1D
     * asserts identity and the only 1D stage is built from that array.
     */
    public static class ChannelColorMap1DConfig extends Configuration {
        public final float[] colorMatrix;
        public final String colorMap;

        public ChannelColorMap1DConfig(
                float[] color_matrix,
                String color_map)
        {
            super(FAMILY_CHANNEL_COLOR_MAP_1D);
            colorMatrix = color_matrix;
            colorMap = color_map;
        }
    }

    private final Compositor _Compositor;
    private final ColorLookup _ColorLookup;
    private final AlphaMix _AlphaMix;
    private final ChannelColorMap2D _ChannelColorMapTexture;
    private final ChannelColorMap2D _ChannelColorMapRadius2;
    private final GenChannelColorMap2D _GenColorMapA;
    private final GenChannelColorMap2D _GenColorMapB;

    private GammaConfig _GammaConf;

    private final Gamma _Gamma_0_6;

    private final ChannelColorMap1D _Inkwell;

    private BitmapToTexture2D _Overlay;

    private float _OverlayTransform[];


    public GPUImageEffect(Compositor compositor, int width, int height) {

        _Compositor = compositor;

        _ColorLookup = new ColorLookup(_Compositor);
        _AlphaMix = new AlphaMix(_Compositor);
        // The mode strings passed here are the same values that setChannelColorMap2D compares
        // against texCoordTransformMode.
        _ChannelColorMapTexture = new ChannelColorMap2D(_Compositor, "TEXTURE");
        _ChannelColorMapRadius2 = new ChannelColorMap2D(_Compositor, "RADIUS2");
        _GenColorMapA = new GenChannelColorMap2D(_Compositor, "F(K(TexCoord), G(Channel))");
        _GenColorMapB = new GenChannelColorMap2D(_Compositor, "F(G(K(TexCoord), Channel))");
        _Inkwell = new ChannelColorMap1D(_Compositor, INKWELL_COLOR_MATRIX);
        _Gamma_0_6 = new Gamma(_Compositor, 0.6f);

        // A single RGBA, unsigned-byte framebuffer output of the constructor's size is shared by
        // six stages. The two generators get no output here; their results are kept as
        // _ColorTransformData instead.
        final Texture2D.Descriptor desc = new Texture2D.Descriptor(width, height, GL_RGBA, GL_UNSIGNED_BYTE);
        final RenderOutput output = _Compositor.getResource().getFramebufferRenderOutput(desc);

        _ColorLookup.setOutput(output);
        _AlphaMix.setOutput(output);
        _ChannelColorMapTexture.setOutput(output);
        _ChannelColorMapRadius2.setOutput(output);
        _Inkwell.setOutput(output);
        _Gamma_0_6.setOutput(output);

        _Compositor.addObserver(_ColorLookup);
        _Compositor.addObserver(_AlphaMix);
        _Compositor.addObserver(_ChannelColorMapTexture);
        _Compositor.addObserver(_ChannelColorMapRadius2);
        _Compositor.addObserver(_GenColorMapA);
        _Compositor.addObserver(_GenColorMapB);
        _Compositor.addObserver(_Inkwell);
        _Compositor.addObserver(_Gamma_0_6);
    }

    /**
     * Each active stage wraps the sample produced by the previous one. For example, with a 2D map
     * effect and an overlay set, the chain is input, then the ChannelColorMap2D stage, then
     * AlphaMix. Every texture field gets ref() before a stage takes it, so the field's own
     * reference is dropped only by release() in the matching setter.
     */
    public LazySample build(LazySample sample) {

        if (_Palette != null) {
            _Palette.ref();
            sample = _ColorLookup.build(sample, _Palette);
        }

        if (_CurrentChannelColorMap2D != null) {
            _ColorTransformData.ref();
            // In RADIUS2 mode this field is null, so it is ref'd only when present and is passed
            // as null otherwise.
            if (_TexCoordTransformData != null)
                _TexCoordTransformData.ref();
            sample = _CurrentChannelColorMap2D.build(sample, _ColorTransformData, _TexCoordTransformData);
        }

        if (_CurrentChannelColorMap1D != null) {
            _ChannelColorMap1DData.ref();
            sample = _CurrentChannelColorMap1D.build(sample, _ChannelColorMap1DData);
        }

        if (_GammaConf != null) {
            sample = _Gamma_0_6.build(sample);
        }

        if (_Overlay != null) {
            _Overlay.ref();
            sample = _AlphaMix.build(sample, _Overlay, _OverlayTransform);
        }

        return sample;
    }

    private BitmapToTexture2D _Palette;
    /**
     * Releases the previous palette texture before loading a new one; a null config only clears
     * it.
     */
    private void setPalette(final Palette3DConfig conf) {
        if (_Palette != null) {
            _Palette.release();
            _Palette = null;
        }
        if (conf != null) {
            _Palette = _Compositor.getResource().getTexture2D(conf.palette);
        }
    }

    private LazySample _ColorTransformData;
    private BitmapToTexture2D _TexCoordTransformData;
    private ChannelColorMap2D _CurrentChannelColorMap2D;
    /**
     * First releases both held textures and clears the active stage, so a null or unmatched config
     * leaves the 2D family off. It then picks the stage by mode and generates the colour data by
     * family.
     */
    private void setChannelColorMap2D(final ChannelColorMap2DConfig conf) {

        if (_ColorTransformData != null) {
            _ColorTransformData.release();
            _ColorTransformData = null;
        }

        if (_TexCoordTransformData != null) {
            _TexCoordTransformData.release();
            _TexCoordTransformData = null;
        }

        _CurrentChannelColorMap2D = null;

        if (conf != null) {

            final ResourceManager res = _Compositor.getResource();

            if ("RADIUS2".equals(conf.texCoordTransformMode)) {
                _CurrentChannelColorMap2D = _ChannelColorMapRadius2;

            } else if ("TEXTURE".equals(conf.texCoordTransformMode)) {
                _CurrentChannelColorMap2D = _ChannelColorMapTexture;
                _TexCoordTransformData = res.getTexture2D(conf.texCoordTransformData);
            }

            // These two textures are only generator inputs. They are never stored in fields, so
            // the setter never releases them.
            final BitmapToTexture2D tex_coord_map = res.getTexture2D(conf.texCoordMap);
            final BitmapToTexture2D color_map = res.getTexture2D(conf.colorMap);

            if ("F(K(TexCoord), G(Channel))".equals(conf.colorMapGenFamily)) {
                _ColorTransformData = _GenColorMapA.build(tex_coord_map, color_map);

            } else if ("F(G(K(TexCoord), Channel))".equals(conf.colorMapGenFamily)) {
                _ColorTransformData = _GenColorMapB.build(tex_coord_map, color_map);
            }
        }
    }


    /**
     * The only colour matrix a 1D config may use: it is passed to the single 1D stage and then
     * checked by identity. Each of the first three columns sums to 1.0 (0.3 + 0.6 + 0.1), and the
     * last row and column are zero.
     */
    final public static float INKWELL_COLOR_MATRIX[] = new float[]{
            0.3f, 0.3f, 0.3f, 0f,
            0.6f, 0.6f, 0.6f, 0f,
            0.1f, 0.1f, 0.1f, 0f,
            0f, 0f, 0f, 0f
    };


    private BitmapToTexture2D _ChannelColorMap1DData;
    private ChannelColorMap1D _CurrentChannelColorMap1D;
    private void setChannelColorMap1D(ChannelColorMap1DConfig conf) {

        if (_ChannelColorMap1DData != null) {
            _ChannelColorMap1DData.release();
            _ChannelColorMap1DData = null;
        }

        _CurrentChannelColorMap1D = null;

        if (conf != null) {
            ResourceManager res = _Compositor.getResource();

            _ChannelColorMap1DData = res.getTexture2D(conf.colorMap);

            // assertSame compares references, not contents, so a copied array with equal values
            // still fails.
            Assert.assertSame(INKWELL_COLOR_MATRIX, conf.colorMatrix);

            _CurrentChannelColorMap1D = _Inkwell;
        }
    }

    private void setGamma(final GammaConfig conf) {
        // Only stores the config; build checks it for null and always runs the fixed 0.6 stage.
        _GammaConf = conf;
    }


    /**
     * All four families are cleared before any is set, so textures held by the previous effect are
     * released on every change. For example, switching from a palette effect to gamma releases the
     * palette texture, then stores the GammaConfig; a null conf turns every colour effect off.
     */
    private void onVideoEffectChange(final Configuration conf) {

        setPalette(null);
        setChannelColorMap2D(null);
        setChannelColorMap1D(null);
        setGamma(null);

        if (conf != null) {
            // A type with no matching case leaves everything cleared from the calls above.
            switch (conf.type) {
                case FAMILY_PALETTE_3D:
                    setPalette((Palette3DConfig) conf);
                    break;

                case FAMILY_CHANNEL_COLOR_MAP_2D:
                    setChannelColorMap2D((ChannelColorMap2DConfig) conf);
                    break;

                case FAMILY_CHANNEL_COLOR_MAP_1D:
                    setChannelColorMap1D((ChannelColorMap1DConfig) conf);
                    break;

                case FAMILY_GAMMA:
                    setGamma((GammaConfig) conf);
                    break;
            }
        }
    }

    public void setEffect(final Configuration conf) {

        // The change is deferred to the compositor's task queue and takes effect when that task
        // runs, not when this method returns.
        _Compositor.enqueueTask(new Runnable() {
            public void run() {
                onVideoEffectChange(conf);
            }
        });
    }

    public void setOverlay(final ShareableBitmap bitmap, final float[] transform) {

        // Runs on the compositor's GC queue, not its main task queue. The old overlay is released
        // before being replaced. A null bitmap removes the overlay but leaves _OverlayTransform in
        // place; build ignores it because it checks _Overlay first.
        _Compositor.getGC().enqueueTask(new Runnable() {
            public void run() {

                if (_Overlay != null) {
                    _Overlay.release();
                }

                if (bitmap == null) {
                    _Overlay = null;
                } else {
                    _Overlay = new BitmapToTexture2D(_Compositor.getResource(), bitmap);
                    _OverlayTransform = transform;
                }
            }
        });
    }
}
