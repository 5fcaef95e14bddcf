package com.duanqu.qupai.ui.friend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.SettingModel;
import com.duanqu.qupai.dao.http.loader.GetSettingLoader;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.login.ChangePhoneActivity;
import com.duanqu.qupai.ui.login.QupaiLoginActivity;
import com.duanqu.qupai.ui.preference.PersonalChangeThemeActivity;
import com.duanqu.qupai.ui.preference.PersonalNewsRemindActivity;
import com.duanqu.qupai.ui.preference.PersonalSettingActivity;
import com.duanqu.qupai.ui.preference.PersonalSettingFeedBackActivity;
import com.duanqu.qupai.ui.preference.PersonalSettingServiceActivity;
import com.duanqu.qupai.utils.ThemeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.start;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings as the profile opens it: its rows open their screens, the like-sharing switch, clearing the cache empties it, feedback and reminders (each row the one its label names) reach the server, the do-not-disturb times show once it is on, the theme is kept, logout returns 1. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    private AccountServer server;
    private LoginForm bob;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        app = server.app;
        bob = server.signUp("13800000401", "bob");
    }

    private static String opened(Activity host, int row) {
        host.findViewById(row).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void rowsOpenTheirScreens() {
        final PersonalSettingActivity settings = start(PersonalSettingActivity.class, new Intent(app, PersonalSettingActivity.class));
        settings.findViewById(R.id.termsofservicelayout).performClick();
        PersonalSettingServiceActivity terms = start(PersonalSettingServiceActivity.class, shadowOf(settings).getNextStartedActivity());
        assertEquals("http://www.shortvideo.example/service.html",
                shadowOf((WebView) terms.findViewById(R.id.service_webview)).getLastLoadedUrl());
        assertEquals(PersonalSettingFeedBackActivity.class.getName(), opened(settings, R.id.feedbacklayout));
        settings.findViewById(R.id.bindphonelayout).performClick();
        Intent bind = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChangePhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(ChangePhoneActivity.BIND_PHONE_STATE, bind.getIntExtra("login_bind_or_change_phone", -1));
        assertEquals(bob.getUser().getToken(), bind.getStringExtra("login_bind_phone_token"));

        until("the settings from the server", () -> field(settings, "settingModel") != null);
        settings.findViewById(R.id.newsremindlayout).performClick();
        Intent news = shadowOf(settings).getNextStartedActivity();
        assertEquals(PersonalNewsRemindActivity.class.getName(), news.getComponent().getClassName());
        assertNotNull("the settings the server holds", news.getSerializableExtra("settingmodel"));
    }

    @Test
    public void phoneRowShowsTheSignedUpNumber() {
        PersonalSettingActivity settings = start(PersonalSettingActivity.class, new Intent(app, PersonalSettingActivity.class));
        TextView phone = (TextView) settings.findViewById(R.id.bind_phone_number);
        assertTrue(phone.isShown());
        assertEquals("13800000401", phone.getText().toString());
    }

    @Test
    public void likeSharingSwitchIsKeptOnTheServer() throws Exception {
        final PersonalSettingActivity settings = start(PersonalSettingActivity.class, new Intent(app, PersonalSettingActivity.class));
        until("the settings from the server", () -> field(settings, "settingModel") != null);
        CompoundButton like = (CompoundButton) settings.findViewById(R.id.like_down_toggle_btn);
        assertTrue(like.isChecked());
        // checking the switch sent the server's 1 back on its own thread: the click's 0 goes once it has landed
        final Object me = ((Map<?, ?>) field(StubServer.state(), "users")).get(bob.getUser().getUid());
        until("the 1 sent back", () -> {
            synchronized (StubServer.state()) {
                return "1".equals(((Map<?, ?>) field(me, "settings")).get("share"));
            }
        });
        like.performClick();
        until("the switch saved", () -> ((SettingModel) load(new GetSettingLoader(server.client))).getShare() == 0);
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        File video = new File(new File(app.getExternalCacheDir(), "video"), "earlier.mp4");
        video.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[2 << 20]);
        out.close();
        PersonalSettingActivity settings = start(PersonalSettingActivity.class, new Intent(app, PersonalSettingActivity.class));
        final TextView size = (TextView) settings.findViewById(R.id.setting_cache_size);
        until("the cache size", () -> "2M".contentEquals(size.getText()));
        settings.findViewById(R.id.clearcachelayout).performClick();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse("the cached video", video.exists());
        assertEquals("0M", size.getText().toString());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        PersonalSettingFeedBackActivity feedback = start(PersonalSettingFeedBackActivity.class,
                new Intent(app, PersonalSettingFeedBackActivity.class));
        ((EditText) feedback.findViewById(R.id.feedback_txt)).setText("the app is nice");
        feedback.getWindow().getDecorView().findViewById(R.id.shareTitle).performClick();
        until("the feedback on the server", () -> feedback.isFinishing());
        List<String[]> all = (List<String[]>) field(StubServer.state(), "feedback");
        assertEquals("the app is nice", all.get(0)[1]);
    }

    @Test
    public void logoutOpensLoginAndAnswersOne() {
        PersonalSettingActivity settings = start(PersonalSettingActivity.class, new Intent(app, PersonalSettingActivity.class));
        settings.findViewById(R.id.setting_logout_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the logout question", dialog);
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        assertEquals(1, shadowOf(settings).getResultCode());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(QupaiLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("login_by_user", false));
    }

    /** The reminders screen as settings opens it, once it shows the reminders the server holds. */
    private PersonalNewsRemindActivity reminders() {
        PersonalNewsRemindActivity remind = start(PersonalNewsRemindActivity.class,
                new Intent(app, PersonalNewsRemindActivity.class).putExtra("settingmodel", new SettingModel()));
        final ListView rows = (ListView) remind.findViewById(R.id.list);
        until("the reminders the server holds", () -> rows.findViewById(R.id.remind_set_news_toggle_btn) != null);
        return remind;
    }

    @Test
    public void newsRemindChoicesReachTheServerOnBack() {
        PersonalNewsRemindActivity remind = reminders();
        ListView rows = (ListView) remind.findViewById(R.id.list);
        // the first row (new works) is switched off, do-not-disturb on
        rows.findViewById(R.id.remind_set_news_toggle_btn).performClick();
        // so is the row labelled comments
        View comments = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.remind_set_news_name);
            if (name != null && "Comments".contentEquals(name.getText())) {
                comments = rows.getChildAt(i).findViewById(R.id.remind_set_news_toggle_btn);
            }
        }
        assertNotNull("the comments row", comments);
        comments.performClick();
        remind.findViewById(R.id.sgift_switch).performClick();
        remind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(remind.isFinishing());
        until("the reminders saved", () -> {
            SettingModel saved = (SettingModel) load(new GetSettingLoader(server.client));
            return saved.getNewContent() == 0 && saved.getCommentMessage() == 0 && saved.getIsDndst() == 1;
        });
    }

    @Test
    public void backBeforeTheRemindersLoadKeepsThemOnTheServer() {
        PersonalNewsRemindActivity remind;
        // the server answers the screen's load only after bob has gone back
        synchronized (StubServer.state()) {
            remind = start(PersonalNewsRemindActivity.class,
                    new Intent(app, PersonalNewsRemindActivity.class).putExtra("settingmodel", new SettingModel()));
            remind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(remind.isFinishing());
        final ListView rows = (ListView) remind.findViewById(R.id.list);
        until("the load's answer", () -> rows.findViewById(R.id.remind_set_news_toggle_btn) != null);
        SettingModel saved = (SettingModel) load(new GetSettingLoader(server.client));
        assertEquals(1, saved.getNewContent());
        assertEquals(1, saved.getCommentMessage());
    }

    @Test
    public void doNotDisturbTimesShowOnceItIsOnAndOpenThePicker() {
        PersonalNewsRemindActivity remind = reminders();
        View times = remind.findViewById(R.id.sgift_free);
        assertFalse("no times while do-not-disturb is off", times.isShown());
        remind.findViewById(R.id.sgift_switch).performClick();
        AccountServer.assertOnScreen("the do-not-disturb times", times);
        assertTrue(((TextView) remind.findViewById(R.id.head_free_timer)).getText().toString().matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        times.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void themeChoiceIsKeptAndTheScreenRestarts() {
        PersonalChangeThemeActivity themes = start(PersonalChangeThemeActivity.class,
                new Intent(app, PersonalChangeThemeActivity.class));
        final ListView list = (ListView) themes.findViewById(R.id.theme_change_list);
        until("the themes", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        String second = (String) list.getAdapter().getItem(1);
        shadowOf(list).performItemClick(1);
        assertEquals(second, ThemeUtils.getCurrentTheme(app));
        assertTrue(themes.isFinishing());
        assertEquals(PersonalChangeThemeActivity.class.getName(),
                shadowOf(themes).getNextStartedActivity().getComponent().getClassName());
    }
}
