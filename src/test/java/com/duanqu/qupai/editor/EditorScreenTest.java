package com.duanqu.qupai.editor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duanqu.qupai.MediaServer;
import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.bean.ResourceItem;
import com.duanqu.qupai.editor.dubbing.DubbingFragment;
import com.duanqu.qupai.face.faceplusplus.FaceDetectService;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.provider.DataProvider2;
import com.duanqu.qupai.provider.ProviderUris;
import com.duanqu.qupai.provider.SyncRecommendResources;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.services.CopyResourcesServices;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.render.RenderProgressActivity;
import com.duanqu.qupai.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A recorded project opened in the editor the way the home screen sends it (with the publish
 * screen as the next intent): a filter, a music and a caption (in a font downloaded earlier, its text
 * typed in the dialog that opens by itself) picked in the editor's lists are saved with it;
 * it is rendered with progress and handed on to the publish screen. The older drafts screen,
 * started with its plain intent, returns the draft.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorScreenTest {

    private Application app;
    private Uri project;
    private File clipFile;
    private File projectFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        StubServer.reset();
        Intent bind = new Intent(app, MediaServer.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(MediaServer.class).create().get().onBind(bind));
        Intent face = new Intent(app, FaceDetectService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(face, face.getComponent(),
                Robolectric.buildService(FaceDetectService.class).create().get().onBind(face));

        // the home screen has brought the asset catalogue up to date
        syncAssets(app);

        // a recorded clip, its preview made: the project opens in the editor
        ProjectConnection connection = new ProjectConnection(new ProjectManagerClient(app, new JSONSupportImpl()));
        shadowOf(getMainLooper()).idle();
        connection.createNewProject(0, 480, 480);
        connection.getProject().getProjectDir().mkdirs();
        clipFile = new File(connection.getProject().getProjectDir(), "clip-1.mp4");
        FileOutputStream out = new FileOutputStream(clipFile);
        out.write(new byte[4096]);
        out.close();
        Clip clip = new Clip();
        clip.src = clipFile.getAbsolutePath();
        clip.setDurationMilli(3000);
        connection.addClip(clip);
        connection.getProject().setGeneratePreview(false);
        connection.saveProject(UIMode.EDITOR);
        project = connection.getProjectUri();
        projectFile = connection.getProject().getProjectFile();
        assertNotNull(project);
    }

    private static void click(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Brings the asset catalogue up to date as the home screen does, waiting (20 s at most) for its sync. */
    public static void syncAssets(Context app) throws Exception {
        new SyncRecommendResources(app).startUpdateTaskIfNecessary();
        Field running = SyncRecommendResources.class.getDeclaredField("isUpdateThreadRun");
        running.setAccessible(true);
        long end = System.nanoTime() + 20000000000L;
        while ((Boolean) running.get(null) && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aFilterMusicAndCaptionPickedInTheEditorListsAreSavedWithTheProject() throws Exception {
        // the splash screen has listed the bundled resources
        ServiceController<CopyResourcesServices> copy = Robolectric.buildService(CopyResourcesServices.class).create();
        copy.startCommand(0, 1);
        for (int i = 0; i < 1000 && !shadowOf(copy.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }

        // a font downloaded from the store: unpacked where its download goes and recorded by the repository
        DataProvider2 repo = new DataProvider2(app, new ProviderUris(app), new JSONSupportImpl());
        AssetInfo font = repo.find(AssetRepository.Kind.FONT).get(0);
        File fontDir = new File(FileUtil.getResourcesUnzipPath(app), "Shop_FONT_" + font.getID());
        fontDir.mkdirs();
        InputStream ttf = app.getAssets().open("fonts/Roboto.ttf");
        Files.copy(ttf, new File(fontDir, "font.ttf").toPath());
        ttf.close();
        ResourceItem downloaded = new ResourceItem();
        downloaded.setId(font.getID());
        downloaded.setResourceType(5);
        downloaded.setLocalPath(fontDir.getAbsolutePath());
        downloaded.setStatus(1);
        repo.updateResourceItem(downloaded);

        Intent intent = VideoSessionRequests.videoRequest().setProjectUri(project)
                .setNextIntent(new Intent(app, QupaiReleaseActivity.class)).toIntent(app);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        // at phone size every tab is on the screen
        for (int tab : new int[]{R.id.tab_effect_filter, R.id.tab_effect_diy_animation, R.id.tab_effect_caption,
                R.id.tab_effect_mv, R.id.tab_effect_audio_mix}) {
            AccountServer.assertOnScreen(activity.getResources().getResourceEntryName(tab), activity.findViewById(tab));
        }

        RecyclerView filters = (RecyclerView) activity.findViewById(R.id.effect_list_filter);
        AssetInfo filter = ((AssetListAdapter) filters.getAdapter()).getItem(0);
        assertEquals("a built-in filter is listed", 6, filter.getType());
        click(filters, 0);

        // a new user staying on the sticker tab is shown its tip after 2 s (frames wait for the
        // clock, else the tip's bobbing, which closes it at its end, runs through in one idle)
        ShadowChoreographer.setPaused(true);
        activity.findViewById(R.id.tab_effect_diy_animation).performClick();
        for (int i = 0; i < 30 && activity.getFragmentManager().findFragmentByTag("tip") == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TextView tip = (TextView) activity.getFragmentManager().findFragmentByTag("tip").getView().findViewById(R.id.tip_text);
        assertTrue("the sticker tab's tip shows", tip.isShown());
        assertEquals(activity.getString(R.string.qupai_diy_guide_tip_batch), tip.getText().toString());

        activity.findViewById(R.id.tab_effect_audio_mix).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView music = (RecyclerView) activity.findViewById(R.id.effect_list_audio_mix);
        AssetInfo track = ((AssetListAdapter) music.getAdapter()).getItem(1);
        click(music, 1);

        // a caption in the downloaded font: the text dialog opens by itself, the typed text is sent
        activity.findViewById(R.id.tab_effect_caption).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView captions = (RecyclerView) activity.findViewById(R.id.effect_list_caption);
        AssetListAdapter fonts = (AssetListAdapter) captions.getAdapter();
        int row = 0;
        while (fonts.getItem(row).getID() != font.getID()) {
            row++;
        }
        click(captions, row);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TextDialog dialog = (TextDialog) activity.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull("a caption opens the text dialog", dialog);
        ((EditText) dialog.getView().findViewById(R.id.comment_edit)).setText("Hello there");
        dialog.getView().findViewById(R.id.comment_send).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        activity.findViewById(R.id.btn_save).performClick();
        shadowOf(getMainLooper()).idle();

        Project saved = ProjectUtil.readProject(projectFile, new JSONSupportImpl());
        assertEquals(filter.getAssetID(), saved.getColorEffect());
        assertEquals(track.getAssetID(), saved.getAudioMix());
        assertEquals(1, saved.getDIYOverlays().size());
        DIYOverlayDescriptor caption = saved.getDIYOverlays().get(0);
        assertTrue(caption.isTextOnly);
        assertEquals("Hello there", caption.text);
        assertEquals(font.getID(), caption.fontId);
    }

    @Test
    public void draggingANewCaptionsBarOnTheTimelineMovesItsStart() throws Exception {
        ServiceController<CopyResourcesServices> copy = Robolectric.buildService(CopyResourcesServices.class).create();
        copy.startCommand(0, 1);
        for (int i = 0; i < 1000 && !shadowOf(copy.get()).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        // a font downloaded from the store, for a caption in it
        DataProvider2 repo = new DataProvider2(app, new ProviderUris(app), new JSONSupportImpl());
        AssetInfo font = repo.find(AssetRepository.Kind.FONT).get(0);
        File fontDir = new File(FileUtil.getResourcesUnzipPath(app), "Shop_FONT_" + font.getID());
        fontDir.mkdirs();
        InputStream ttf = app.getAssets().open("fonts/Roboto.ttf");
        Files.copy(ttf, new File(fontDir, "font.ttf").toPath());
        ttf.close();
        ResourceItem downloaded = new ResourceItem();
        downloaded.setId(font.getID());
        downloaded.setResourceType(5);
        downloaded.setLocalPath(fontDir.getAbsolutePath());
        downloaded.setStatus(1);
        repo.updateResourceItem(downloaded);

        Intent intent = VideoSessionRequests.videoRequest().setProjectUri(project)
                .setNextIntent(new Intent(app, QupaiReleaseActivity.class)).toIntent(app);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.tab_effect_caption).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView captions = (RecyclerView) activity.findViewById(R.id.effect_list_caption);
        int row = 0;
        while (((AssetListAdapter) captions.getAdapter()).getItem(row).getID() != font.getID()) {
            row++;
        }
        click(captions, row);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        TextDialog dialog = (TextDialog) activity.getFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getView().findViewById(R.id.comment_edit)).setText("Hello there");
        dialog.getView().findViewById(R.id.comment_send).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        // the new caption's bar is being edited: it is dragged 100 px to the right
        View bar = activity.findViewById(R.id.edit_dynamic);
        float x = bar.getX() + 5;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 100, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 100, 10, 0));
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.btn_save).performClick();
        shadowOf(getMainLooper()).idle();
        DIYOverlayDescriptor caption = ProjectUtil.readProject(projectFile, new JSONSupportImpl()).getDIYOverlays().get(0);
        assertTrue("the caption starts later", caption.start > 0);
    }

    @Test
    public void nextRendersTheProjectWithProgressAndGoesOnToPublish() throws Exception {
        Intent intent = VideoSessionRequests.videoRequest().setProjectUri(project)
                .setNextIntent(new Intent(app, QupaiReleaseActivity.class)).toIntent(app);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.view_root) instanceof VideoEditFragment2);

        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        Intent render = shadowOf(activity).getNextStartedActivity();
        assertNotNull("next renders the project", render);
        assertEquals(RenderProgressActivity.class.getName(), render.getComponent().getClassName());

        ActivityController<RenderProgressActivity> rc = Robolectric.buildActivity(RenderProgressActivity.class, render).setup();
        RenderProgressActivity progress = rc.get();
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.renderProgress);
        int seen = -1;
        for (int i = 0; i < 1000 && !progress.isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            if (bar.getProgress() > 0 && bar.getProgress() < 100) seen = bar.getProgress();
        }
        assertTrue("rendering ends", progress.isFinishing());
        assertTrue("progress was shown on the way", seen > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        Intent result = shadowOf(progress).getResultIntent();
        assertEquals(project, result.getData());
        EditorResult editorResult = new EditorResult(result);
        assertTrue(new File(editorResult.getPath()).isFile());

        shadowOf(activity).receiveResult(render, Activity.RESULT_OK, result);
        Intent publish = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the render result goes on to publishing", publish);
        assertEquals(QupaiReleaseActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(project, publish.getData());
    }

    @Test
    public void holdingRecordOnTheDubbingPageRecordsAVoiceOverThatNextSavesWithTheProject() throws Exception {
        // the phone's microphone: a read takes as long as the sound it gives (16-bit mono, 44.1 kHz)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                SystemClock.sleep(size * 1000L / 88200);
                buffer.position(buffer.position() + Math.min(buffer.remaining(), size));
                return size;
            }
        });
        Intent intent = VideoSessionRequests.videoRequest().setProjectUri(project)
                .setNextIntent(new Intent(app, QupaiReleaseActivity.class)).toIntent(app);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        // a project without music: the music tab shows its Dubbing entry
        activity.findViewById(R.id.tab_effect_audio_mix).performClick();
        View entry = activity.findViewById(R.id.layout_dubbing);
        AccountServer.assertOnScreen("the Dubbing entry", entry);
        entry.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue("the dubbing page opens",
                activity.getFragmentManager().findFragmentById(R.id.view_root) instanceof DubbingFragment);

        View capture = activity.findViewById(R.id.btn_capture);
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 0; i < 100; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.btn_next).performClick();
        // next presses back; Robolectric's Activity.onBackPressed only finishes, where the
        // framework's first pops the fragment back stack: that part is done here
        assertTrue("next goes back", activity.isFinishing());
        shadowOf(activity).resetIsFinishing();
        activity.getFragmentManager().popBackStackImmediate();
        shadowOf(getMainLooper()).idle();
        assertTrue("next returns to the editor",
                activity.getFragmentManager().findFragmentById(R.id.view_root) instanceof VideoEditFragment2);

        Track dubbing = ProjectUtil.readProject(projectFile, new JSONSupportImpl()).getTrackByID("dubbing");
        assertNotNull("the voice-over is saved with the project", dubbing);
        assertEquals(1, dubbing.getClipCount());
        assertTrue(dubbing.getClip(0).getDurationMilli() > 0);
        assertTrue(new File(dubbing.getClip(0).src).exists());
        assertEquals("the editor shows the dubbing track", View.VISIBLE,
                activity.findViewById(R.id.txt_track_dubbing).getVisibility());
    }

    @Test
    public void theOlderDraftsScreenStartsFromItsIntentAndReturnsTheDraft() throws Exception {
        ProjectExplorerActivity drafts = Robolectric.buildActivity(ProjectExplorerActivity.class,
                new Intent(app, ProjectExplorerActivity.class)).setup().get();
        View next = drafts.findViewById(R.id.btn_next);
        for (int i = 0; i < 500 && !next.isEnabled(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue("the draft is listed", next.isEnabled());

        next.performClick();
        assertTrue(drafts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(drafts).getResultCode());
        assertEquals(project, shadowOf(drafts).getResultIntent().getData());
    }
}
