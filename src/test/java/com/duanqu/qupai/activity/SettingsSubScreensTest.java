package com.duanqu.qupai.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.TextView;
import android.view.View;

import com.duanqu.qupai.R;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.utils.AppGlobalSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.start;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about and auto-play screens as the settings screen opens them (by class name). */
@RunWith(RobolectricTestRunner.class)
public class SettingsSubScreensTest {

    private Application app;

    @After
    public void closeScreens() {
        AccountServer.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        AccountServer server = new AccountServer();
        app = server.app;
        server.signUp("13800000501", "carol");
    }

    @Test
    public void aboutChecksTheServerVersion() {
        final PersonalAboutQupaiActivity about = start(PersonalAboutQupaiActivity.class,
                new Intent().setClassName(app, "com.duanqu.qupai.activity.PersonalAboutQupaiActivity"));
        assertEquals(" V1.0", ((TextView) about.findViewById(R.id.about_qupai_version)).getText().toString());
        about.findViewById(R.id.about_new_version_btn).performClick();
        // the server's version id "1.0" is no whole number: no update is offered
        until("the version answer", () -> about.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        assertTrue(((DialogFragment) about.getSupportFragmentManager().findFragmentByTag("dialog")).getShowsDialog());
    }

    @Test
    public void autoPlayChoiceIsSavedOnBack() {
        PersonalAutoPlayActivity autoPlay = start(PersonalAutoPlayActivity.class,
                new Intent().setClassName(app, "com.duanqu.qupai.activity.PersonalAutoPlayActivity"));
        View always = autoPlay.findViewById(R.id.autoplayalwayslay);
        assertTrue(always.getWidth() > 0 && always.getHeight() > 0);
        always.performClick();
        autoPlay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(autoPlay.isFinishing());
        assertEquals(100, shadowOf(autoPlay).getResultCode());
        assertEquals(AppGlobalSetting.AUTO_PLAY_ALWAYS, new AppGlobalSetting(app).getIntConfigItem("autoPlayType", 0));
    }
}
