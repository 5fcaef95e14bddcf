/*
 * Recolours a source texture through a two-dimensional palette, where the mode given at
 * construction picks the texture-coordinate transform used before lookup. The mode is spliced into
 * a shader define, and the "TEXTURE" mode also takes a coordinate lookup texture on unit 2. The
 * source is sampled nearest on unit 0, and the palette and lookup textures linearly on units 1 and
 * 2.
 */
package com.duanqu.qupai.media.gpu.effect;

import android.opengl.GLES20;

import com.duanqu.qupai.media.Sample;
import com.duanqu.qupai.media.gpu.Compositor;
import com.duanqu.qupai.media.gpu.LazySample;
import com.duanqu.qupai.media.gpu.Program;
import com.duanqu.qupai.media.gpu.ResourceManager;
import com.duanqu.qupai.media.gpu.Sampler;
import com.duanqu.qupai.media.gpu.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class ChannelColorMap2D extends AColorEffect {

	public static final String TEX_COORD_TRANSFORM_TEXTURE = "TEXTURE";
	public static final String TEX_COORD_TRANSFORM_RADIUS2 = "RADIUS2";
	/**
	 * Used verbatim as a define suffix, so "RADIUS2" selects TEX_COORD_TRANSFORM_RADIUS2.
	 */
	private final String _TexCoordTransform;
	private final Sampler _NearestSampler;
	private final Sampler _LinearSampler;

	public ChannelColorMap2D(Compositor c, String transform_mode) {
		super(c);
		this._TexCoordTransform = transform_mode;
		final ResourceManager res = _Compositor.getResource();

		_UniformState.addUniform("sTexture", 0);
		_UniformState.addUniform("sColorPalette", 1);

		// Only the "TEXTURE" mode registers the third sampler uniform; other modes leave unit 2
		// unused.
		if (TEX_COORD_TRANSFORM_TEXTURE.equals(this._TexCoordTransform)) {
			_UniformState.addUniform("sTexCoordLUT", 2);
		}

		_VertexArrayState.addVertexArray("aPosition", 2, (2 + 2) * 4, 0 * 4);
		_VertexArrayState.addVertexArray("aTexCoord0", 2, (2 + 2) * 4, 2 * 4);

		_NearestSampler = res.getSampler(GL10.GL_NEAREST, GL10.GL_CLAMP_TO_EDGE);

		_LinearSampler = res.getSampler(GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE);
	}

	@Override
	protected Program.Builder getProgram() {
		return new Program.Builder()
				.define("TEX_COORD_TRANSFORM", "TEX_COORD_TRANSFORM_" + _TexCoordTransform)
				.define("TEX_COLOR_TRANSFORM", "TEX_COLOR_TRANSFORM_PALETTE_2D")
				.addFile(GLES20.GL_VERTEX_SHADER, "Blit.vsh")
				.addFile(GLES20.GL_FRAGMENT_SHADER, "ColorTransform.fsh");
	}

	@Override
	protected void onFrameBegin(LazySample item) {
		Sample src = item.getSample(0);
		Sample color_map = item.getSample(1);
		Sample tex_coord_map = item.getSample(2);

		_RenderOutput.onFrameStart(null);

		((Texture2D)src.getBuffer(0)).edit(0).setSampler(_NearestSampler);
		((Texture2D)color_map.getBuffer(0)).edit(1).setSampler(_LinearSampler);

		// A null third sample skips binding unit 2.
		if (tex_coord_map != null) {
			((Texture2D)tex_coord_map.getBuffer(0)).edit(2).setSampler(_LinearSampler);
		}
	}

	@Override
	protected float[] getArrayBufferData() {
		return StaticBuffer.SQUARE_VERTEX_TEXTURE;
	}

	public LazySample build(Sample src, Sample color_map, Sample tex_coord_map) {
		// The slots follow onFrameBegin: source, then palette, then coordinate lookup.
		return new DefaultSample(1, src, color_map, tex_coord_map);
	}
}
