package com.duanqu.qupai.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.DraftsActivity;
import com.duanqu.qupai.DraftsActivityTest;
import com.duanqu.qupai.editor.EditorScreenTest;
import com.duanqu.qupai.MediaServer;
import com.duanqu.qupai.PhotoActivity;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.ProfileCreateLoader;
import com.duanqu.qupai.dao.upload.UploadService;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.editor.PhotoEditFragment;
import com.duanqu.qupai.face.faceplusplus.FaceDetectService;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.recorder.R;
import com.duanqu.qupai.ui.crop.ImageCropActivity;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.release.QupaiReleaseActivity;
import com.duanqu.qupai.ui.render.RenderProgressActivity;
import com.google.common.io.ByteStreams;
import com.google.common.net.MediaType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taking a photo in the photo session the home screen starts (VideoSessionRequests.photoRequest with
 * the publish screen as the next intent): the shutter writes the camera's picture into the project,
 * the photo editor opens on it, and next renders it and hands the result on to publishing, from
 * where home uploads the work with its picture. The self-timer takes it at the end of its count;
 * back on the camera page asks before dropping a photo. A picture of the device chosen through the
 * gallery's drafts screen is cropped and opens in the editor the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {

    private Application app;
    private AccountServer server;

    @After
    public void closeScreens() {
        AccountServer.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);

        server = new AccountServer();
        app = server.app;
        Intent face = new Intent(app, FaceDetectService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(face, face.getComponent(),
                Robolectric.buildService(FaceDetectService.class).create().get().onBind(face));

        // the home screen has brought the asset catalogue up to date before the editor opens
        EditorScreenTest.syncAssets(app);
    }

    private static Fragment page(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.view_root);
    }

    /** The photo session as the home screen starts it, its preview surface given by the window. */
    private PhotoActivity startCamera() {
        Intent intent = VideoSessionRequests.photoRequest()
                .setNextIntent(new Intent(app, QupaiReleaseActivity.class)).toIntent(app);
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class, intent);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(app, QupaiActivity.class));
        PhotoActivity activity = controller.setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue("the camera page comes first", page(activity) instanceof PhotoFragment);

        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.photo_surface);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    @Test
    public void theShutterTakesAPhotoThatTheEditorRendersAndHomePublishesWithItsPicture() throws Exception {
        LoginForm user = server.signUp("13900008888", "Bo");
        PhotoActivity activity = startCamera();

        // the shutter is tapped as the preview starts: the picture is taken once the camera runs
        activity.findViewById(R.id.photo_btn_capture).performClick();
        long end = System.nanoTime() / 1000000 + 5000;
        while (!(page(activity) instanceof PhotoEditFragment)) {
            assertTrue("timed out waiting for the photo editor", System.nanoTime() / 1000000 < end);
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }

        Project project = activity.getClipManager().getProject();
        assertEquals(1, project.getType());
        Clip photo = project.getPrimaryTrack().getClip(0);
        assertTrue("the picture is written into the project", new File(photo.src).isFile());
        assertTrue(photo.width > 0 && photo.height > 0);
        BufferedImage taken = ImageIO.read(new File(photo.src));
        assertNotNull("the photo file holds the picture taken", taken);
        assertEquals("of the camera's picture size", photo.width + "x" + photo.height,
                taken.getWidth() + "x" + taken.getHeight());

        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        Intent render = shadowOf(activity).getNextStartedActivity();
        assertNotNull("next renders the photo", render);
        assertEquals(RenderProgressActivity.class.getName(), render.getComponent().getClassName());

        RenderProgressActivity progress = Robolectric.buildActivity(RenderProgressActivity.class, render).setup().get();
        for (int i = 0; i < 1000 && !progress.isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue("rendering ends", progress.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        Intent result = shadowOf(progress).getResultIntent();
        EditorResult rendered = new EditorResult(result);
        assertEquals("a photo", 1, rendered.getContentType());
        assertTrue("its thumbnail is written", new File(rendered.getThumbnail()[0]).isFile());

        shadowOf(activity).receiveResult(render, Activity.RESULT_OK, result);
        Intent publish = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QupaiReleaseActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(activity.getClipManager().getProjectUri(), publish.getData());

        // published on Wi-Fi, the session hands the result to home, which uploads it
        release(activity, publish, "a photo of the lake");
        assertTrue("publishing ends the session", activity.isFinishing());
        QupaiActivity home = Robolectric.buildActivity(QupaiActivity.class).setup().get();
        home.onActivityResult(65288, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        final String uploaded = app.getString(com.duanqu.qupai.R.string.upload_success);
        AccountServer.until("the upload", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(uploaded);
            }
        });
        List<?> works = (List<?>) AccountServer.load(new ProfileCreateLoader(server.client), user.getUser().getUid());
        SubstanceForm work = (SubstanceForm) works.get(0);
        assertEquals("a photo of the lake", work.getDescription());
        InputStream in = new URL(work.getThumbnailsUrl()).openStream();
        byte[] picture = ByteStreams.toByteArray(in);
        in.close();
        assertNotNull("the picture is published", ImageIO.read(new ByteArrayInputStream(picture)));
    }

    /** The session's release screen: the description typed, published on Wi-Fi, its result handed back to the session. */
    private void release(PhotoActivity activity, Intent publish, String description) {
        QupaiReleaseActivity release = Robolectric.buildActivity(QupaiReleaseActivity.class, publish).setup().visible().get();
        ((EditText) release.findViewById(com.duanqu.qupai.R.id.release_description)).setText(description);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        release.findViewById(com.duanqu.qupai.R.id.release_publish).performClick();
        shadowOf(activity).receiveResult(publish, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
    }

    /** A photo taken, rendered and published on Wi-Fi, its session's result handed to home as the session ends. */
    private void publishPhoto(QupaiActivity home, String description) throws Exception {
        PhotoActivity activity = startCamera();
        activity.findViewById(R.id.photo_btn_capture).performClick();
        for (int i = 0; i < 500 && !(page(activity) instanceof PhotoEditFragment); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        Intent render = shadowOf(activity).getNextStartedActivity();
        RenderProgressActivity progress = Robolectric.buildActivity(RenderProgressActivity.class, render).setup().get();
        for (int i = 0; i < 1000 && !progress.isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        shadowOf(activity).receiveResult(render, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
        release(activity, shadowOf(activity).getNextStartedActivityForResult().intent, description);
        home.onActivityResult(65288, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /** The descriptions of home's feed rows that show as published (not uploading). */
    private static List<String> publishedRows(QupaiActivity home) {
        ListView feed = (ListView) home.findViewById(com.duanqu.qupai.R.id.galler_view);
        List<String> out = new ArrayList<String>();
        for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
            Object row = feed.getAdapter().getItem(i);
            if (row instanceof IndexForm && ((IndexForm) row).getData() instanceof SubstanceForm
                    && ((SubstanceForm) ((IndexForm) row).getData()).getUpload() == UploadService.COMPLETEDUPLOAD) {
                out.add(((SubstanceForm) ((IndexForm) row).getData()).getDescription());
            }
        }
        return out;
    }

    @Test
    public void twoPhotosPublishedFromHomeEachShowAsPublished() throws Exception {
        server.signUp("13900008889", "Al");
        final QupaiActivity home = AccountServer.homeTab(0);
        publishPhoto(home, "the lake");
        AccountServer.until("the lake published", () -> publishedRows(home).contains("the lake"));
        publishPhoto(home, "the hill");
        AccountServer.until("both published", () -> publishedRows(home).containsAll(Arrays.asList("the hill", "the lake")));
        // the upload service (one a process) stays bound to this user's sign-in after a second upload
        // from one home: the next test starts on a new one
        Field service = UploadService.class.getDeclaredField("instance");
        service.setAccessible(true);
        service.set(null, null);
    }

    @Test
    public void theSelfTimerCountsDownAndThenTakesThePhoto() throws Exception {
        // the device plays the countdown sound
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        PhotoActivity activity = startCamera();
        final TextView count = (TextView) activity.findViewById(R.id.photo_text_self_timer_countdown);
        final List<String> shown = new ArrayList<String>();
        count.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int before, int after) {}
            public void onTextChanged(CharSequence text, int start, int before, int after) {}
            public void afterTextChanged(Editable text) {
                if (count.getVisibility() == View.VISIBLE) shown.add(text.toString());
            }
        });

        activity.findViewById(R.id.photo_btn_self_timer).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_tip_self_timer_countdown).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("nothing is taken before the count", page(activity) instanceof PhotoFragment);

        // the camera thread runs in real time, the page's timer in steps of 100 ms
        for (int i = 0; i < 200 && !(page(activity) instanceof PhotoEditFragment); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Arrays.asList("5", "4", "3", "2", "1"), shown);
        assertTrue("the photo is taken at the end of the count", page(activity) instanceof PhotoEditFragment);
        assertTrue(new File(activity.getClipManager().getProject().getPrimaryTrack().getClip(0).src).isFile());
    }

    @Test
    public void aPictureImportedFromTheGalleryIsCroppedAndOpensInTheEditorThatRendersIt() throws Exception {
        // a picture on the device, not square: the importer has it cropped
        File picture = new File(app.getFilesDir(), "DCIM/beach.png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream png = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        DraftsActivityTest.Media.image = picture;
        Robolectric.setupContentProvider(DraftsActivityTest.Media.class, MediaStore.AUTHORITY);

        Intent intent = VideoSessionRequests.photoRequest()
                .setNextIntent(new Intent(app, QupaiReleaseActivity.class)).toIntent(app);
        ActivityController<PhotoActivity> session = Robolectric.buildActivity(PhotoActivity.class, intent).setup();
        PhotoActivity activity = session.get();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.photo_btn_gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DraftsActivity.class.getName(), gallery.getComponent().getClassName());

        // the drafts screen's Photos tab shows the picture; a tap on it goes to cropping
        DraftsActivity drafts = Robolectric.buildActivity(DraftsActivity.class, gallery).setup().get();
        ImageView shown = (ImageView) drafts.findViewById(R.id.import_surface);
        for (int i = 0; i < 500 && !(shown.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        shown.performClick();
        ShadowActivity.IntentForResult crop = shadowOf(drafts).getNextStartedActivityForResult();
        assertNotNull("the picture goes to cropping", crop);
        ImageCropActivity cropping = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        cropping.findViewById(R.id.crop_confirm).performClick();
        shadowOf(drafts).receiveResult(crop.intent, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());

        // the cropped photo's project comes back to the photo session, which opens its editor
        Intent open = shadowOf(drafts).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());
        session.newIntent(open);
        shadowOf(getMainLooper()).idle();
        assertTrue("the photo editor opens", page(activity) instanceof PhotoEditFragment);
        Clip photo = activity.getClipManager().getProject().getPrimaryTrack().getLastClip();
        assertEquals(activity.getClipManager().getProject().getPhotoFile().getPath(), photo.src);
        assertTrue(photo.width > 0 && photo.height > 0);

        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(getMainLooper()).idle();
        Intent render = shadowOf(activity).getNextStartedActivity();
        assertEquals(RenderProgressActivity.class.getName(), render.getComponent().getClassName());
        RenderProgressActivity progress = Robolectric.buildActivity(RenderProgressActivity.class, render).setup().get();
        for (int i = 0; i < 1000 && !progress.isFinishing(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("the photo is rendered", Activity.RESULT_OK, shadowOf(progress).getResultCode());
    }

    /** A photo kept as a draft on the camera page, the way the drafts hand it back to the session. */
    private Uri photoDraft() throws Exception {
        ProjectConnection connection = new ProjectConnection(new ProjectManagerClient(app, new JSONSupportImpl()));
        connection.createNewProject(1, 480, 480);
        File dir = connection.getProject().getProjectDir();
        dir.mkdirs();
        File jpeg = new File(dir, "photo.jpeg");
        FileOutputStream out = new FileOutputStream(jpeg);
        out.write(new byte[1024]);
        out.close();
        Clip clip = new Clip();
        clip.mediaType = MediaType.ANY_IMAGE_TYPE;
        clip.src = jpeg.getAbsolutePath();
        clip.width = 480;
        clip.height = 480;
        connection.addClip(clip);
        connection.saveProject(UIMode.RECORDER);
        return connection.getProjectUri();
    }

    @Test
    public void backOnTheCameraWithAPhotoAsksFirstRetakeKeepsTheDraftAndBackThenCloses() throws Exception {
        Uri draft = photoDraft();
        Intent intent = VideoSessionRequests.photoRequest().setProjectUri(draft)
                .setNextIntent(new Intent(app, QupaiReleaseActivity.class)).toIntent(app);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(page(activity) instanceof PhotoFragment);
        assertFalse(activity.getClipManager().isEmpty());

        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse("a photo is not dropped without asking", activity.isFinishing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        assertTrue(ask.isShowing());

        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue("retake starts on an empty project", activity.getClipManager().isEmpty());
        assertNotEquals(draft, activity.getClipManager().getProjectUri());
        assertTrue("the draft stays", new File(draft.getPath()).isFile());

        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertTrue("nothing taken: back closes the camera", activity.isFinishing());
    }
}
