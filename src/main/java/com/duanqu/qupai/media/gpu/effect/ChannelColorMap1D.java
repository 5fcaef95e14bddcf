/*
 * Maps each pixel of a source texture through a one-dimensional colour palette texture, with a
 * fixed 3x3 colour matrix compiled into the shader. The source is sampled nearest on unit 0 and
 * the palette linearly on unit 1, and each frame starts the output with no destination texture.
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

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class ChannelColorMap1D extends AColorEffect {

	private static final float[] IDENTITY_MAT3 = {
			1, 0, 0,
			0, 1, 0,
			0, 0, 1,
	};
	private final Sampler _NearestSampler;
	private final Sampler _LinearSampler;
	private final float[] _ColorMatrix;

	public ChannelColorMap1D(Compositor c, float[] color_matrix) {
		super(c);
		// A null matrix falls back to the identity; any other array must hold at least nine
		// entries, because getProgram reads indices 0 to 8.
		this._ColorMatrix = color_matrix == null ? IDENTITY_MAT3 : color_matrix;
		final ResourceManager res = _Compositor.getResource();

		_UniformState.addUniform("sTexture", 0);
		_UniformState.addUniform("sColorPalette", 1);

		_VertexArrayState.addVertexArray("aPosition", 2, (2 + 2) * 4, 0 * 4);
		_VertexArrayState.addVertexArray("aTexCoord0", 2, (2 + 2) * 4, 2 * 4);

		_NearestSampler = res.getSampler(GL10.GL_NEAREST, GL10.GL_CLAMP_TO_EDGE);

		_LinearSampler = res.getSampler(GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE);
	}

	@Override
	protected Program.Builder getProgram() {
		// Locale.US keeps the decimal point a dot on every device; the identity matrix yields
		// "1.000000,0.000000,0.000000,0.000000,1.000000,..." and so on.
		final String color_matrix = String.format(Locale.US,
				"%f,%f,%f,%f,%f,%f,%f,%f,%f",
				_ColorMatrix[0], _ColorMatrix[1], _ColorMatrix[2],
				_ColorMatrix[3], _ColorMatrix[4], _ColorMatrix[5],
				_ColorMatrix[6], _ColorMatrix[7], _ColorMatrix[8]);

		return new Program.Builder()
				.define("TEX_COLOR_MATRIX3", color_matrix)
				.define("TEX_COLOR_TRANSFORM", "TEX_COLOR_TRANSFORM_PALETTE_1D")
				.addFile(GLES20.GL_VERTEX_SHADER, "Blit.vsh")
				.addFile(GLES20.GL_FRAGMENT_SHADER, "ColorTransform.fsh");
	}

	@Override
	protected void onFrameBegin(LazySample item) {
		Sample src = item.getSample(0);
		Sample color_map = item.getSample(1);

		_RenderOutput.onFrameStart(null);

		((Texture2D)src.getBuffer(0)).edit(0).setSampler(_NearestSampler);
		((Texture2D)color_map.getBuffer(0)).edit(1).setSampler(_LinearSampler);
	}

	@Override
	protected float[] getArrayBufferData() {
		return StaticBuffer.SQUARE_VERTEX_TEXTURE;
	}

	public LazySample build(Sample src, Sample color_map) {
		// The source goes in slot 0 and the palette in slot 1, matching the lookups in
		// onFrameBegin; the result has one buffer.
		return new DefaultSample(1, src, color_map);
	}
}
