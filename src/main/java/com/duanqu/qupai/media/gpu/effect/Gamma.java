/*
 * Applies gamma correction to a single source texture. The gamma value is compiled into the shader
 * through the GAMMA define, and Gamma.fsh is added ahead of Blit.fsh. The source is sampled
 * nearest on unit 0 and drawn into the output with no destination texture.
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

public class Gamma extends AColorEffect {
	/**
	 * Fixed per instance, because it is only read when the program is built.
	 */
	private final float _Gamma;
	private final Sampler _NearestSampler;

	public Gamma(Compositor c, float gamma) {
		super(c);
		this._Gamma = gamma;
		final ResourceManager res = _Compositor.getResource();

		_UniformState.addUniform("sTexture", 0);

		_VertexArrayState.addVertexArray("aPosition", 2, (2 + 2) * 4, 0 * 4);
		_VertexArrayState.addVertexArray("aTexCoord0", 2, (2 + 2) * 4, 2 * 4);

		_NearestSampler = res.getSampler(GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE);
	}

	@Override
	protected Program.Builder getProgram() {
		return new Program.Builder()
				.define("GAMMA", _Gamma, 1.0f)
				.addFile(GLES20.GL_VERTEX_SHADER, "Blit.vsh")
				.addFile(GLES20.GL_FRAGMENT_SHADER, "Gamma.fsh")
				.addFile(GLES20.GL_FRAGMENT_SHADER, "Blit.fsh");
	}

	@Override
	protected void onFrameBegin(LazySample item) {
		Sample src = item.getSample(0);

		_RenderOutput.onFrameStart(null);

		((Texture2D) src.getBuffer(0)).edit(0).setSampler(_NearestSampler);
	}

	@Override
	protected float[] getArrayBufferData() {
		return StaticBuffer.SQUARE_VERTEX_TEXTURE;
	}

	public LazySample build(Sample src) {
		// The source becomes slot 0, the only slot that onFrameBegin reads.
		return new DefaultSample(1, src);
	}
}
