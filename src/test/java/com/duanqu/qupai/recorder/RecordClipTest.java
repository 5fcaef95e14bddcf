package com.duanqu.qupai.recorder;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.duanqu.qupai.MediaServer;
import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.face.faceplusplus.FaceDetectService;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.ui.render.RenderProgressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a clip in the recorder session the home screen starts (VideoSessionRequests.videoRequest),
 * with the device's back camera delivering preview frames, and going on towards the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordClipTest {

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        // the project service the session binds
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MediaServer.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(MediaServer.class).create().get().onBind(bind));
        Intent face = new Intent(app, FaceDetectService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(face, face.getComponent(),
                Robolectric.buildService(FaceDetectService.class).create().get().onBind(face));
    }

    /** Lets the main looper and the camera thread run until the condition holds. */
    static void waitFor(String what, Condition condition) throws InterruptedException {
        long end = System.nanoTime() / 1000000 + 5000;
        while (!condition.holds()) {
            if (System.nanoTime() / 1000000 > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    interface Condition {
        boolean holds();
    }

    /** The camera fills the newest buffer lent to it with a frame. */
    static void deliverFrame(CameraClient client) {
        Camera camera = (Camera) client.getDevice().getNativeCamera();
        List<byte[]> buffers = shadowOf(camera).getAddedCallbackBuffers();
        shadowOf(camera).invokePreviewCallback(buffers.get(buffers.size() - 1));
    }

    static void deliverFramesFor(CameraClient client, long ms) throws InterruptedException {
        long end = System.nanoTime() / 1000000 + ms;
        while (System.nanoTime() / 1000000 < end) {
            deliverFrame(client);
            Thread.sleep(30);
            shadowOf(getMainLooper()).idle();
        }
    }

    static MotionEvent touch(int action) {
        return MotionEvent.obtain(0, 0, action, 10, 10, 0);
    }

    @Test
    public void holdingTheCaptureButtonRecordsAClipAndNextRendersItsPreviewForTheEditor() throws Exception {
        Intent intent = VideoSessionRequests.videoRequest().toIntent(RuntimeEnvironment.getApplication());
        final VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        VideoRecordFragment fragment = (VideoRecordFragment) activity.getFragmentManager().findFragmentById(R.id.view_root);
        assertNotNull("the recorder is the first page", fragment);

        final RecorderSession session = fragment._Mediator;
        final CameraClient client = session.getCamera();
        waitFor("the camera session", new Condition() {
            public boolean holds() { return client.hasSession() && client.getSource() != null; }
        });

        deliverFrame(client);
        waitFor("the first frame", new Condition() {
            public boolean holds() { return client.getSource().isReady(); }
        });

        View capture = activity.findViewById(R.id.btn_capture);
        capture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertTrue("holding the button records", session.isRecording());

        deliverFramesFor(client, 2300);

        capture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertFalse(session.isRecording());

        ClipManager cm = session.getClipManager();
        assertEquals(1, cm.getClipCount());
        Clip clip = cm.getClip(0);
        assertTrue("clip of " + clip.getDurationMilli() + " ms", clip.getDurationMilli() >= 2000);
        assertTrue(new File(clip.src).exists());
        assertEquals(480, clip.width);
        assertEquals(480, clip.height);

        waitFor("the recorder task to end", new Condition() {
            public boolean holds() { return session.isPublishCompleted(); }
        });

        View next = activity.findViewById(com.duanqu.qupai.android.recorderui.R.id.nextBtn);
        assertTrue("the minimum duration is reached", next.isEnabled());
        next.performClick();
        shadowOf(getMainLooper()).idle();

        Intent render = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the preview of the clip is rendered first", render);
        assertEquals(RenderProgressActivity.class.getName(), render.getComponent().getClassName());
        assertEquals(cm.getProject().getUri(), activity.getClipManager().getProjectUri());
    }
}
