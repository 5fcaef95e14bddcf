package com.duanqu.qupai.share;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.DeleteContent;
import com.duanqu.qupai.dao.http.loader.UserFollow;
import com.duanqu.qupai.ui.dialog.MeipaiDownloadDialog;
import com.duanqu.qupai.ui.dialog.MyDialogFragment;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.share.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share menu of a feed item on the home screen, each target tapped: the partner apps are not
 * installed and their sign-ins cancel, so every target ends in the app's own answer and nothing is
 * shared. Another user's work is reported, then reported again once it is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {

    private AccountServer server;
    private QupaiActivity home;
    private ListView feed;
    private LoginForm sun;

    @After
    public void closeScreens() {
        AccountServer.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        sun = server.signUp("13900005555", "Sun");
        server.publish("at the harbour");
        home = Robolectric.buildActivity(QupaiActivity.class, new Intent()).setup().visible().get();
        feed = (ListView) home.findViewById(R.id.galler_view);
        until("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getAdapter() != null
                        && feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount();
            }
        });
    }

    @Test
    public void eachTargetOfAFeedItemsMenuReachesItsStandIn() {
        String qqMissing = home.getString(R.string.share_uninsall_qq);
        String cancelled = home.getString(R.string.bind_cancelled);

        tap(R.string.share_dialog_menu_wx_moments);
        assertNotInstalledDialog(R.string.share_uninstall_we_chat);
        tap(R.string.share_dialog_menu_wx_friend);
        assertNotInstalledDialog(R.string.share_uninstall_we_chat);
        tap(R.string.share_dialog_menu_qq_friend);
        assertEquals(qqMissing, ShadowToast.getTextOfLatestToast());
        tap(R.string.share_dialog_menu_qzone);
        assertEquals(qqMissing, ShadowToast.getTextOfLatestToast());

        // not bound yet: the sign-in starts and the stand-ins cancel it
        tap(R.string.share_dialog_menu_sina_weibo);
        until("the Weibo answer", toast(cancelled));
        ShadowToast.reset();
        tap(R.string.share_dialog_menu_tencent_weibo);
        until("the QQ answer", toast(cancelled));

        // the video is fetched from the server, then the partner app is looked for
        tap(R.string.share_dialog_menu_meipai);
        until("the Meipai download offer", shown("MpaiShareUtils" + MeipaiDownloadDialog.class.getName()));
        tap(R.string.share_dialog_menu_youku);
        until("the Youku download offer", shown("YoukuShareUtils" + MeipaiDownloadDialog.class.getName()));

        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void boundWeiboOpensTheShareScreenWhichSendsTheWork() {
        // a Weibo account bound earlier, as a completed bind keeps it
        BindForm weibo = new BindForm();
        weibo.setOpenType(ShareActivity.SINA);
        server.client.getTokenManager().setBindList(Collections.singletonList(weibo));
        tap(R.string.share_dialog_menu_sina_weibo);
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), sent.getComponent().getClassName());

        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, sent).setup().visible().get();
        EditText text = (EditText) share.findViewById(R.id.edit_share_content);
        assertEquals("at the harbour", text.getText().toString());
        text.append(" at dusk");
        // the action bar's button that says what it does
        ArrayList<View> send = new ArrayList<>();
        share.getWindow().getDecorView().findViewsWithText(send, share.getString(R.string.send), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, send.size());
        AccountServer.assertOnScreen("the send button", send.get(0));
        send.get(0).performClick();
        until("the server's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return share.isFinishing();
            }
        });
        assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareBarAfterAnUploadReachesTheStandIns() throws Exception {
        // on Wi-Fi (the sandbox's default network counts as 2G, where the upload waits)
        ConnectivityManager cm = (ConnectivityManager) server.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ContentSubmit work = new ContentSubmit();
        File video = file("bar.mp4", "a rendered video".getBytes("UTF-8"));
        File thumb = file("bar.jpg", new byte[]{1, 2, 3});
        work.setVideoStr(video.getPath());
        work.setVideo(video);
        work.setThumbnailsStr(thumb.getPath());
        work.setThumbnails(thumb);
        work.setDescription("on the pier");
        work.setCreatetime(String.valueOf(System.currentTimeMillis()));
        work.setAuthor(server.client.getUserForm());
        home.onActivityResult(65288, Activity.RESULT_OK, new Intent().putExtra("contentSubForm", work)
                .setData(Uri.fromFile(new File(server.app.getCacheDir(), "project"))));
        final View bar = home.findViewById(R.id.share_weixin);
        until("the share bar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((View) bar.getParent()).isEnabled();
            }
        });

        // slid down into view, every button of the bar shows
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int button : new int[]{R.id.share_cancel, R.id.share_meipai, R.id.share_friends, R.id.share_qq, R.id.share_weixin}) {
            AccountServer.assertOnScreen(home.getResources().getResourceEntryName(button), home.findViewById(button));
        }
        home.findViewById(R.id.share_friends).performClick();
        assertEquals(home.getString(R.string.share_wx_not_install), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.share_weixin).performClick();
        assertEquals(home.getString(R.string.share_wx_not_install), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.share_qq).performClick();
        assertEquals(home.getString(R.string.share_qzone_not_install), ShadowToast.getTextOfLatestToast());
        // Youku: the video is fetched from the server, then the app is looked for
        home.findViewById(R.id.share_meipai).performClick();
        until("the Youku download offer", shown("YoukuShareUtils" + MeipaiDownloadDialog.class.getName()));
        assertTrue(((View) bar.getParent()).isEnabled());
        home.findViewById(R.id.share_cancel).performClick();
        assertFalse(((View) bar.getParent()).isEnabled());
    }

    @Test
    public void reportOfAWorkSaysWhetherItWentThrough() throws Exception {
        LoginForm moon = server.signUp("13900006666", "Moon");
        server.publish("on the hill");
        AccountServer.load(new UserFollow(server.saveLogin(sun)), moon.getUser().getUid());
        ((PtrFrameLayout) home.findViewById(R.id.miyou_ptr_frame)).autoRefresh(true);
        until("Moon's work on top", () -> "on the hill".equals(topWork().getDescription()));
        long cid = topWork().getCid();

        tap(R.string.share_red_packet_dialog_report);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("the report's answer", toast("Report sent"));

        // Moon takes the work down; a second report finds it gone
        AccountServer.load(new DeleteContent(server.saveLogin(moon)), cid);
        server.saveLogin(sun);
        tap(R.string.share_red_packet_dialog_report);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("the report's failure", toast("The report could not be sent"));
    }

    private SubstanceForm topWork() {
        return (SubstanceForm) ((IndexForm) feed.getAdapter().getItem(feed.getHeaderViewsCount())).getData();
    }

    private File file(String name, byte[] data) throws Exception {
        File file = new File(server.app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Opens the feed item's menu as its more button does and taps the target of that name. */
    private void tap(int name) {
        View row = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        row.findViewById(R.id.more_layout).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("ChannelMoreDialogFragment");
        // the share targets, then the others (copy, save, delete or report)
        for (int id : new int[]{R.id.grid_1, R.id.grid_2}) {
            GridView grid = (GridView) menu.getDialog().findViewById(id);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                TextView item = (TextView) grid.getAdapter().getView(i, null, grid);
                if (home.getString(name).equals(item.getText().toString())) {
                    item.performClick();
                    shadowOf(getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("no " + home.getString(name) + " in the menu");
    }

    private void assertNotInstalledDialog(int message) {
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof MyDialogFragment);
        assertEquals(home.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((MyDialogFragment) dialog).dismiss();
        shadowOf(getMainLooper()).idle();
    }

    private Callable<Boolean> shown(final String tag) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag(tag) != null;
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
