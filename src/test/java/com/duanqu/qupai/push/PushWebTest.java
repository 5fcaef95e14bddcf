package com.duanqu.qupai.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.webkit.WebView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.receiver.QupaiDeviceIdMsgReceiver;
import com.duanqu.qupai.receiver.TransitActivity;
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

import java.util.Collections;
import java.util.List;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What arrives from outside: a MiPush pass-through message, the device-id push receiver, and a
 * web page in the in-app browser with its qupai links and share menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWebTest {

    private AccountServer server;

    @Before
    public void setUp() {
        server = new AccountServer();
    }

    @Test
    public void passThroughMessageInTheBackgroundBecomesANotificationOpeningTransit() {
        ActivityManager.RunningAppProcessInfo me = new ActivityManager.RunningAppProcessInfo(
                server.app.getPackageName(), Process.myPid(), null);
        me.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) server.app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(me));

        server.app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .setPackage(server.app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MESSAGE, new MiPushMessage(
                        "{\"title\":\"New fan\",\"text\":\"Ada follows you\",\"url\":\"qupai://user?uid=7\",\"clearable\":true}")));
        shadowOf(getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) server.app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ada follows you", shadowOf(shown.get(0)).getContentText().toString());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(TransitActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("qupai://user?uid=7", open.getStringExtra("JUMP_URL"));
    }

    @Test
    public void deviceIdIsKeptFromTheFirstMessageOnly() {
        QupaiDeviceIdMsgReceiver receiver = new QupaiDeviceIdMsgReceiver();
        receiver.onReceive(server.app, new Intent().putExtra("action", 10002).putExtra("clientid", "first"));
        receiver.onReceive(server.app, new Intent().putExtra("action", 10002).putExtra("clientid", "second"));
        assertEquals("first", new AppGlobalSetting(server.app).getStringGlobalItem("pref_clientid", ""));
    }

    @Test
    public void webPageLoadsAndItsQupaiLinksGoThroughTransit() {
        server.signUp("13900007777", "Wen");
        String page = StubServer.baseUrl() + "/share/1";
        WebContainerActivity web = Robolectric.buildActivity(WebContainerActivity.class,
                new Intent().putExtra("url", page)).setup().visible().get();
        WebView view = (WebView) web.findViewById(R.id.web_container_webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());

        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "qupai://user?uid=7"));
        Intent transit = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(TransitActivity.class.getName(), transit.getComponent().getClassName());
        assertEquals("qupai://user?uid=7", transit.getStringExtra("JUMP_URL"));

        // the page is offered to the share menu
        assertTrue(shadowOf(web).clickMenuItem(1));
        shadowOf(getMainLooper()).idle();
        assertNotNull(web.getSupportFragmentManager().findFragmentByTag("WebShareDialogFragment"));
    }
}
