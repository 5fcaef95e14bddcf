/*
 * Converts decoded YCbCr video samples to 480x480 RGB on a GL context whose work runs on the
 * "Render" handler thread, then hands each frame to a single output port. That port is either a
 * window-surface sink paced by a media timeline or a link port that converts frames back to YCbCr
 * 4:2:0. An optional bitmap port also receives snapshots at an interval. Frames are pulled: a port
 * request sets _FrameRequested and asks SampleInPort for input, and SampleInPort's work reads,
 * converts and pushes frames until the output reports no room. setSurface or setOutLink must be
 * called before prepare, and stop blocks until end-of-stream has been written on the render side.
 */
package com.duanqu.qupai.media;

import android.content.Context;
import android.opengl.GLES20;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import com.duanqu.qupai.egl.Configuration;
import com.duanqu.qupai.egl.Connection;
import com.duanqu.qupai.egl.PbufferSurface;
import com.duanqu.qupai.egl.android.ContextInfoLogger;
import com.duanqu.qupai.egl.android.GraphicsContext9;
import com.duanqu.qupai.egl.android.WindowSurface9;
import com.duanqu.qupai.egl.android.config.Preset;
import com.duanqu.qupai.egl.sched.WorkScheduler;
import com.duanqu.qupai.egl.sched.Worker;
import com.duanqu.qupai.graphics.gl.android.AssetLoaderImpl;
import com.duanqu.qupai.media.gpu.Compositor;
import com.duanqu.qupai.media.gpu.DefaultRenderOutput;
import com.duanqu.qupai.media.gpu.LazySample;
import com.duanqu.qupai.media.gpu.RGBToYCbCr420;
import com.duanqu.qupai.media.gpu.RenderOutput;
import com.duanqu.qupai.media.gpu.Texture2D;
import com.duanqu.qupai.media.gpu.Texture2DToFramePortLink;
import com.duanqu.qupai.media.gpu.effect.Texture2DOut;
import com.duanqu.qupai.media.gpu.effect.Texture2DToBitmap;
import com.duanqu.qupai.media.gpu.effect.TransformProvider;
import com.duanqu.qupai.media.gpu.effect.YCbCrToRGB;
import com.duanqu.qupai.utils.Assert;
import com.duanqu.qupai.utils.ThreadUtil;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ScheduledFuture;

import javax.microedition.khronos.egl.EGL10;

public class GPUVideoRenderer implements MediaElement {
    private final static String TAG = "GPUVideoRenderer";
    /**
     * Edge length in pixels shared by the conversion framebuffer, the bitmap snapshots, the
     * window's fixed size and the YCbCr converter, so every output is square.
     */
    private final static int _OutputSize = 480;

    /**
     * Started in the constructor, and its looper drives the graphics context; release quits and
     * joins it.
     */
    private final HandlerThread _Thread = new HandlerThread("Render");
    private final Connection _Connection;
    private final GraphicsContext9 _GC;
    private final Compositor _Compositor;
    /**
     * Two converters are preconfigured, one per color space, and _YCbCrToRGB picks which one
     * SampleInPort uses; setColorRange switches it, and the switch applies to the next sample
     * built.
     */
    private final YCbCrToRGB _YCbCrToRGB_PC;
    private final YCbCrToRGB _YCbCrToRGB_BT;
    private YCbCrToRGB _YCbCrToRGB;
    /**
     * Registered as a context listener only in setOutLink, the path with no window surface.
     */
    private final PbufferSurface _PbufferSurface;

    private final SampleInPort _SampleIn = new SampleInPort();
    private AOutPort _OutPort;
    private BitmapOutPort _BitmapOutPort;

    /**
     * Set when a downstream port asks for a frame, and cleared when the output reports no room or
     * on stop. SampleInPort reads input only while it is true.
     */
    private boolean _FrameRequested = false;

    /**
     * One-shot: onEndOfStream sends it and clears it, and stop clears it without sending it.
     */
    private Message _CompletionMessage;

