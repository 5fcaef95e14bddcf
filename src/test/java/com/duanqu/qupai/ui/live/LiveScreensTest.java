package com.duanqu.qupai.ui.live;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.BindForm;
import com.duanqu.qupai.bean.LiveCommentForm;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttCommentForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttLikeForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttLiveDaemonForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttResponse;
import com.duanqu.qupai.dao.http.loader.BindThirdLoader;
import com.duanqu.qupai.dao.http.loader.LiveListLoader;
import com.duanqu.qupai.dao.http.loader.UserCenterLoader;
import com.duanqu.qupai.detect.connection.SpeedDetector;
import com.duanqu.qupai.live.Broker;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.dialog.AnchorInfoDialog;
import com.duanqu.qupai.ui.dialog.LiveCloseDialog;
import com.duanqu.qupai.ui.dialog.MessageDialog;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.server.LivePush;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.live.LiveServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The live screens as the app starts them, against the backend stand-in and the MQTT broker it
 * names: Alice broadcasts, Bob watches.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    private Application app;
    private LiveServer server;
    private LoginForm alice;
    private LoginForm bob;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = new LiveServer();
        alice = server.account.signUp("13800000301", "alice");
        bob = server.account.signUp("13800000302", "bob");
    }

    /** Leaving the screens a test opened: they stop and go, as when the user leaves them. */
    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup().visible();
        screens.add(screen);
        return screen.get();
    }

    private static long uid(LoginForm user) {
        return user.getUser().getUid();
    }

    /** The intent that a screen of the host started for the next one. */
    private static Intent startedBy(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    @Test
    public void liveListShowsServerLivesAndOpensOne() throws Exception {
        LiveServer.newLive(server.signIn(alice), "morning run", 1);
        LoginForm carol = server.account.signUp("13800000303", "carol");
        NewLiveForm newest = LiveServer.newLive(server.signIn(carol), "city lights", 1);
        server.signIn(bob);

        // as the live/list link opens it
        Intent intent = new Intent(app, LiveListActivity.class);
        intent.putExtra("live_list_type", 0);
        LiveListActivity list = open(LiveListActivity.class, intent);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_live_items);
        waitFor("the lives", () -> rows.getAdapter() != null
                && ((RecyclerViewHeaderFooterAdapter) rows.getAdapter()).getIntermediary().getItemCount() == 2);
        NewLiveForm first = (NewLiveForm) ((RecyclerViewHeaderFooterAdapter) rows.getAdapter()).getIntermediary().getItem(0);
        assertEquals("city lights", first.getLiveDesc());
        assertEquals(uid(carol), first.getAnchor().getUid());

        // the rows as a frame lays them out (nothing here draws frames unasked)
        waitFor("the first row", () -> {
            rows.requestLayout();
            return rows.findViewHolderForAdapterPosition(0) != null;
        });
        ((LiveViewHolder) rows.findViewHolderForAdapterPosition(0)).coverLayout.performClick();
        Intent play = startedBy(list);
        assertEquals(LivePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newest.getId(), ((NewLiveForm) play.getSerializableExtra(LivePlayActivity.EXTRA_LIVE_FORM)).getId());
    }

    @Test
    public void anAnnouncedLiveAndAnOnAirOneShowOnOneScreen() throws Exception {
        LiveServer.newLive(server.signIn(alice), "first broadcast", 0);
        LoginForm carol = server.account.signUp("13800000303", "carol");
        LiveServer.newLive(server.signIn(carol), "city lights", 1);
        server.signIn(bob);
        LiveListActivity list = open(LiveListActivity.class, new Intent(app, LiveListActivity.class));
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_live_items);
        waitFor("both rows", () -> {
            rows.requestLayout();
            return rows.findViewHolderForAdapterPosition(0) != null && rows.findViewHolderForAdapterPosition(1) != null;
        });
        HeraldViewHolder herald = null;
        LiveViewHolder live = null;
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            if (row instanceof HeraldViewHolder) {
                herald = (HeraldViewHolder) row;
            } else {
                live = (LiveViewHolder) row;
            }
        }
        // both rows begin on the one screen
        AccountServer.assertOnScreen("the live's avatar", live.avatar);
        AccountServer.assertOnScreen("the announcer's avatar", herald.avatar);
        herald.avatar.performClick();
        Intent profile = startedBy(list);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid(alice), profile.getLongExtra("uid", 0));
        // the rest of the announcement, scrolled up
        rows.scrollBy(0, herald.itemView.getTop());
        AccountServer.assertOnScreen("want to watch", herald.likeBtn);
    }

    @Test
    public void watcherCommentAndLikeReachTheOtherSideThroughTheBroker() throws Exception {
        final NewLiveForm live = LiveServer.newLive(server.signIn(alice), "evening walk", 1);
        final LiveServer.Listener anchorSide = new LiveServer.Listener(live);
        server.signIn(bob);

        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LivePlayActivity.show(host, live);
        final LivePlayActivity play = open(LivePlayActivity.class, startedBy(host));
        waitFor("Bob joining", () -> anchorSide.first(2) != null);
        waitFor("Bob's screen listening on the live", () -> Broker.isSubscribed(uid(bob) + ":" + live.getId(), live.getTopic()));

        play.findViewById(R.id.id_iv_comment).performClick();
        ((EditText) play.findViewById(R.id.detail_comment_edit)).setText("hello from bob");
        play.findViewById(R.id.detail_comment_send).performClick();

        waitFor("the comment on the live's topic", () -> anchorSide.first(0) != null);
        MqttCommentForm comment = JSON.parseObject(anchorSide.first(0).getData(), MqttCommentForm.class);
        assertEquals("hello from bob", comment.getCommentTxt());
        assertEquals(uid(bob), comment.getSender().getUid());
        final List<LiveCommentForm> shown = play.getAdapter().getLiveCommentList();
        waitFor("the comment back on Bob's screen", () -> !shown.isEmpty());
        assertEquals("hello from bob", shown.get(shown.size() - 1).getComment());

        long now = SystemClock.uptimeMillis();
        play.findViewById(R.id.ll_like).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor("the like on the live's topic", () -> anchorSide.first(1) != null);
        assertEquals(uid(bob), JSON.parseObject(anchorSide.first(1).getData(), MqttLikeForm.class).getSender().getUid());
        final TextView likes = (TextView) play.findViewById(R.id.tv_like_num);
        waitFor("the like counted on Bob's screen", () -> likes.getText().toString().equals("1"));
        anchorSide.close();
    }

    @Test
    public void theAnchorCardFollowsAndThenUnfollows() throws Exception {
        final NewLiveForm live = LiveServer.newLive(server.signIn(alice), "evening walk", 1);
        final TokenClient client = server.signIn(bob);
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LivePlayActivity.show(host, live);
        final LivePlayActivity play = open(LivePlayActivity.class, startedBy(host));
        play.findViewById(R.id.CIV_zhubo_avatar).performClick();
        waitFor("the follow button on Alice's card", () -> {
            AnchorInfoDialog card = (AnchorInfoDialog) play.getSupportFragmentManager().findFragmentByTag(AnchorInfoDialog.TAG);
            return card != null && card.getView() != null
                    && ((TextView) card.getView().findViewById(R.id.tv_nickname)).length() > 0
                    && card.getView().findViewById(R.id.btn_follow).getVisibility() == View.VISIBLE;
        });
        View follow = ((AnchorInfoDialog) play.getSupportFragmentManager().findFragmentByTag(AnchorInfoDialog.TAG))
                .getView().findViewById(R.id.btn_follow);
        follow.performClick();
        waitFor("the follow answered", () -> "Followed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((SubscriberDetailForm) AccountServer.load(new UserCenterLoader(client), uid(alice))).isFollowed());
        // the same button again, the card not reloaded
        follow.performClick();
        waitFor("the unfollow answered", () -> "Unfollowed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SubscriberDetailForm) AccountServer.load(new UserCenterLoader(client), uid(alice))).isFollowed());
    }

    @Test
    public void anchorStartsHerAnnouncedLiveFromTheListPushesItAndClosesIt() throws Exception {
        final TokenClient client = server.signIn(alice);
        final NewLiveForm herald = LiveServer.newLive(client, "first broadcast", 0);
        final long id = herald.getId();
        final LiveServer.Listener viewers = new LiveServer.Listener(herald);
        // Alice's QQ account bound as the bind screens do it: on the server, then in her saved login
        String binds = (String) AccountServer.load(new BindThirdLoader(client), "qq-alice", 2, "token", null, null, "alice", null, null);
        client.getTokenManager().setBindList(JSON.parseArray(binds, BindForm.class));
        // on the create-live screen, choosing QZone says where the live will be shared
        LiveRecordActivity create = open(LiveRecordActivity.class, new Intent(app, LiveRecordActivity.class));
        View qzone = create.findViewById(R.id.share_live_qzone);
        AccountServer.assertOnScreen("QZone share", qzone);
        qzone.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Tap to share your live to QZone", ((TextView) create.getFragmentManager()
                .findFragmentByTag("com.duanqu.qupai.tutorial.LIVE_SHARE_TUTORIAL").getView()).getText().toString());
        screens.remove(screens.size() - 1).pause().stop().destroy();
        LiveListActivity list = liveListOn(ConnectivityManager.TYPE_WIFI, 0);
        tapStart(list);
        LiveServer.microphone();
        final LiveRecordActivity record = open(LiveRecordActivity.class, startedBy(list));
        ActivityController<?> screen = screens.get(screens.size() - 1);
        LiveServer.Camera camera = new LiveServer.Camera(record);

        waitFor("the live on air", () -> ((NewLiveForm) liveList(client).get(0)).getStatus() == 1);
        waitFor("the anchor's screen listening on the live", () -> Broker.isSubscribed(uid(alice) + ":" + id, "live/" + id));
        waitFor("sound and pictures pushed", () -> LivePush.delivered(id, 8) > 1 && LivePush.delivered(id, 9) > 2);

        // Alice leaves the screen (a call) and comes back: those watching hear it, the push goes on.
        screen.pause();
        waitFor("the anchor away on the live's topic", () -> heardAnchor(viewers, false));
        screen.resume();
        final int pictures = LivePush.delivered(id, 9);
        waitFor("the push going on", () -> LivePush.delivered(id, 9) > pictures + 2);

        record.onBackPressed();
        waitFor("the close question", () -> shownDialog(record) != null);
        shownDialog(record).getDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor("the counts of the closed live", () -> record.getSupportFragmentManager().findFragmentByTag(LiveCloseDialog.TAG) != null);
        waitFor("the push ended", () -> LivePush.ended(id));
        assertTrue(liveList(client).isEmpty());
        camera.close();
        viewers.close();
    }

    @Test
    public void startingALiveOnASlowNetworkOnlySaysSo() throws Exception {
        LiveServer.newLive(server.signIn(alice), "first broadcast", 0);
        LiveListActivity list = liveListOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        tapStart(list);
        waitFor("the network notice", () -> list.getSupportFragmentManager()
                .findFragmentByTag("LiveListFragment" + MessageDialog.class.getName()) != null);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aCutOffBroadcastLeftAWhileNeitherCrashesNorKeepsItsCloseTimer() throws Exception {
        server.signIn(alice);
        ActivityController<LiveRecordActivity> screen = Robolectric.buildActivity(LiveRecordActivity.class,
                new Intent(app, LiveRecordActivity.class)).setup();
        LiveRecordActivity record = screen.get();
        // the push cut off, as the recorder reports it: the notice, and the close a minute on
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ((RecorderTask.OnFeedbackListener) getField(record, "mRecordFbListener"))
                .OnStatusChange(null, RecorderTask.ERROR_NETWORKUNREACHABLE);
        shadowOf(getMainLooper()).idle();
        assertNotNull(record.getSupportFragmentManager().findFragmentByTag(LiveInterruptFragment.TAG));
        Thread timer = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Timer-")) {
                timer = t;
            }
        }
        // Alice leaves the screen, and the notice is taken down there (as the close timer does)
        screen.pause().stop().saveInstanceState(new Bundle());
        record.hideRecordInterruptView();
        screen.destroy();
        timer.join(2000);
        assertFalse("the close timer outlives the screen", timer.isAlive());
    }

    @Test
    public void aSpeedTestThatIsRefusedOrCannotConnectFails() throws Exception {
        HttpServer tooLarge = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tooLarge.createContext("/", exchange -> {
            exchange.sendResponseHeaders(413, -1);
            exchange.close();
        });
        tooLarge.start();
        try {
            for (String url : new String[]{"http://127.0.0.1:" + tooLarge.getAddress().getPort(), "http://127.0.0.1:1"}) {
                try {
                    fail(url + " measured in " + new SpeedDetector().executeDetect(1024, url, 5000) + " ms");
                } catch (IOException expected) {
                }
            }
        } finally {
            tooLarge.stop(0);
        }
    }

    /** The live list (the home tab's list) on a network of the type, its first row laid out. */
    private LiveListActivity liveListOn(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
        LiveListActivity list = open(LiveListActivity.class, new Intent(app, LiveListActivity.class));
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_live_items);
        waitFor("the first row", () -> {
            rows.requestLayout();
            return rows.findViewHolderForAdapterPosition(0) != null;
        });
        return list;
    }

    /** Taps the start button of the signed-in user's announced live, the first row. */
    private static void tapStart(LiveListActivity list) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_live_items);
        TextView start = ((HeraldViewHolder) rows.findViewHolderForAdapterPosition(0)).startBtn;
        assertTrue("the start button shows", start.getWidth() > 0 && start.getHeight() > 0);
        start.performClick();
    }

    /** Whether the live's topic told those watching that the anchor is there (or away). */
    private static boolean heardAnchor(LiveServer.Listener listener, boolean active) {
        synchronized (listener) {
            for (MqttResponse r : listener.heard) {
                if (r.getType() == 6 && JSON.parseObject(r.getData(), MqttLiveDaemonForm.class).isActive() == active) {
                    return true;
                }
            }
        }
        return false;
    }

    private static MessageDialog shownDialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageDialog && ((MessageDialog) f).getDialog() != null) {
                return (MessageDialog) f;
            }
        }
        return null;
    }

    private static List<?> liveList(TokenClient client) {
        LiveListLoader list = new LiveListLoader(client);
        list.setUrlType(0);
        return (List<?>) AccountServer.load(list);
    }
}
