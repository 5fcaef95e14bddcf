/*
 * Base for GPU effects that draw one textured quad per evaluation into a render output. onCreate
 * builds the subclass's program through the compositor's resource manager and points the shared
 * uniform and vertex-array state at it. It also uploads the subclass's vertex data into a GL array
 * buffer. A DefaultSample calls evaluate when it is evaluated, which runs onEffectBegin,
 * onFrameBegin, a four-vertex triangle-strip draw, onFrameEnd and onEffectEnd in that order. Both
 * onCreate and setOutput must have run before the first evaluation, because the begin hook uses
 * _Program and _RenderOutput.
 */
package com.duanqu.qupai.media.gpu.effect;

import android.opengl.GLES20;

import com.duanqu.qupai.egl.GraphicsContext;
import com.duanqu.qupai.media.Sample;
import com.duanqu.qupai.media.gpu.Compositor;
import com.duanqu.qupai.media.gpu.GLUtil;
import com.duanqu.qupai.media.gpu.LazySample;
import com.duanqu.qupai.media.gpu.Program;
import com.duanqu.qupai.media.gpu.RenderOutput;
import com.duanqu.qupai.media.gpu.UniformState;
import com.duanqu.qupai.media.gpu.VertexArrayState;
import com.duanqu.qupai.jni.Releasable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AColorEffect extends GraphicsContext.Observer.Stub {
	protected final UniformState _UniformState = new UniformState();
	protected final VertexArrayState _VertexArrayState = new VertexArrayState();
	protected final Compositor _Compositor;
	/**
	 * Only read back through getVFlip, and subclasses read it in getArrayBufferData, which runs
	 * inside onCreate, so it must be set before that point.
	 */
	private boolean _VFlip;
	protected Program _Program;
	protected RenderOutput _RenderOutput;

	public AColorEffect(Compositor c) {
		_Compositor = c;
	}

	protected boolean getVFlip() {
		return _VFlip;
	}

	public void setVFlip(boolean value) {
		this._VFlip = value;
	}

	@Override
	public void onCreate(GraphicsContext gc) {
		_Program = _Compositor.getResource().addProgram(getProgram());
		_UniformState.setProgram(_Program);
		_VertexArrayState.setProgram(_Program);

		final float[] data = getArrayBufferData();
		// Four bytes per float, so a 16-float array becomes a 64-byte direct buffer in native byte
		// order.
		ByteBuffer vertex_buffer = ByteBuffer.allocateDirect(data.length * 4);
		vertex_buffer.order(ByteOrder.nativeOrder()).asFloatBuffer().put(data);

		int[] _id = new int[1];

		GLES20.glGenBuffers(1, _id, 0);
		GLUtil._glAssertNoError();

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, _id[0]);
		GLUtil._glAssertNoError();

		// The put went through a float view, so this byte buffer's position is still zero and its
		// whole capacity is uploaded.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertex_buffer.capacity(), vertex_buffer, GLES20.GL_STATIC_DRAW);
		GLUtil._glAssertNoError();

		_VertexArrayState.setBuffer(_id[0]);
	}

	public void setOutput(RenderOutput output) {
		_RenderOutput = output;
	}

	protected void onEffectBegin(LazySample item) {
		_Program.use();
		_UniformState.setup();
		_VertexArrayState.setup();
		_RenderOutput.activate();
	}

	protected void onFrameBegin(LazySample item) {
	}

	protected void onFrameEnd(LazySample item) {
		// Whatever the output yields for the finished frame becomes the sample's buffer and
		// resource in slot 0.
		final Releasable out = _RenderOutput.onFrameEnd();

		item.setBuffer(0, out);
		item.setResource(0, out);
	}

	protected void onEffectEnd(LazySample item) {
	}

	protected final void evaluate(LazySample sample) {
		onEffectBegin(sample);
		onFrameBegin(sample);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLUtil._glAssertNoError();

		onFrameEnd(sample);
		onEffectEnd(sample);
	}

	protected abstract float[] getArrayBufferData();

	protected abstract Program.Builder getProgram();

	public class DefaultSample extends LazySample {

		public DefaultSample(int buffer_count, Sample... ref_list) {
			super(buffer_count, ref_list);
		}

		@Override
		protected void onEvaluate() {
			AColorEffect.this.evaluate(this);
		}
	}
}
