package com.duanqu.qupai.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.duanqu.qupai.R;
import com.duanqu.qupai.receiver.QupaiDeviceIdMsgReceiver;
import com.duanqu.qupai.receiver.TransitActivity;
import com.duanqu.qupai.services.AlarmService;
import com.duanqu.qupai.services.AppRegister;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.web.WebContainerActivity;
import com.duanqu.qupai.utils.AppGlobalSetting;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What arrives from outside: a MiPush pass-through message, the device-id push receiver, WeChat's
 * refresh broadcast, the midnight alarm, and a web page in the in-app browser with its qupai links
 * and share menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWebTest {

    private AccountServer server;

    @Before
    public void setUp() {
        server = new AccountServer();
    }

    @Test
    public void passThroughMessageInTheBackgroundBecomesANotificationOpeningTransit() throws Exception {
        long ada = server.signUp("13900007779", "Ada").getUser().getUid();
        server.publish("ada on a bike");
        server.signUp("13900007778", "Yu");
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(
                server.app.getPackageName(), Process.myPid(), null);
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) server.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(me));

        server.app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(server.app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushMessage(
                        "{\"title\":\"New fan\",\"text\":\"Ada follows you\",\"url\":\"qupai://user?uid=" + ada
                                + "\",\"clearable\":true}")));
        shadowOf(getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) server.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ada follows you", shadowOf(shown.get(0)).getContentText().toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(TransitActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("qupai://user?uid=" + ada, open.getStringExtra("JUMP_URL"));

        // tapped: the transit screen opens the new fan's profile with their works
        TransitActivity transit = Robolectric.buildActivity(TransitActivity.class, open).setup().get();
        AccountServer.untilWorkShows(AccountServer.next(transit, ProfileActivity.class), "ada on a bike");
        assertEquals(ada, AccountServer.lastRequest.getLongExtra("uid", 0));
    }

    @Test
    public void deviceIdIsKeptFromTheFirstMessageOnly() {
        for (String id : new String[]{"first", "second"}) {
            server.app.sendBroadcast(new Intent(server.app, QupaiDeviceIdMsgReceiver.class)
                    .putExtra("action", 10002).putExtra("clientid", id));
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("first", new AppGlobalSetting(server.app).getStringGlobalItem("pref_clientid", ""));
    }

    @Test
    public void deviceIdReceiverShowsAPushWithoutALinkWhileNoTaskRuns() {
        server.app.sendBroadcast(new Intent(server.app, QupaiDeviceIdMsgReceiver.class)
                .putExtra("action", 10001)
                .putExtra("payload", "{\"title\":\"Qupai\",\"text\":\"Weekly picks are out\",\"clearable\":true}".getBytes()));
        shadowOf(getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) server.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Weekly picks are out", shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void weChatsRefreshBroadcastReachesAppRegister() {
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        boolean found = false;
        for (BroadcastReceiver r : shadowOf(server.app).getReceiversForIntent(refresh)) {
            found |= r instanceof AppRegister;
        }
        assertTrue(found);
        server.app.sendBroadcast(refresh);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void alarmAtMidnightLetsTheRefreshBannerComeBack() {
        Robolectric.buildService(AlarmService.class, new Intent(server.app, AlarmService.class)).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) server.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY) + at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        shadowOf(am).fireAlarm(alarm);
        shadowOf(getMainLooper()).idle();
        assertTrue(new AppGlobalSetting(server.app).getBooleanGlobalItem("noData", false));
    }

    @Test
    public void webPageLoadsAndItsQupaiLinksGoThroughTransit() throws Exception {
        long ada = server.signUp("13900007779", "Ada").getUser().getUid();
        server.publish("ada on a bike");
        server.signUp("13900007777", "Wen");
        String page = StubServer.baseUrl() + "/share/1";
        WebContainerActivity web = Robolectric.buildActivity(WebContainerActivity.class,
                new Intent().putExtra("url", page)).setup().visible().get();
        WebView view = (WebView) web.findViewById(R.id.web_container_webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "qupai://user?uid=" + ada));
        TransitActivity transit = AccountServer.next(web, TransitActivity.class);
        assertEquals("qupai://user?uid=" + ada, transit.getIntent().getStringExtra("JUMP_URL"));
        // the user link opens that user's profile with their works
        AccountServer.untilWorkShows(AccountServer.next(transit, ProfileActivity.class), "ada on a bike");

        // the page is offered to the share menu
        assertTrue(shadowOf(web).clickMenuItem(1));
        shadowOf(getMainLooper()).idle();
        assertNotNull(web.getSupportFragmentManager().findFragmentByTag("WebShareDialogFragment"));
    }

    @Test
    public void webPagesShareMenuComesBackWhenTheScreenIsRebuilt() {
        server.signUp("13900007778", "Wen");
        ActivityController<WebContainerActivity> screen = Robolectric.buildActivity(WebContainerActivity.class,
                new Intent().putExtra("url", StubServer.baseUrl() + "/share/1")).setup().visible();
        assertTrue(shadowOf(screen.get()).clickMenuItem(1));
        shadowOf(getMainLooper()).idle();
        // e.g. the phone turned while the menu is open
        WebContainerActivity web = screen.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertNotNull(web.getSupportFragmentManager().findFragmentByTag("WebShareDialogFragment"));
    }

    @Test
    public void webPagesCopiedLinkIsThePageShownAfterBack() {
        server.signUp("13900007778", "Wen");
        String page = StubServer.baseUrl() + "/share/1";
        String link = StubServer.baseUrl() + "/share/2";
        WebContainerActivity web = Robolectric.buildActivity(WebContainerActivity.class,
                new Intent().putExtra("url", page)).setup().visible().get();
        WebView view = (WebView) web.findViewById(R.id.web_container_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // a link in the page is followed, then back shows the page again (the web view reports each)
        client.onPageFinished(view, page);
        assertFalse(client.shouldOverrideUrlLoading(view, link));
        client.onPageFinished(view, link);
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        client.onPageFinished(view, page);

        assertTrue(shadowOf(web).clickMenuItem(1));
        shadowOf(getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) web.getSupportFragmentManager().findFragmentByTag("WebShareDialogFragment");
        ArrayList<View> copy = new ArrayList<View>();
        menu.getDialog().getWindow().getDecorView().findViewsWithText(copy,
                web.getString(R.string.share_dialog_menu_copy_url), View.FIND_VIEWS_WITH_TEXT);
        copy.get(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
