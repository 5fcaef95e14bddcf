/*
 * Renders a two-dimensional channel colour map from two bitmap-backed textures: a
 * texture-coordinate map on unit 0, sampled nearest, and a per-channel colour map on unit 1,
 * sampled linearly. The family string chosen at construction selects one of two fragment shaders.
 * Before each evaluation the effect replaces its output with a framebuffer output sized to the
 * coordinate map, so the result matches that bitmap's dimensions.
 */
package com.duanqu.qupai.media.gpu.effect;

import android.opengl.GLES20;

import com.duanqu.qupai.media.gpu.Compositor;
import com.duanqu.qupai.media.gpu.LazySample;
import com.duanqu.qupai.media.gpu.Program;
import com.duanqu.qupai.media.gpu.ResourceManager;
import com.duanqu.qupai.media.gpu.Sampler;
import com.duanqu.qupai.media.gpu.Texture2D;
import com.duanqu.qupai.utils.Assert;

import javax.microedition.khronos.opengles.GL10;

public class GenChannelColorMap2D extends AColorEffect {

	/**
	 * The switch matches these strings by equality, so callers must pass one of these two
	 * constants.
	 */
	public static final String FUNCTION_FAMILY_A = "F(K(TexCoord), G(Channel))";
	public static final String FUNCTION_FAMILY_B = "F(G(K(TexCoord), Channel))";
	private final String _Family;
	private final Sampler _NearestSampler;
	private final Sampler _LinearSampler;

	public GenChannelColorMap2D(Compositor c, String pattern) {
		super(c);
		this._Family = pattern;
		final ResourceManager res = _Compositor.getResource();

		_UniformState.addUniform("sTexCoordMap", 0);
		_UniformState.addUniform("sChannelColorMap", 1);

		_VertexArrayState.addVertexArray("aPosition", 2, (2 + 2) * 4, 0 * 4);
		_VertexArrayState.addVertexArray("aTexCoord0", 2, (2 + 2) * 4, 2 * 4);

		_NearestSampler = res.getSampler(GL10.GL_NEAREST, GL10.GL_CLAMP_TO_EDGE);

		_LinearSampler = res.getSampler(GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE);
	}

	@Override
	protected Program.Builder getProgram() {
		final String shader;
		// A switch on a null String throws NullPointerException; any other unmatched string goes
		// to Assert.fail.
		switch (_Family) {
			case FUNCTION_FAMILY_A:
				shader = "GenChannelColorMap2D_A.fsh";
				break;
			case FUNCTION_FAMILY_B:
				shader = "GenChannelColorMap2D_B.fsh";
				break;
			default:
				return (Program.Builder) Assert.fail();
		}

		return new Program.Builder()
				.addFile(GLES20.GL_VERTEX_SHADER, "Blit.vsh")
				.addFile(GLES20.GL_FRAGMENT_SHADER, shader);
	}

	@Override
	protected float[] getArrayBufferData() {
		return StaticBuffer.SQUARE_VERTEX_TEXTURE;
	}

	@Override
	protected void onEffectBegin(LazySample item) {
		BitmapToTexture2D tex_coord_map = (BitmapToTexture2D) item.getSample(0);

		// The output must be replaced before super.onEffectBegin, which activates it; a 256x64
		// coordinate map gives a 256x64 framebuffer.
		setOutput(_Compositor.getResource().getFramebufferRenderOutput(
				tex_coord_map.width,
				tex_coord_map.height));

		super.onEffectBegin(item);
	}

	@Override
	protected void onFrameBegin(LazySample item) {
		_RenderOutput.onFrameStart(null);

		// Both casts require inputs of type BitmapToTexture2D, which build enforces through its
		// parameter types.
		BitmapToTexture2D tex_coord_map = (BitmapToTexture2D) item.getSample(0);
		BitmapToTexture2D color_map = (BitmapToTexture2D) item.getSample(1);

		((Texture2D)tex_coord_map.getBuffer(0)).edit(0).setSampler(_NearestSampler);

		((Texture2D)color_map.getBuffer(0)).edit(1).setSampler(_LinearSampler);
	}

	public LazySample build(BitmapToTexture2D tex_coord_map, BitmapToTexture2D color_map) {
		return new SampleImpl(tex_coord_map, color_map);
	}

	private class SampleImpl extends DefaultSample {

		public SampleImpl(BitmapToTexture2D tex_coord_map, BitmapToTexture2D color_map) {
			super(1, tex_coord_map, color_map);
		}
	}
}