    public GPUVideoRenderer(Context context ) {

        _Thread.start();

        _Connection     = new Connection();

        _GC             = new GraphicsContext9(_Connection, _Thread.getLooper());
        _GC.setContextClientVersion(2);
        _GC.addListener(new ContextInfoLogger());
        _Compositor = new Compositor( _GC
                , new AssetLoaderImpl(context.getAssets()));

        _YCbCrToRGB_PC = new YCbCrToRGB(_Compositor);
        _YCbCrToRGB_PC.setColorSpace(ColorSpace.PC601);
        _YCbCrToRGB_BT = new YCbCrToRGB(_Compositor);
        _YCbCrToRGB_BT.setColorSpace(ColorSpace.BT601);


        _PbufferSurface = new PbufferSurface(_Connection);
        _PbufferSurface.setSurfaceSize(1, 1);


        // Both converters render into this same 480x480 RGBA framebuffer target, so whichever
        // converter is selected writes to the same place.
        RenderOutput ro = _Compositor.getResource().getFramebufferRenderOutput(
                new Texture2D.Descriptor(_OutputSize, _OutputSize, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE));

        _YCbCrToRGB_PC.setOutput(ro);
        _YCbCrToRGB_BT.setOutput(ro);

        // Adding SampleInPort as a worker gives it a scheduler through onAttach; without that, it
        // could not schedule its reads.
        _Compositor.addWorker(_SampleIn);
        _Compositor.addObserver(_YCbCrToRGB_PC);
        _Compositor.addObserver(_YCbCrToRGB_BT);

        // The default matches what setColorRange picks for JPEG.
        _YCbCrToRGB = _YCbCrToRGB_PC;

    }

    public Compositor getCompositor( ) {
        return _Compositor;
    }

    /**
     * The same transform goes to both converters, so switching the color range keeps the geometry.
     */
    public void setInputTransform(TransformProvider transform) {
        _YCbCrToRGB_PC.setVertexTransform(transform);
        _YCbCrToRGB_BT.setVertexTransform(transform);
    }

    public void setCompletionMessage(Message msg) {
        _CompletionMessage = msg;
    }

    /**
     * Picks a window-capable EGL config and makes output a timeline-paced surface sink. This must
     * precede prepare, which realizes the context; a later setOutLink call replaces both the
     * config and _OutPort.
     */
    public void setSurface(SurfaceHolder holder,MediaTimeline clock) {
        Configuration conf = new Configuration()
                .addRule(Preset.OGL_ES2_RGB888_MINIMAL_2D)
                .addRule(new Configuration.RequireBit(EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT))
                ;
        _GC.setEGLConfig(conf.choose(_Connection));

        _OutPort = new SurfaceSampleSink(holder,clock);
    }

    /**
     * Picks a pbuffer-capable EGL config and routes output through SampleOutPort, which converts
     * each frame to YCbCr 4:2:0 before writing it to the link.
     */
    public void setOutLink(Texture2DToFramePortLink link) {
        Configuration conf = new Configuration()
                .addRule(Preset.OGL_ES2_RGB888_MINIMAL_2D)
                .addRule(new Configuration.RequireBit(EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT))
                ;

        _GC.setEGLConfig(conf.choose(_Connection));

        final SampleOutPort port = new SampleOutPort();

        port.setOutLink(link);

        _OutPort = port;

        _GC.addListener(_PbufferSurface);
    }

    /**
     * setBitmapOutInterval dereferences the port created here, so it must be called after this.
     */
    public void setBitmapOutLink(MediaSampleQueue link) {
        _BitmapOutPort = new BitmapOutPort();
        _BitmapOutPort.setOutLink(link);
    }

    public void setBitmapOutInterval( int interval_us ) {
        _BitmapOutPort.setInterval(interval_us);
    }

    @Override
    public int prepare(final MediaSession session) {
        _GC.realize();

        if( _BitmapOutPort != null ) {
            _BitmapOutPort.prepare();
        }
        _OutPort.prepare();

        return 0;
    }

    @Override
    public boolean start(final MediaSession session,final boolean reset_thread) {
        _OutPort.start();

        return true;
    }

    @Override
    public void flush(final MediaSession session) {

        _OutPort.flush();

    }

    @Override
    public void stop(final MediaSession session) {

        final Exchanger<Void> fence = new Exchanger<Void>();

        _Compositor.enqueueTask(new Runnable() {
            @Override
            public void run() {

                if( _OutPort != null ){
                    _OutPort.writeEOS();
                }

                if( _BitmapOutPort != null ) {
                    _BitmapOutPort.writeEOS();
                }


                _FrameRequested = false;
                _CompletionMessage = null;

                // This pairs with the exchange at the end of stop on the calling thread.
                ThreadUtil.exchange(fence);

            }
        });

        ThreadUtil.exchange(fence);
    }

    @Override
    public void release() {

        // The GL context is unrealized while its thread still runs; then the thread quits and is
        // joined.
        _GC.unrealize();
        _Thread.quit();

        ThreadUtil.join(_Thread);
    }

