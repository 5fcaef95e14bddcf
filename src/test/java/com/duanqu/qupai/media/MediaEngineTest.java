package com.duanqu.qupai.media;

import android.graphics.Matrix;
import android.os.Looper;

import com.duanqu.qupai.buffer.ByteBufferAllocator;
import com.duanqu.qupai.buffer.ShareableByteBuffer;
import com.duanqu.qupai.buffer.SynchronizedPool;
import com.duanqu.qupai.geom.android.MatrixUtil;
import com.duanqu.qupai.recorder.AudioWriter;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.recorder.RecorderTaskManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media engine as the recorder starts it, on the stand-in native library (loaded by the
 * application at start).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaEngineTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One audio clip as Recorder9 records it: the capture device feeds an AudioWriter of a new
     * RecorderTask; the task completes once the audio and the video writer have ended.
     */
    @Test
    public void recordingAClipCompletesItsTaskWhenEveryWriterHasEnded() throws Exception {
        final List<String> events = new ArrayList<String>();
        RecorderTaskManager manager = new RecorderTaskManager();
        manager.setOnCompletionListener(new RecorderTaskManager.OnCompletionListener() {
            @Override
            public void onCompletion(RecorderTaskManager m) {
                events.add("all done");
            }

            @Override
            public void onRecorderTaskCompletion(RecorderTask task) {
                events.add("task " + task.getVideoFile());
            }

            @Override
            public void onRecorderTaskError(RecorderTask task, int what) {
                events.add("error " + what);
            }
        });

        AudioCapture capture = new AudioCapture();
        capture.create();

        RecorderTask task = manager.addRecorderTask();
        File output = new File(tmp.getRoot(), "clip.mov");
        assertTrue(task.setOutPut(output.getPath(), "mov"));
        assertTrue(output.exists());

        AudioWriter audio = new AudioWriter(task);
        audio.setDurationLimit(1000);
        audio.configure(capture.getSampleRate(), capture.getChannelCount());
        capture.setAudioWriter(audio);
        PacketWriter video = new PacketWriter(task);
        video.configure(480, 480, null);

        long start = System.nanoTime() / 1000;
        video.write(ByteBuffer.allocateDirect(1024), 1024, 0, 0, false);
        capture.setStartTime(start);
        capture.start();
        task.start();
        Thread.sleep(100);
        capture.stop();

        audio.writeEOS();
        shadowOf(getMainLooper()).idle();
        assertTrue("the task waits for the video writer", events.isEmpty());
        assertFalse(manager.isCompleted());

        video.writeEOS();
        shadowOf(getMainLooper()).idle();
        assertEquals("[task " + output.getPath() + ", all done]", events.toString());
        assertTrue(manager.isCompleted());
        long duration = audio.getDurationMilli();
        assertTrue("audio written: " + duration, duration > 0 && duration <= 1000);

        capture.release();
    }

    /** A device with a scripted setup, recording the steps it runs and where. */
    static final class Device extends ACaptureDevice {
        final List<String> steps = new ArrayList<String>();
        final boolean setupOk;

        Device(boolean setup_ok) {
            super(null, "test-device");
            setupOk = setup_ok;
        }

        private boolean step(String name) {
            assertFalse(Looper.myLooper() == Looper.getMainLooper());
            steps.add(name);
            return true;
        }

        @Override
        protected boolean onSetup() {
            step("setup");
            return setupOk;
        }

        @Override
        protected boolean onCreate() {
            return step("create");
        }

        @Override
        protected boolean onStart() {
            return step("start");
        }

        @Override
        protected void onStop() {
            step("stop");
        }

        @Override
        protected void onDestroy() {
            step("destroy");
        }
    }

    @Test
    public void captureDeviceRunsItsStepsOnItsThreadInOrder() {
        final List<Integer> reports = new ArrayList<Integer>();
        ACaptureDevice.Callback callback = new ACaptureDevice.Callback() {
            @Override
            public void onCallback(ACaptureDevice device, int what) {
                reports.add(what);
            }
        };

        Device ok = new Device(true);
        ok.setCallback(callback);
        ok.create();
        ok.start();
        ok.destroy();
        ok.start();
        ok.release();
        assertEquals("[setup, create, start, stop, destroy]", ok.steps.toString());
        assertTrue(reports.isEmpty());

        Device broken = new Device(false);
        broken.setCallback(callback);
        broken.create();
        broken.start();
        broken.stop();
        broken.release();
        assertEquals("[setup]", broken.steps.toString());
        assertEquals("[" + ACaptureDevice.WHAT_ERROR + "]", reports.toString());
    }

    @Test
    public void synchronizedPoolLendsAtMostItsCapacityAndReusesReleasedBuffers() {
        final int[] available = {0};
        SynchronizedPool<ShareableByteBuffer> pool = new SynchronizedPool<ShareableByteBuffer>(
                new ByteBufferAllocator(16, false), new SynchronizedPool.OnBufferAvailableListener() {
            @Override
            public void onBufferAvailable(SynchronizedPool<?> p) {
                available[0]++;
            }
        }, 2);

        ShareableByteBuffer first = pool.allocate();
        ShareableByteBuffer second = pool.allocate();
        assertNotNull(second);
        assertNull(pool.allocate());

        first.ref();
        first.release();
        assertEquals("still referenced", 0, available[0]);
        first.getData().position(8);
        first.release();
        assertEquals(1, available[0]);

        ShareableByteBuffer again = pool.allocate();
        assertTrue(again == first);
        assertEquals(0, again.getData().position());
        assertEquals(16, again.getByteArray().length);
    }

    @Test
    public void matrixDecompositionRebuildsTheMatrixAndShowsAMirror() {
        Matrix m = new Matrix();
        m.setTranslate(30, -12);
        m.preRotate(40);
        m.preScale(2, 3);

        MatrixUtil util = new MatrixUtil();
        util.decomposeTSR(m);
        assertEquals(30, util.translateX, 1e-4);
        assertEquals(-12, util.translateY, 1e-4);
        assertEquals(40, util.getRotationDeg(), 1e-3);
        assertEquals(Math.toRadians(40), util.getRotation(), 1e-5);
        assertEquals(2, util.scaleX, 1e-4);
        assertEquals(3, util.scaleY, 1e-4);

        Matrix rebuilt = new Matrix();
        rebuilt.setTranslate(util.translateX, util.translateY);
        rebuilt.preRotate(util.getRotationDeg());
        rebuilt.preScale(util.scaleX, util.scaleY);
        float[] a = new float[9];
        float[] b = new float[9];
        m.getValues(a);
        rebuilt.getValues(b);
        for (int i = 0; i < 9; i++) {
            assertEquals(a[i], b[i], 1e-4);
        }

        // FaceDetectClient takes scaleX == -scaleY as a mirrored clip.
        Matrix flip = new Matrix();
        flip.setScale(-1, 1);
        util.decomposeTSR(flip);
        assertEquals(0, util.scaleX + util.scaleY, 1e-6);
        assertTrue(util.scaleX != util.scaleY);
    }
}
