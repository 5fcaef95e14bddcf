/*
 * Draws one sample's 2D texture to the output through a gamma-correcting shader, with the vertex
 * data chosen by the VFlip flag. Each frame takes the input sample and binds its texture to unit 0
 * with a nearest, edge-clamped sampler. It then copies the input's timestamp onto the result,
 * starts the output with no destination texture and releases the input.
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

public class Texture2DOut extends AColorEffect {

	private final Sampler _Sampler;
	private final float _Gamma;

	public Texture2DOut(Compositor c, float gamma) {
		super(c);
		this._Gamma = gamma;
		final ResourceManager res = c.getResource();
		_UniformState.addUniform("sTexture", 0);

		_VertexArrayState.addVertexArray("aPosition", 2, (2 + 2) * 4, 0 * 4);
		_VertexArrayState.addVertexArray("aTexCoord0", 2, (2 + 2) * 4, 2 * 4);

		_Sampler = res.getSampler(GL10.GL_NEAREST, GL10.GL_NEAREST, GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);
	}

	@Override
	protected float[] getArrayBufferData() {
		// This is read during onCreate, so setVFlip only takes effect if it is called before
		// onCreate runs.
		return getVFlip() ?
				StaticBuffer.SQUARE_VERTEX_TEXTURE_VFLIP :
				StaticBuffer.SQUARE_VERTEX_TEXTURE;
	}

	@Override
	protected Program.Builder getProgram() {
		return new Program.Builder()
				.define("SAMPLER", "SAMPLER_2D")
				.define("GAMMA", _Gamma, 1.0f)
				.addFile(GLES20.GL_FRAGMENT_SHADER, "Gamma.fsh")
				.addFile(GLES20.GL_FRAGMENT_SHADER, "Blit.fsh")
				.addFile(GLES20.GL_VERTEX_SHADER, "Blit.vsh");
	}

	@Override
	public void onFrameBegin(LazySample item) {
		final Sample sample = item.detachSample(0);

		final Texture2D texture = (Texture2D) sample.getBuffer(0);
		texture.edit(0)
				.setSampler(_Sampler);

		// The timestamp is copied before the release, so the result keeps the input's time.
		item.setTimestamp(sample.getTimestamp());
		_RenderOutput.onFrameStart(null);
		sample.release();
	}

	public LazySample buildSample(Sample sample) {
		return new DefaultSample(1, sample);
	}
}