    /**
     * Reached from SampleInPort.onWork when reading input throws IOException. It writes EOS to
     * both ports and sends the completion message once, if one is set.
     */
    private void onEndOfStream() {
        Log.v(TAG, "end of stream");

        if( _OutPort != null ) {
            _OutPort.writeEOS();
        }

        if( _BitmapOutPort != null ) {
            _BitmapOutPort.writeEOS();
        }

        if( _CompletionMessage != null ) {
            Message msg = _CompletionMessage;
            _CompletionMessage = null;
            msg.sendToTarget();
        }

    }

    public void setInLink(MediaSampleInLink link) {
        _SampleIn.setInLink(link);
    }

    public void setColorRange( ColorRange color_range ) {
        // JPEG selects the PC601 converter, MPEG selects the BT601 one, and any other value fails
        // an assertion.
        switch (color_range) {
            
            case JPEG:

                _YCbCrToRGB = _YCbCrToRGB_PC;
                break;
            case MPEG:

                _YCbCrToRGB = _YCbCrToRGB_BT;

                break;
            default:
                Assert.fail();
        }
    }

    /**
     *
     */
    private abstract class AOutPort implements MediaSampleOutLink.SampleProvider{
        /**
         * This is the downstream pull. It marks a frame as wanted and asks the input for one,
         * always returning -1 instead of a sample.
         */
        @Override
        public int requestSample(final MediaSampleOutLink link) {
            Log.v(TAG, "OutPort requestSample");
            _FrameRequested = true;
            _SampleIn.requestSample();
            return -1;
        }

        public abstract void prepare();

        public abstract void start();

        public abstract void flush();

        public abstract void writeEOS();

        /**
         * Implementations return the room left; a positive value keeps SampleInPort reading, and
         * zero or less stops it until the next request.
         */
        public abstract int writeSample(final LazySample sample);

    }//AOutPort

    /**
     *
     */
    private class BitmapOutPort implements MediaSampleOutLink.SampleProvider {

        private final Texture2DOut _Texture2DOut;
        private final Texture2DToBitmap _BitmapGenerator;
        private MediaSampleOutLink _OutLink;
        private int _BitmapSampleInterval;
        private long _SnapshotTimestamp;

        /**
         * Builds its own vertically flipped 480x480 texture copy and a bitmap generator, with a
         * default interval of 1000000 µs (one second).
         */
        public BitmapOutPort( ) {

            final Compositor compositor = _Compositor;

            _Texture2DOut = new Texture2DOut(compositor, 1.0f);
            _BitmapGenerator = new Texture2DToBitmap(compositor);
            _BitmapSampleInterval = 1000000;

            _Texture2DOut.setVFlip(true);

            _Texture2DOut.setOutput(compositor.getResource().getFramebufferRenderOutput(_OutputSize, _OutputSize));
            _BitmapGenerator.configure(_OutputSize, _OutputSize);

            compositor.addObserver(_Texture2DOut);

        }

        public void setInterval(int interval_us) {
            // Non-positive intervals fall back to one second.
            _BitmapSampleInterval = interval_us <= 0 ? 1000000 : interval_us;
        }

        public void prepare() {
            // Starting one interval in the past lets a first sample at 0 pass: 0 - (-1000000) is
            // 1000000, which is not below the interval.
            _SnapshotTimestamp = - _BitmapSampleInterval;
        }

        public void setOutLink(MediaSampleOutLink link) {
            _OutLink = link;
            _OutLink.setSampleProvider(this);
        }

        public void writeEOS() {
            _OutLink.writeEOS();
        }

        public void writeSample(final Sample sample) {
            final long timestamp = sample.getTimestamp();
            // Samples closer than one interval to the last snapshot time are released unused. With
            // an interval of 1000000: a sample at 0 is taken, one at 400000 is dropped, and one at
            // 1000000 is taken.
            if( timestamp - _SnapshotTimestamp < _BitmapSampleInterval) {
                sample.release();
            } else {
                // The snapshot time advances by exactly one interval, not to the sample's time.
                // After a gap, consecutive samples can pass: after 0, a sample at 3500000 sets the
                // time to 1000000, so one at 3600000 is also taken.
                _SnapshotTimestamp += _BitmapSampleInterval;

                LazySample lazy_sample;

                lazy_sample = _Texture2DOut.buildSample(sample);
                lazy_sample = _BitmapGenerator.buildSample(lazy_sample);

                // Both stages are evaluated here on the render thread before the sample reaches
                // the link.
                lazy_sample.evaluate();

                _OutLink.writeSample(lazy_sample);
            }
        }

        @Override
        public int requestSample(MediaSampleOutLink link) {
            return -1;
        }
    }//BitmapOutPort

