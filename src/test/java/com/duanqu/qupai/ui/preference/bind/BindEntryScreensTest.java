package com.duanqu.qupai.ui.preference.bind;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.friend.SocialServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.duanqu.qupai.ui.friend.SocialServer.start;
import static com.duanqu.qupai.ui.friend.SocialServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account binding screens: each starts its platform's sign-in at once; the sign-in stand-ins
 * report a cancelled sign-in, so the screen says so and closes without a binding.
 */
@RunWith(RobolectricTestRunner.class)
public class BindEntryScreensTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new SocialServer(app).signUp("13800000502", "dave");
    }

    private void cancelledSignInCloses(Class<? extends Activity> screen) {
        final Activity a = start(screen, new Intent(app, screen));
        waitFor("the cancelled sign-in", a::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(app.getString(R.string.authorize_cancel), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinaSignInCancelled() {
        cancelledSignInCloses(SinaBindEntryActivity.class);
    }

    @Test
    public void qqSignInCancelled() {
        cancelledSignInCloses(TencentBindEntryActivity.class);
    }

    @Test
    public void renrenSignInCancelled() {
        cancelledSignInCloses(RenRenBindEntryActivity.class);
    }
}
