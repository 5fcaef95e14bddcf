/*
 * Recolours a source texture through a palette texture using the pseudo-3D palette path, which
 * compiles ColorPalettePseudo3D.fsh together with ColorTransform.fsh. build puts the source in
 * slot 0 and the palette in slot 1. Each frame binds them to units 0 and 1 with the same linear,
 * edge-clamped sampler and then starts the output with no destination texture.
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

public class ColorLookup extends AColorEffect {

	private final Sampler _Sampler;

	public ColorLookup(Compositor c) {
		super(c);
		final ResourceManager res = _Compositor.getResource();

		_UniformState.addUniform("sTexture", 0);
		_UniformState.addUniform("sColorPalette", 1);

		_VertexArrayState.addVertexArray("aPosition", 2, (2 + 2) * 4, 0 * 4);
		_VertexArrayState.addVertexArray("aTexCoord0", 2, (2 + 2) * 4, 2 * 4);

		// One linear sampler serves both textures, so palette lookups are filtered between
		// entries.
		_Sampler = res.getSampler(GLES20.GL_LINEAR, GLES20.GL_LINEAR,
				GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
	}

	@Override
	protected Program.Builder getProgram() {
		return new Program.Builder()
				.addFile(GLES20.GL_VERTEX_SHADER, "Blit.vsh")
				.define("TEX_COLOR_TRANSFORM", "TEX_COLOR_TRANSFORM_PALETTE_PSEUDO_3D")
				.addFile(GLES20.GL_FRAGMENT_SHADER, "ColorPalettePseudo3D.fsh")
				.addFile(GLES20.GL_FRAGMENT_SHADER, "ColorTransform.fsh");
	}

	public LazySample build(LazySample src, LazySample palette) {
		return new DefaultSample(1, src, palette);
	}

	@Override
	public void onFrameBegin(LazySample item) {

		Sample src_sample = item.getSample(0);
		Sample palette_sample = item.getSample(1);

		// Both casts assume each input sample carries a Texture2D as buffer 0.
		Texture2D src_texture = (Texture2D) src_sample.getBuffer(0);
		Texture2D palette_texture = (Texture2D) palette_sample.getBuffer(0);

		src_texture.edit(0)
				.setSampler(_Sampler);

		palette_texture.edit(1)
				.setSampler(_Sampler);

		_RenderOutput.onFrameStart(null);
	}

	@Override
	protected float[] getArrayBufferData() {
		return StaticBuffer.SQUARE_VERTEX_TEXTURE;
	}
}