    /**
     *
     */
    private class SurfaceSampleSink extends AOutPort implements Worker {

        private final Texture2DOut _Texture2DOut;
        private final MediaTimeline _Timeline;
        private final WindowSurface9 _Surface;
        /**
         * Holds converted samples waiting for their presentation time, oldest first. The target
         * depth is four: writeSample reports 4 minus the size, and fillQueue requests more only
         * below four.
         */
        private final ArrayDeque<LazySample> _Queue = new ArrayDeque<LazySample>();
        private WorkScheduler _Sched;
        private boolean _EOS = false;
        /**
         * Holds the pending timeline callback for the queue head. It is read and cleared under the
         * sink's lock because the timeline task clears it when it fires.
         */
        private ScheduledFuture<?> _Future;
        /**
         * When the timeline reaches the head's time, this clears _Future so a new callback can be
         * armed, then asks the compositor to run onWork.
         */
        private final Runnable _TimelineTask = new Runnable() {
            @Override
            public void run() {
                synchronized (SurfaceSampleSink.this) {
                    _Future = null;
                }
                _Compositor.scheduleWork(SurfaceSampleSink.this);
            }
        };

        /**
         * Fixes the holder at 480x480 and lets the window surface follow the holder's callbacks.
         * It registers as a worker, so onAttach starts the first work.
         */
        public SurfaceSampleSink(SurfaceHolder holder,MediaTimeline timeline) {
            _Timeline       = timeline;
            _Surface        = new WindowSurface9(_Connection);
            _Texture2DOut   = new Texture2DOut(_Compositor, 1.0f);

            holder.setFixedSize(_OutputSize, _OutputSize);
            holder.addCallback(_Surface);

            _Compositor.addObserver(_Surface);

            _Compositor.addObserver(_Texture2DOut);
            _Compositor.addWorker(this);

            _Texture2DOut.setOutput(new DefaultRenderOutput(_Compositor,_OutputSize,_OutputSize));
        }

        @Override
        public void flush() {

            // Clearing runs as a compositor task so it does not interleave with onWork on the
            // render thread. The pending callback is cancelled without interrupting.
            _Compositor.enqueueTask(new Runnable() {
                @Override
                public void run() {

                    for (LazySample sample : _Queue)
                        sample.release();

                    _Queue.clear();
                }
            });

            synchronized (SurfaceSampleSink.this) {
                if (_Future != null) {
                    _Future.cancel(false);
                    _Future = null;
                }
            }
        }

        @Override
        public void start() {

            // Scheduling happens on the compositor side. If the sink is not attached yet, onAttach
            // schedules the work instead.
            _Compositor.enqueueTask(new Runnable() {
                @Override
                public void run() {
                    if (_Sched != null) {
                        _Sched.scheduleWork(SurfaceSampleSink.this);
                    }
                }
            });
        }

        @Override
        public void writeEOS() {
            _EOS = true;
        }

        @Override
        public int writeSample(LazySample sample) {
            _Queue.add(sample);

            scheduleIfNecessary();

            // Example: after adding a third sample this returns 1, so one more is wanted. At four
            // it returns 0, and SampleInPort stops reading.
            return 4 - _Queue.size();
        }

        private void scheduleIfNecessary() {
            // Only one callback is pending at a time, always for the current head.
            if (_Queue.isEmpty()) return;

            synchronized (SurfaceSampleSink.this) {

                if (_Future == null) {
                    // Sample timestamps are divided by 1000 for the timeline, so 2500000 becomes
                    // 2500.
                    final int timestamp = (int) (_Queue.getFirst().getTimestamp() / 1000);

                    _Future = _Timeline.schedule(_TimelineTask, timestamp);
                }
            }
        }

        @Override
        public void prepare() {

            // Cancels any pending callback and clears EOS under the lock so a new run can request
            // frames again.
            synchronized (SurfaceSampleSink.this) {
                if (_Future != null) {
                    _Future.cancel(false);
                    _Future = null;
                }

                _EOS = false;
            }
        }

        @Override
        public void onCreate(WorkScheduler sched) {
        }

        @Override
        public int onAttach(WorkScheduler sched) {
            // Working right away lets fillQueue start requesting input as soon as the scheduler
            // exists.
            _Sched = sched;

            _Sched.scheduleWork(this);

            return 0;
        }

        @Override
        public void onDetach(WorkScheduler sched, int flags) {

            _Sched = null;
        }

