package com.duanqu.qupai.ui.preference.bind;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.login.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.until;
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
        AccountServer server = new AccountServer();
        app = server.app;
        server.signUp("13800000502", "dave");
    }

    private void cancelledSignInCloses(Class<? extends Activity> screen) {
        final Activity a = start(screen, new Intent(app, screen));
        until("the cancelled sign-in", a::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(app.getString(R.string.authorize_cancel), ShadowToast.getTextOfLatestToast());
    }

    /** Starts the screen the way the app does (its intent), shown and resumed. */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T screen = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return screen;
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
