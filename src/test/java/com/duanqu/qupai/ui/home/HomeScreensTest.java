package com.duanqu.qupai.ui.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.PublisherComponent;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.CommentForm;
import com.duanqu.qupai.dao.bean.HomeNewForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.CommentLoader;
import com.duanqu.qupai.dao.http.loader.HomeNewLoader;
import com.duanqu.qupai.dao.http.loader.LikeLoader;
import com.duanqu.qupai.dao.http.loader.UserFollow;
import com.duanqu.qupai.receiver.TransitActivity;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.detail.LikeListActivity;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.dialog.BottomOp;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.topic.TopicContentActivity;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.SerializeObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-area screens as the app starts them, against the backend stand-in: Alice publishes,
 * Bob follows her and is the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    private Application app;
    private AccountServer server;
    private LoginForm alice;
    private LoginForm bob;
    private TokenClient client;

    @After
    public void closeScreens() {
        AccountServer.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        app = server.app;
        alice = server.signUp("13800000101", "alice");
        bob = server.signUp("13800000102", "bob");
        client = server.client;
        load(new UserFollow(client), alice.getUser().getUid());
    }

    /** Saves the user's login where the app keeps it and binds a token service holding it. */
    private void signIn(LoginForm who) {
        SerializeObject.WriteSettings(who, server.savedLogin());
        client = server.client = server.bindTokenService();
    }

    /** Alice publishes the descriptions, newest last; Bob is signed in again; Bob's feed as the server gives it. */
    private List<?> publish(String... descriptions) throws Exception {
        signIn(alice);
        for (String d : descriptions) {
            server.publish(d);
        }
        signIn(bob);
        HomeNewForm home = (HomeNewForm) load(new HomeNewLoader(client), 0, "0", "0", "0", "0");
        return home.getList();
    }

    private SubstanceForm firstWork(List<?> feed) {
        return (SubstanceForm) ((com.duanqu.qupai.dao.bean.IndexForm) feed.get(0)).getData();
    }

    /** The intent that a screen of the host started for the next one. */
    private Intent startedBy(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }

    @Test
    public void anEmptyFeedShowsTheGuideWithPeopleNearby() {
        Intent intent = new Intent(app, QupaiActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final QupaiActivity home = Robolectric.buildActivity(QupaiActivity.class, intent).setup().visible().get();
        until("the guide", () -> home.findViewById(R.id.guide_home).isShown());
        assertTrue(home.findViewById(R.id.import_brn).isShown());
        // no location fix comes on this host: the nearby block loads at the fix's time-out
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        until("the people nearby", () -> home.findViewById(R.id.near_by_fl).isShown());
        home.findViewById(R.id.more_bt).performClick();
        assertEquals(NearFriendsActivity.class.getName(), startedBy(home).getComponent().getClassName());
    }

    @Test
    public void homeShowsFeedRefreshesAndLoadsNextPage() throws Exception {
        String[] works = new String[21];
        for (int i = 0; i < works.length; i++) {
            works[i] = "work " + i;
        }
        publish(works);

        Intent intent = new Intent(app, QupaiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final QupaiActivity home = Robolectric.buildActivity(QupaiActivity.class, intent).setup().visible().get();
        final ListView list = (ListView) home.findViewById(R.id.galler_view);
        until("the first page", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 20);
        IndexFormRow first = new IndexFormRow(list.getAdapter().getItem(list.getHeaderViewsCount()));
        assertEquals("work 20", first.description);

        signIn(alice);
        server.publish("work 21");
        signIn(bob);
        ((PtrFrameLayout) home.findViewById(R.id.miyou_ptr_frame)).autoRefresh(true);
        until("the refresh", () -> "work 21".equals(
                new IndexFormRow(list.getAdapter().getItem(list.getHeaderViewsCount())).description));

        // the load-more footer, last row of the list
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        until("the next page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 22);
    }

    @Test
    public void aFingerPullOnTheFeedBringsInANewWork() throws Exception {
        publish("first work");
        final QupaiActivity home = AccountServer.homeTab(0);
        final ListView list = (ListView) home.findViewById(R.id.galler_view);
        until("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                && "first work".equals(new IndexFormRow(list.getAdapter().getItem(list.getHeaderViewsCount())).description));
        publish("published meanwhile");

        // down on the list, drag 300 px down, up
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + 20;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 16, action, x, y + Math.min(i, 5) * 60, 0);
            home.dispatchTouchEvent(e);
            e.recycle();
        }
        until("the new work on top", () -> "published meanwhile".equals(
                new IndexFormRow(list.getAdapter().getItem(list.getHeaderViewsCount())).description));
    }

    @Test
    public void meTabShowsTheSignedInUserWithCountsAndWorks() throws Exception {
        server.publish("bob's own video");
        QupaiActivity home = AccountServer.homeTab(QupaiActivity.ME_FRAGMENT_NAME);
        final TextView name = (TextView) home.findViewById(R.id.personal_user_name);
        until("bob's name", () -> "bob".equals(name.getText().toString()));
        final RecyclerView works = (RecyclerView) home.findViewById(R.id.rv_QupaiVideoList);
        until("bob's work", () -> works.getAdapter() != null
                && ((RecyclerViewHeaderFooterAdapter) works.getAdapter()).getIntermediary().getItemCount() == 1);
        // the list's headers: pull-to-refresh, the cover, the tab strip with the counts
        View tabs = ((RecyclerViewHeaderFooterAdapter) works.getAdapter()).getHeader(2);
        assertEquals("Videos (1)", ((TextView) tabs.findViewById(R.id.post_tab_page)).getText().toString());
    }

    @Test
    public void homeShowsTheUpdateDialogWhenANewerVersionIsAnnounced() {
        System.setProperty(StubServer.VERSION_PROPERTY, String.valueOf(DataUtils.getVersionCode(app) + 1));
        try {
            QupaiActivity home = AccountServer.start(QupaiActivity.class, new Intent(app, QupaiActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            until("the update dialog", () -> home.getFragmentManager().findFragmentByTag("update") != null);
        } finally {
            System.clearProperty(StubServer.VERSION_PROPERTY);
        }
    }

    /** A feed row's work. */
    private static final class IndexFormRow {
        final String description;

        IndexFormRow(Object row) {
            description = ((SubstanceForm) ((com.duanqu.qupai.dao.bean.IndexForm) row).getData()).getDescription();
        }
    }

    @Test
    public void detailShowsWorkAndPostsComment() throws Exception {
        final SubstanceForm work = firstWork(publish("a video to talk about"));
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TimelineDetailPageActivity.show(host, work, 2, 0, 0, 0);
        final TimelineDetailPageActivity detail = Robolectric
                .buildActivity(TimelineDetailPageActivity.class, startedBy(host)).setup().visible().get();
        until("the comment bar", () -> detail.findViewById(R.id.detail_comment_send) != null);

        ((EditText) detail.findViewById(R.id.detail_comment_edit)).setText("nice one");
        detail.findViewById(R.id.detail_comment_send).performClick();

        until("the comment on the server", () ->
                ((List<?>) load(new CommentLoader(client), work.getCid())).size() == 1);
        CommentForm comment = (CommentForm) ((List<?>) load(new CommentLoader(client), work.getCid())).get(0);
        assertEquals("nice one", comment.getCommentText());
        assertEquals(bob.getUser().getUid(), comment.getUser().getUid());
        assertEquals(1, work.getCommentNum());

        detail.onBackPressed();
        assertEquals(QupaiActivity.RESULT_BACKFROM_DETAIL, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(0, result.getIntExtra("EXTRA_POSITION", -1));
        assertFalse(result.getBooleanExtra("IS_DELETE", true));
    }

    @Test
    public void deepLinkOpensDetailLoadedFromServer() throws Exception {
        final SubstanceForm work = firstWork(publish("linked video"));
        Intent link = new Intent(app, TransitActivity.class);
        link.putExtra("JUMP_URL", "qupai://content/detail?cid=" + work.getCid());
        link.putExtra("ISNOTIFY_HOME", false);
        TransitActivity transit = Robolectric.buildActivity(TransitActivity.class, link).setup().get();

        Intent next = startedBy(transit);
        assertEquals(TimelineDetailPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(work.getCid(), next.getLongExtra("EXTRA_CID", 0));

        final TimelineDetailPageActivity detail = Robolectric
                .buildActivity(TimelineDetailPageActivity.class, next).setup().visible().get();
        until("the work's detail", () -> detail.getSupportFragmentManager()
                .findFragmentByTag("DetailPageFragment") != null);
        Fragment fragment = detail.getSupportFragmentManager().findFragmentByTag("DetailPageFragment");
        SubstanceForm shown = (SubstanceForm) fragment.getArguments().getSerializable("EXTRA_FORM");
        assertEquals("linked video", shown.getDescription());
        assertEquals(3, fragment.getArguments().getInt("EXTRA_FROM"));
    }

    @Test
    public void likeListShowsWhoLiked() throws Exception {
        SubstanceForm work = firstWork(publish("a liked video"));
        load(new LikeLoader(client), work.getCid(), 2);

        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LikeListActivity.show(host, work.getCid());
        final LikeListActivity likes = Robolectric
                .buildActivity(LikeListActivity.class, startedBy(host)).setup().visible().get();
        final ListView list = (ListView) likes.findViewById(com.duanqu.qupai.android.R.id.list);
        until("the likes", () -> list.getAdapter() != null && list.getAdapter().getCount()
                - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }

    @Test
    public void topicPageShowsItsWorks() throws Exception {
        publish("first #trip# video", "not on the topic", "second #trip# video");
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TopicContentActivity.show(host, "trip");
        final TopicContentActivity topic = Robolectric
                .buildActivity(TopicContentActivity.class, startedBy(host)).setup().visible().get();
        until("the topic's works", () -> {
            RecyclerView works = (RecyclerView) topic.findViewById(R.id.topic_recommend_recycler);
            return works != null && works.getAdapter() != null && works.getAdapter().getItemCount() >= 2;
        });
        assertEquals("#trip#", topic.getActionBar().getTitle().toString());
    }

    @Test
    public void itemMenuSavesTheVideo() throws Exception {
        SubstanceForm work = firstWork(publish("a video to keep"));
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File dir = PublisherComponent.getDoneVideoPath();
        int before = dir.list().length;

        BottomOp menu = new BottomOp(client, work, null, null, 0, screen, null, new SinaBindEntry(), 1);
        assertTrue(menu.onClick(11));

        until("the saved video", () -> dir.list().length == before + 1);
    }
}
