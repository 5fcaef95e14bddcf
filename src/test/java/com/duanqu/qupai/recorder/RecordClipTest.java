package com.duanqu.qupai.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.android.camera.CameraClient;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.editor.VideoEditFragment2;
import com.duanqu.qupai.face.faceplusplus.FaceDetectService;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.render.RenderProgressActivity;
import com.google.common.io.ByteStreams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording clips in the recorder session that the home screen's record button starts, with the
 * device's back camera delivering preview frames, then the editor, the render and the publish
 * screen: home uploads the work, which the server keeps with its video and thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordClipTest {

    private AccountServer server;

    @After
    public void closeScreens() {
        AccountServer.closeScreens();
    }

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        // the server and the project service the session binds
        server = new AccountServer();
        Application app = server.app;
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

    /** A few frames a second: the recorder's stand-in keeps each one raw. */
    static void deliverFramesFor(CameraClient client, long ms) throws InterruptedException {
        long end = System.nanoTime() / 1000000 + ms;
        while (System.nanoTime() / 1000000 < end) {
            deliverFrame(client);
            Thread.sleep(200);
            shadowOf(getMainLooper()).idle();
        }
    }

    static MotionEvent touch(int action) {
        return MotionEvent.obtain(0, 0, action, 10, 10, 0);
    }

    /**
     * Runs the render screen that the session started until it ends, the session's screen stopped
     * meanwhile, and hands its result back as the session comes to the front again.
     */
    static Intent render(ActivityController<VideoActivity> session) {
        Activity from = session.get();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("a render is started", started);
        assertEquals(RenderProgressActivity.class.getName(), started.intent.getComponent().getClassName());
        session.pause().stop();
        RenderProgressActivity progress = Robolectric.buildActivity(RenderProgressActivity.class, started.intent).setup().get();
        for (int i = 0; i < 1000 && !progress.isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("rendering ends", progress.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        Intent result = shadowOf(progress).getResultIntent();
        session.restart();
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, result);
        session.resume();
        shadowOf(getMainLooper()).idle();
        return result;
    }

    /** The bytes the server serves at the URL. */
    static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            return ByteStreams.toByteArray(in);
        } finally {
            in.close();
        }
    }

    @Test
    public void twoClipsRecordedFromHomeAreEditedRenderedAndPublishedAsAWorkInTheFeed() throws Exception {
        server.signUp("13900007777", "Ann");
        // an earlier work: an empty feed shows home's guide, whose layout still lacks its near-by views
        server.publish("an earlier work");
        ShadowToast.reset();
        final QupaiActivity home = AccountServer.start(QupaiActivity.class, new Intent(server.app, QupaiActivity.class));
        home.findViewById(com.duanqu.qupai.R.id.fab).performClick();
        ShadowActivity.IntentForResult record = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("the record button starts the recorder", record);
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, record.intent);
        shadowOf(controller.get()).setCallingActivity(home.getComponentName());
        final VideoActivity activity = controller.setup().get();
        shadowOf(getMainLooper()).idle();

        VideoRecordFragment fragment = (VideoRecordFragment) activity.getFragmentManager().findFragmentById(R.id.view_root);
        assertNotNull("the recorder is the first page", fragment);

        final RecorderSession session = fragment._Mediator;
        final CameraClient client = session.getCamera();
        waitFor("the camera session", new Condition() {
            public boolean holds() { return client.hasSession() && client.getSource() != null; }
        });

        // two clips, each held for a while once a frame is there
        View capture = activity.findViewById(R.id.btn_capture);
        AccountServer.assertOnScreen("Record", capture);
        ClipManager cm = session.getClipManager();
        for (int i = 0; i < 2; i++) {
            deliverFrame(client);
            waitFor("a frame", new Condition() {
                public boolean holds() { return client.getSource().isReady(); }
            });
            capture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            assertTrue("holding the button records", session.isRecording());
            deliverFramesFor(client, 1600);
            capture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
            assertFalse(session.isRecording());
            waitFor("the recorder task to end", new Condition() {
                public boolean holds() { return session.isPublishCompleted(); }
            });
        }
        assertEquals(2, cm.getClipCount());
        long recorded = 0;
        for (int i = 0; i < 2; i++) {
            Clip clip = cm.getClip(i);
            assertTrue("clip of " + clip.getDurationMilli() + " ms", clip.getDurationMilli() >= 1000);
            assertTrue("the clip holds what was recorded", new File(clip.src).length() > 0);
            assertEquals(480, clip.width);
            assertEquals(480, clip.height);
            recorded += new File(clip.src).length();
        }

        View next = activity.findViewById(com.duanqu.qupai.android.recorderui.R.id.nextBtn);
        assertTrue("the minimum duration is reached", next.isEnabled());
        AccountServer.assertOnScreen("Next", next);
        assertEquals(cm.getProject().getUri(), activity.getClipManager().getProjectUri());
        next.performClick();
        shadowOf(getMainLooper()).idle();
        render(controller);

        // the editor: a music, then next renders the video
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.view_root) instanceof VideoEditFragment2);
        AccountServer.assertOnScreen("the music tab", activity.findViewById(R.id.tab_effect_audio_mix));
        activity.findViewById(R.id.tab_effect_audio_mix).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView music = (RecyclerView) activity.findViewById(R.id.effect_list_audio_mix);
        music.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        music.layout(0, 0, 1080, 200);
        music.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        AccountServer.assertOnScreen("the editor's Next", activity.findViewById(R.id.btn_next));
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        EditorResult rendered = new EditorResult(render(controller));
        assertEquals("the video is the clips in order", recorded, new File(rendered.getPath()).length());
        assertNotNull("the thumbnail is a picture", ImageIO.read(new File(rendered.getThumbnail()[0])));

        // publish on Wi-Fi (the sandbox's default network counts as 2G, where the upload waits)
        ShadowActivity.IntentForResult publish = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the render result goes on to publishing", publish);
        QupaiReleaseActivity release = Robolectric.buildActivity(QupaiReleaseActivity.class, publish.intent)
                .setup().visible().get();
        ((EditText) release.findViewById(com.duanqu.qupai.R.id.release_description)).setText("two clips by the lake");
        ConnectivityManager connectivity = (ConnectivityManager) server.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        release.findViewById(com.duanqu.qupai.R.id.release_publish).performClick();
        assertTrue(release.isFinishing());
        shadowOf(activity).receiveResult(publish.intent, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
        assertTrue("publishing ends the session", activity.isFinishing());
        shadowOf(home).receiveResult(record.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());

        // home uploads it; it heads the feed with its video and thumbnail
        final String uploaded = server.app.getString(com.duanqu.qupai.R.string.upload_success);
        until("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(uploaded);
            }
        });
        final ListView feed = (ListView) home.findViewById(com.duanqu.qupai.R.id.galler_view);
        final SubstanceForm[] work = new SubstanceForm[1];
        until("the work in the feed", new Callable<Boolean>() {
            public Boolean call() {
                ((PtrFrameLayout) home.findViewById(com.duanqu.qupai.R.id.miyou_ptr_frame)).autoRefresh(true);
                if (feed.getAdapter() == null || feed.getAdapter().getCount() <= feed.getHeaderViewsCount() + feed.getFooterViewsCount()) {
                    return false;
                }
                work[0] = (SubstanceForm) ((IndexForm) feed.getAdapter().getItem(feed.getHeaderViewsCount())).getData();
                return "two clips by the lake".equals(work[0].getDescription());
            }
        });
        assertEquals(recorded, fetch(work[0].getVideoUrl()).length);
        byte[] thumbnail = fetch(work[0].getThumbnailsUrl());
        assertNotNull("the thumbnail is a picture", ImageIO.read(new ByteArrayInputStream(thumbnail)));
    }
}
