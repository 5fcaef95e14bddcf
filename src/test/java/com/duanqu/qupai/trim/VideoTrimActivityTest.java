package com.duanqu.qupai.trim;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.duanqu.qupai.DraftsActivity;
import com.duanqu.qupai.MediaServer;
import com.duanqu.qupai.app.VideoSessionRequests;
import com.duanqu.qupai.recorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trimming a device video the drafts screen hands over (VideoTrimActivity.Request with its path
 * and duration) into a new project.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimActivityTest {

    @Before
    public void setUp() {
        // the project service the activity binds
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MediaServer.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(MediaServer.class).create().get().onBind(bind));
    }

    @Test
    public void theChosenPartIsImportedAsTheFirstClipOfANewProject() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/clip.mp4");
        video.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[4096]);
        out.close();

        DraftsActivity.Request drafts = new DraftsActivity.Request(VideoSessionRequests.videoRequest());
        Intent intent = new VideoTrimActivity.Request(drafts)
                .setPath(video.getPath())
                .setDuration(12000)
                .toIntent(RuntimeEnvironment.getApplication());
        VideoTrimActivity activity = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();

        // the project takes at most 8 seconds
        assertEquals("8.0s", ((TextView) activity.findViewById(R.id.trim_duration)).getText().toString());

        activity.findViewById(R.id.trim_nextBtn).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri project = shadowOf(activity).getResultIntent().getData();
        assertNotNull("the result names the new project", project);
        assertTrue(new File(project.getPath()).exists());
    }
}
