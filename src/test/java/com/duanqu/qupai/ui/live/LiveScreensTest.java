package com.duanqu.qupai.ui.live;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LiveCommentForm;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttCommentForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttLikeForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttResponse;
import com.duanqu.qupai.dao.http.loader.CommentLiveLoader;
import com.duanqu.qupai.dao.http.loader.JoinLiveLoader;
import com.duanqu.qupai.dao.http.loader.LiveListLoader;
import com.duanqu.qupai.live.Broker;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.dialog.MessageDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static com.duanqu.qupai.ui.live.LiveServer.load;
import static com.duanqu.qupai.ui.live.LiveServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new LiveServer(app);
        alice = server.signUp("13800000301", "alice");
        bob = server.signUp("13800000302", "bob");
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
        LiveServer.goLive(server.signIn(alice), "morning run");
        LoginForm carol = server.signUp("13800000303", "carol");
        NewLiveForm newest = LiveServer.goLive(server.signIn(carol), "city lights");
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
    public void watcherCommentAndLikeReachTheOtherSideThroughTheBroker() throws Exception {
        final NewLiveForm live = LiveServer.goLive(server.signIn(alice), "evening walk");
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
    public void anchorCreatesGoesLiveAndCloses() throws Exception {
        final TokenClient client = server.signIn(alice);
        // as the record button of the watching screen opens it
        final LiveRecordActivity record = open(LiveRecordActivity.class,
                new Intent(app, LiveRecordActivity.class));
        waitFor("the create form", () -> record.findViewById(R.id.btn_live_start) != null);
        ((EditText) record.findViewById(R.id.ed_live_title)).setText("first broadcast");
        record.findViewById(R.id.btn_live_start).performClick();

        waitFor("the live on the server", () -> ((List<?>) liveList(client)).size() == 1);
        final NewLiveForm live = (NewLiveForm) liveList(client).get(0);
        assertEquals("first broadcast", live.getLiveDesc());
        assertEquals(uid(alice), live.getAnchor().getUid());
        waitFor("the anchor's screen listening on the live", () -> Broker.isSubscribed(uid(alice) + ":" + live.getId(), live.getTopic()));
        final LiveServer.Listener viewerSide = new LiveServer.Listener(live);

        // Bob, on his phone, joins and comments through the app's loaders; Alice's screen hears both.
        TokenClient bobClient = server.signIn(bob);
        load(new JoinLiveLoader(bobClient), String.valueOf(live.getId()));
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("comment", "go alice"));
        pairs.add(new BasicNameValuePair("liveId", String.valueOf(live.getId())));
        LiveServer.Result sent = new LiveServer.Result();
        CommentLiveLoader comment = new CommentLiveLoader(bobClient);
        comment.initRequest(sent, null, pairs);
        LiveServer.run(comment, sent);
        final List<LiveCommentForm> shown = record.getAdapter().getLiveCommentList();
        waitFor("Bob's comment on Alice's screen", () -> !shown.isEmpty());
        assertEquals("go alice", shown.get(0).getComment());
        server.signIn(alice);

        record.onBackPressed();
        waitFor("the close question", () -> shownDialog(record) != null);
        shownDialog(record).getDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor("the close on the live's topic", () -> viewerSide.first(3) != null);
        MqttResponse closed = viewerSide.first(3);
        assertNotNull(closed.getData());
        viewerSide.close();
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
        return (List<?>) load(list);
    }
}
