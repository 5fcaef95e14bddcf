package com.duanqu.qupai.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.duanqu.qupai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cropping a picture the way the profile screens start the crop screen ("ACTION": gallery) and the
 * way the photo editor does (its launcher with the picture and where to save it).
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void aProfilePictureFromTheGalleryIsCroppedAndItsFileReturned() throws Exception {
        File source = picture("gallery.png");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class);
        intent.putExtra("ACTION", "action-gallery");
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, intent).setup();
        ImageCropActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertNotNull("the gallery is asked for a picture", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.crop_confirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("image-path");
        assertNotNull(path);
        assertTrue("the crop is written", new File(path).length() > 0);
    }

    @Test
    public void thePhotoEditorsPictureIsCroppedIntoTheProjectFile() throws Exception {
        File source = picture("photo.png");
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "project/photo.jpg");

        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new ImageCropActivity.Launcher()
                .setCropImagePath(source.getPath())
                .setSaveImagePath(target.getPath())
                .toIntent(editor);
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.crop_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(target.getPath(), shadowOf(activity).getResultIntent().getStringExtra("image-path"));
        assertTrue(target.length() > 0);
    }

    @Test
    public void aPhotoTakenWhileTheCropScreenWasRebuiltIsCropped() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class);
        intent.putExtra("ACTION", "action-camera");
        ActivityController<ImageCropActivity> controller = Robolectric.buildActivity(ImageCropActivity.class, intent).setup();

        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertNotNull("the camera is asked for a photo", capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(picture("camera.png").renameTo(new File(output.getPath())));

        // The crop screen is rebuilt while the camera is in front (rotation, or the system
        // reclaiming it), then the camera returns its photo.
        controller.recreate();
        ImageCropActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.crop_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("image-path");
        assertNotNull(path);
        assertTrue("the crop is written", new File(path).length() > 0);
    }

    @Test
    public void leavingTheGalleryWithoutAPictureCancelsTheCrop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class);
        intent.putExtra("ACTION", "action-gallery");
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }

    @Test
    public void anUnreadablePictureEndsWithAMessage() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new ImageCropActivity.Launcher()
                .setCropImagePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png").getPath())
                .setSaveImagePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg").getPath())
                .toIntent(editor);
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra("error_msg"));
    }
}
