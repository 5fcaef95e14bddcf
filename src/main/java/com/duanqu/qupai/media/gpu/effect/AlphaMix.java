/*
 * Blends a source sample's texture onto an optional destination using source-alpha blending, with
 * a per-sample matrix fed to the uPositionTransform uniform. build pairs the destination and
 * source with that matrix. onFrameBegin loads the matrix, binds the source texture to unit 0 and
 * starts the output on the destination texture, if there is one. Blending is turned on in
 * onEffectBegin and off again in onEffectEnd, and the source sample is held until onEffectEnd.
 */
package com.duanqu.qupai.media.gpu.effect;

import android.opengl.GLES20;

import com.duanqu.qupai.media.Sample;
import com.duanqu.qupai.media.gpu.Compositor;
import com.duanqu.qupai.media.gpu.GLUtil;
import com.duanqu.qupai.media.gpu.LazySample;
import com.duanqu.qupai.media.gpu.Program;
import com.duanqu.qupai.media.gpu.ResourceManager;
import com.duanqu.qupai.media.gpu.Sampler;
import com.duanqu.qupai.media.gpu.Texture2D;
import com.duanqu.qupai.media.gpu.UniformState;

public class AlphaMix extends AColorEffect {

	private final Sampler _Sampler;
	private final UniformState.Binding _VertTransform;
	private Sample _PendingSrcSample;

	public AlphaMix(Compositor c) {
		super(c);
		final ResourceManager res = _Compositor.getResource();

		_UniformState.addUniform("sTexture", 0);
		_VertTransform = _UniformState.addUniform("uPositionTransform");

		// Each vertex is 16 bytes: two position floats at offset 0, then two texture-coordinate
		// floats at byte 8.
		_VertexArrayState.addVertexArray("aPosition", 2, (2 + 2) * 4, 0 * 4);
		_VertexArrayState.addVertexArray("aTexCoord0", 2, (2 + 2) * 4, 2 * 4);

		_Sampler = res.getSampler(GLES20.GL_LINEAR, GLES20.GL_LINEAR,
				GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
	}

	@Override
	protected Program.Builder getProgram() {
		return new Program.Builder()
				.define("VERT_TRANSFORM", 1)
				.addFile(GLES20.GL_VERTEX_SHADER, "Blit.vsh")
				.addFile(GLES20.GL_FRAGMENT_SHADER, "Blit.fsh");
	}

	public LazySample build(LazySample dst, LazySample src, float[] m) {
		return new AlphaMixSample(dst, src, m);
	}

	@Override
	public void onEffectBegin(LazySample sample) {
		super.onEffectBegin(sample);

		GLES20.glEnable(GLES20.GL_BLEND);
		GLUtil._glAssertNoError();

		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLUtil._glAssertNoError();
	}

	@Override
	public void onFrameBegin(LazySample item) {
		final AlphaMixSample sample = (AlphaMixSample) item;

		float[] m = sample._Transformation;

		_UniformState.setUniform(_VertTransform, m);

		Sample dst_sample = item.detachSample(0);

		Sample src_sample = item.detachSample(1);

		Texture2D src_texture = (Texture2D) src_sample.getBuffer(0);

		src_texture.edit(0).setSampler(_Sampler);

		Texture2D dst_texture = null;
		// With no destination sample, onFrameStart gets null; otherwise the texture is ref'd
		// before its sample is released, so the output can still use it.
		if (dst_sample != null) {
			dst_texture = (Texture2D) dst_sample.getBuffer(0);
			dst_texture.ref();
			dst_sample.release();
		}

		_RenderOutput.onFrameStart(dst_texture);

		// The src sample is held until the effect ends so its texture stays valid for the draw.
		if (_PendingSrcSample != null) {
			// Drops a source still held from an earlier frame, so at most one is held at a time.
			_PendingSrcSample.release();
		}
		_PendingSrcSample = src_sample;
	}

	@Override
	public void onEffectEnd(LazySample sample) {
		GLES20.glDisable(GLES20.GL_BLEND);
		GLUtil._glAssertNoError();
		super.onEffectEnd(sample);
		if (_PendingSrcSample != null) {
			_PendingSrcSample.release();
			_PendingSrcSample = null;
		}
	}

	@Override
	protected float[] getArrayBufferData() {
		return StaticBuffer.SQUARE_VERTEX_TEXTURE_VFLIP;
	}


	private class AlphaMixSample extends DefaultSample {
		/**
		 * Passed unchanged to the uPositionTransform uniform at frame start.
		 */
		public final float[] _Transformation;

		public AlphaMixSample(LazySample dst, LazySample src, float[] m) {
			super(1, dst, src);
			this._Transformation = m;
		}
	}
}