        @Override
        public void onWork(WorkScheduler sched) {

            final int timestamp = this._Timeline.getTimestamp();

            if (!this._Queue.isEmpty() && this._Queue.getFirst().getTimestamp() / 1000 <= timestamp) {

                LazySample sample = _Queue.removeFirst();

                sample = _Texture2DOut.buildSample(sample);

                sample.evaluate();

                sample.release();
            }

            fillQueue();
        }

        private void fillQueue() {
            // Once end-of-stream is written, input requests and the rescheduling done here stop.
            if (_EOS) return;

            if (_Queue.size() < 4) {
                _SampleIn.requestSample();
            }

            scheduleIfNecessary();
        }

    }//SurfaceSampleSink

    /**
     *
     */
    private class SampleOutPort extends AOutPort {
        MediaSampleOutLink _OutLink;
        private final RGBToYCbCr420 _RGBToYCbCr420;

        public SampleOutPort() {
            super();
            // Each RGB frame is converted to 480x480 YCbCr 4:2:0 before it reaches the link.
            _RGBToYCbCr420 = new RGBToYCbCr420(_Compositor);
            _RGBToYCbCr420.configure(_OutputSize,_OutputSize);
        }

        public void setOutLink(MediaSampleOutLink link) {
            _OutLink = link;
            _OutLink.setSampleProvider(this);
        }

        @Override
        public void prepare() {
        }

        @Override
        public void start() {

        }

        @Override
        public void flush() {

        }

        @Override
        public void writeEOS() {
            _OutLink.writeEOS();
        }

        @Override
        public int writeSample(final LazySample sample) {
            LazySample lazy_sample = sample;

            if(_RGBToYCbCr420!=null) {
                lazy_sample = _RGBToYCbCr420.buildSample(lazy_sample);
                lazy_sample.evaluate();
            }

            // The link's reply is passed back unchanged, and SampleInPort treats it as the room
            // left.
            return _OutLink.writeSample(lazy_sample);
        }
    }

    /**
     *
     */
    private class SampleInPort implements Worker, MediaSampleInLink.SampleReceiver {
        MediaSampleInLink _InLink;
        WorkScheduler _Sched;

        public SampleInPort() { }

        public void setInLink(MediaSampleInLink link) {
            _InLink = link;
        }

        /**
         * The input link signals data here, and the read itself is deferred to onWork. Before
         * attach there is no scheduler, so the signal is only logged.
         */
        @Override
        public void onSampleAvailable(MediaSampleInLink link) {
            Log.v(TAG, "onSampleAvailable");
            if (_Sched != null) {
                _Sched.scheduleWork(this);
            } else {
                Log.e(TAG, "no scheduler");
            }
        }

        @Override
        public void onCreate(WorkScheduler sched) {

        }

        @Override
        public int onAttach(WorkScheduler sched) {
            _Sched = sched;
            // A frame requested before attach is scheduled now, so that request is not lost.
            if (_FrameRequested) {
                _Sched.scheduleWork(this);
            }
            return 0;
        }

        @Override
        public void onWork(WorkScheduler sched) {
            // Input is read only while a frame is wanted, and an IOException from the link is
            // treated as end of stream.
            if (_FrameRequested) {
                Sample sample;
                try {
                    sample = _InLink.readSample();
                } catch (IOException e) {
                    onEndOfStream();
                    return;
                }

                if (sample != null) {
                    final LazySample lazy_sample = _YCbCrToRGB.buildSample(sample);

                    if( _BitmapOutPort != null ) {
                        // The extra reference lets the bitmap port and the main output each
                        // consume the same converted sample.
                        lazy_sample.ref();
                        _BitmapOutPort.writeSample(lazy_sample);
                    }
                    // A positive reply schedules another read; otherwise the flag is cleared until
                    // a port asks again.
                    if( _OutPort.writeSample(lazy_sample) > 0 ) {
                        _Sched.scheduleWork(this);
                    } else {
                        _FrameRequested = false;
                        Log.v(TAG, "video out port full");
                    }
                } else if( _FrameRequested ) {
                    // Nothing was ready, so the request is re-issued, which schedules work again
                    // if the link reports a frame.
                    _SampleIn.requestSample();
                }
            }
        }

        @Override
        public void onDetach(WorkScheduler sched, int flags) {
            _Sched = null;
        }

        public void requestSample() {
            // The flag is set first so onWork will read. A non-negative reply from requestFrame
            // means a frame can be read now; otherwise this waits for onSampleAvailable.
            synchronized (this) {
                _FrameRequested = true;
            }
            if( _InLink.requestFrame(this) >= 0 ) {
                if( _Sched != null ) {
                    _Sched.scheduleWork(this);
                }
            }
        }
    }//SampleInPort

}//GPUVideoRenderer
