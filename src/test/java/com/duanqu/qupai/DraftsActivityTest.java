package com.duanqu.qupai;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.face.faceplusplus.FaceDetectService;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.trim.VideoTrimActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drafts screen: a saved draft opens in the video session, and a video of the device chosen in
 * the importer goes to trimming, whose new project then opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftsActivityTest {

    /** The device's media store, holding one video and one picture. */
    public static final class Media extends ContentProvider {
        static File video;
        public static File image;
        /** When set, the device's lists are read only once it opens. */
        static CountDownLatch gate;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (gate != null) {
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            MatrixCursor c = new MatrixCursor(projection);
            boolean videos = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            File file = videos ? video : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? image : null;
            if (file != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    row[i] = col.equals(MediaStore.Video.Media.DATA) ? file.getPath()
                            : col.equals(MediaStore.Video.Media._ID) ? 7
                            : col.equals(MediaStore.Video.Media.TITLE) ? "clip"
                            : col.equals(MediaStore.Video.Media.MIME_TYPE) ? (videos ? "video/mp4" : "image/png")
                            : col.equals(MediaStore.Video.Media.DURATION) ? 12000L
                            : 1L;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MediaServer.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(MediaServer.class).create().get().onBind(bind));
        Intent face = new Intent(app, FaceDetectService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(face, face.getComponent(),
                Robolectric.buildService(FaceDetectService.class).create().get().onBind(face));
        Media.video = null;
        Media.image = null;
        Media.gate = null;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    interface Condition {
        boolean holds();
    }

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

    private Uri saveDraft() throws Exception {
        ProjectConnection connection = new ProjectConnection(new ProjectManagerClient(app, new JSONSupportImpl()));
        // connected to the project service, which then lists what is saved
        shadowOf(getMainLooper()).idle();
        connection.createNewProject(0, 480, 480);
        connection.getProject().getProjectDir().mkdirs();
        File video = new File(connection.getProject().getProjectDir(), "clip-1.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[4096]);
        out.close();
        Clip clip = new Clip();
        clip.src = video.getAbsolutePath();
        clip.setDurationMilli(3000);
        connection.addClip(clip);
        connection.saveProject(UIMode.RECORDER);
        return connection.getProjectUri();
    }

    @Test
    public void aSavedDraftOpensInTheVideoSession() throws Exception {
        Uri draft = saveDraft();

        // as the recorder's gallery button opens it
        Intent intent = new DraftsActivity.Request(VideoSessionRequests.videoRequest()).toIntent(app);
        intent.putExtra(DraftsActivity.KEY_TYPE, 0);
        final DraftsActivity activity = Robolectric.buildActivity(DraftsActivity.class, intent).setup().get();
        waitFor("both lists", new Condition() {
            public boolean holds() { return activity.findViewById(R.id.draft_nextBtn).isEnabled()
                    && activity.getClipManager() != null; }
        });
        waitFor("the draft tab", new Condition() {
            public boolean holds() { return ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab() == 0; }
        });

        activity.findViewById(R.id.draft_nextBtn).performClick();
        shadowOf(getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the draft opens", next);
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(draft, next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listsThatLoadWhileTheUserIsAwayShowWhenTheScreenComesBack() throws Exception {
        saveDraft();
        Intent intent = new DraftsActivity.Request(VideoSessionRequests.videoRequest()).toIntent(app);
        intent.putExtra(DraftsActivity.KEY_TYPE, 0);
        // the user goes to another app while the device's videos are still being read, then comes
        // back
        Media.gate = new CountDownLatch(1);
        ActivityController<DraftsActivity> controller = Robolectric.buildActivity(DraftsActivity.class, intent).setup();
        controller.pause().stop();
        Media.gate.countDown();
        shadowOf(getMainLooper()).idle();
        controller.restart().start().resume();
        final DraftsActivity activity = controller.get();
        waitFor("both lists", new Condition() {
            public boolean holds() { return activity.findViewById(R.id.draft_nextBtn).isEnabled()
                    && activity.findViewById(android.R.id.tabs).getVisibility() == android.view.View.VISIBLE; }
        });
    }

    @Test
    public void aDeviceVideoGoesToTrimmingAndItsProjectOpens() throws Exception {
        File video = new File(app.getFilesDir(), "DCIM/holiday.mp4");
        video.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[4096]);
        out.close();
        Media.video = video;

        // as the home screen's import entry opens it
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DraftsActivity.launch(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        final DraftsActivity activity = Robolectric.buildActivity(DraftsActivity.class, intent).setup().get();
        waitFor("the importer's list", new Condition() {
            public boolean holds() { return activity.findViewById(R.id.draft_nextBtn).isEnabled(); }
        });
        waitFor("the importer tab", new Condition() {
            public boolean holds() { return ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab() == 1; }
        });

        activity.findViewById(R.id.draft_nextBtn).performClick();
        shadowOf(getMainLooper()).idle();

        Intent trim = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the video goes to trimming", trim);
        assertEquals(VideoTrimActivity.class.getName(), trim.getComponent().getClassName());
        assertEquals(video.getPath(), trim.getStringExtra("path"));
        assertEquals(12000L, trim.getLongExtra("duration", 0));

        // the trimmer answers with the new project
        Uri project = Uri.fromFile(new File(app.getFilesDir(), "project.json"));
        shadowOf(activity).receiveResult(trim, Activity.RESULT_OK, new Intent().setData(project));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(project, next.getData());
    }
}
