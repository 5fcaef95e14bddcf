package com.duanqu.qupai.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.qupai.R;
import com.duanqu.qupai.app.PublisherComponent;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.CommentForm;
import com.duanqu.qupai.dao.bean.HomeNewForm;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.AddComment;
import com.duanqu.qupai.dao.http.loader.CommentLoader;
import com.duanqu.qupai.dao.http.loader.HomeNewLoader;
import com.duanqu.qupai.dao.http.loader.LikeLoader;
import com.duanqu.qupai.dao.http.loader.NearSubLoader;
import com.duanqu.qupai.dao.http.loader.UserCenterLoader;
import com.duanqu.qupai.dao.http.loader.UserFollow;
import com.duanqu.qupai.receiver.TransitActivity;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.IRecyclerViewIntermediary;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.detail.LikeListActivity;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.detail.page.DetailPageListView;
import com.duanqu.qupai.ui.dialog.BottomOp;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.preference.bind.SinaBindEntry;
import com.duanqu.qupai.ui.topic.TopicContentActivity;
import com.duanqu.qupai.ui.utils.DensityUtil;
import com.duanqu.qupai.utils.DataUtils;
import com.duanqu.qupai.utils.SerializeObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
    public void theGuideShowsFourOfFiveWorksNearby() throws Exception {
        for (int i = 1; i <= 5; i++) {
            server.signUp("1380000020" + i, "neighbour " + i);
            server.publish("nearby work " + i);
            load(new NearSubLoader(server.client), 116.40f, 39.90f);
        }
        signIn(bob);
        final QupaiActivity home = Robolectric.buildActivity(QupaiActivity.class, new Intent(app, QupaiActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup().visible().get();
        until("the guide", () -> home.findViewById(R.id.guide_home).isShown());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(12));
        until("the fourth work nearby", () -> ((TextView) home.findViewById(R.id.video_desc_tv3)).length() > 0);
        assertTrue(((TextView) home.findViewById(R.id.video_desc_tv0)).getText().toString().startsWith("nearby work"));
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

        // published after page 1 was read: the next page goes on after page 1's last row, each work once
        publish("work 22");
        // the load-more footer, last row of the list
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        until("the next page", () -> "work 0".equals(new IndexFormRow(
                list.getAdapter().getItem(list.getAdapter().getCount() - list.getFooterViewsCount() - 1)).description));
        assertEquals(22, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /** Home on the Me tab once the signed-in user's name and their works are listed; its list. */
    private static RecyclerView meTab(String nick, int works) {
        QupaiActivity home = AccountServer.homeTab(QupaiActivity.ME_FRAGMENT_NAME);
        final TextView name = (TextView) home.findViewById(R.id.personal_user_name);
        until(nick + "'s name", () -> nick.equals(name.getText().toString()));
        final RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_QupaiVideoList);
        until(works + " works", () -> list.getAdapter() != null
                && ((RecyclerViewHeaderFooterAdapter) list.getAdapter()).getIntermediary().getItemCount() == works);
        shadowOf(getMainLooper()).idle();
        return list;
    }

    /** The list's row that shows the work's description, on screen, on the works' or the liked tab; null if none. */
    private static View row(RecyclerView list, String description) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.action_title);
            title = title != null ? title : list.getChildAt(i).findViewById(R.id.video_text);
            if (title != null && title.isShown() && description.equals(((TextView) title).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger put down on the view, moved in steps by dy, and lifted if asked. */
    private static void drag(View view, float dy, boolean lift) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = dy > 0 ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        if (lift) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 176, MotionEvent.ACTION_UP, x, y + dy, 0));
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aShortFeedScrolledToItsEndShowsEachWorkOnce() throws Exception {
        publish("work 0", "work 1", "work 2", "work 3");
        QupaiActivity home = AccountServer.homeTab(QupaiActivity.HOMETIMELINE_FRAGMENT_NAME);
        ListView list = (ListView) home.findViewById(R.id.galler_view);
        until("the feed", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
        // past the server's last page the app asks once more; the answer ends the feed
        for (int k = 0; k < 20 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; k++) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(getMainLooper()).idle();
        }
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        String noMore = home.getString(R.string.load_more_loaded_no_more);
        until("the end of the feed", () -> noMore.equals(footer.getText().toString()));
        Set<String> shown = new HashSet<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            String work = new IndexFormRow(list.getAdapter().getItem(i)).description;
            assertTrue(work + " shown twice", shown.add(work));
        }
        assertEquals(4, shown.size());
    }

    @Test
    public void aFingerPullOnTheFeedBringsInANewWork() throws Exception {
        publish("first work");
        final QupaiActivity home = AccountServer.homeTab(0);
        final ListView list = (ListView) home.findViewById(R.id.galler_view);
        until("the feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                && "first work".equals(new IndexFormRow(list.getAdapter().getItem(list.getHeaderViewsCount())).description));
        publish("published meanwhile");

        // a finger put down on the feed, pulled 300 px down and lifted
        drag(home.findViewById(R.id.miyou_ptr_frame), 300, true);
        until("the new work on top", () -> "published meanwhile".equals(
                new IndexFormRow(list.getAdapter().getItem(list.getHeaderViewsCount())).description));
    }

    @Test
    public void meTabShowsTheSignedInUserWithCountsAndWorks() throws Exception {
        server.publish("bob's own video");
        RecyclerView works = meTab("bob", 1);
        // the work's row is bound and shown on the phone-sized screen, its like button with a size
        View like = row(works, "bob's own video").findViewById(R.id.timeline_adapter_item_likeimage);
        assertTrue(like.isShown() && like.getWidth() > 0 && like.getHeight() > 0);
    }

    @Test
    public void meTabScrollsToItsWorksAtTheDefaultSize() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        for (int i = 0; i < 3; i++) {
            server.publish("work " + i);
        }
        RecyclerView works = meTab("bob", 3);
        for (int i = 0; i < 10 && row(works, "work 0") == null; i++) {
            drag(works, -works.getHeight() / 2f, true);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNotNull("the oldest work scrolled into view", row(works, "work 0"));
    }

    @Test
    public void meTabListsEachWorkOnceWhenItsWorksAnswerAfterTheUser() throws Exception {
        server.publish("work 0");
        server.publish("work 1");
        // the works' answer held until the user's details are on screen, as on a slow network
        Field field = StubServer.class.getDeclaredField("ROUTES");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, StubServer.Route> routes = (Map<String, StubServer.Route>) field.get(null);
        StubServer.Route works = routes.get("/subscriber/create");
        CountDownLatch named = new CountDownLatch(1);
        AtomicInteger asked = new AtomicInteger();
        routes.put("/subscriber/create", req -> {
            asked.incrementAndGet();
            named.await(15, TimeUnit.SECONDS);
            return works.handle(req);
        });
        try {
            QupaiActivity home = AccountServer.homeTab(QupaiActivity.ME_FRAGMENT_NAME);
            TextView name = (TextView) home.findViewById(R.id.personal_user_name);
            until("bob's name", () -> "bob".equals(name.getText().toString()));
            // the user turns to the grid tab while the works load
            home.findViewById(R.id.tab_page_like).performClick();
            shadowOf(getMainLooper()).idle();
            named.countDown();
            RecyclerView list = (RecyclerView) home.findViewById(R.id.rv_QupaiVideoList);
            until("the works", () -> ((RecyclerViewHeaderFooterAdapter) list.getAdapter()).getIntermediary().getItemCount() >= 2);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("each work once", 2, ((RecyclerViewHeaderFooterAdapter) list.getAdapter()).getIntermediary().getItemCount());
            assertEquals("the works asked for once", 1, asked.get());
        } finally {
            routes.put("/subscriber/create", works);
        }
    }

    @Test
    public void meTabPulledDownZoomsTheCoverAndRefreshes() throws Exception {
        server.publish("bob's own video");
        RecyclerView works = meTab("bob", 1);
        // the pull-down header's row, whose top margin the list moves
        final View pull = (View) ((RecyclerViewHeaderFooterAdapter) works.getAdapter()).getHeader(0).getParent();
        ImageView cover = (ImageView) works.getRootView().findViewById(R.id.iv_background);
        assertTrue(((ViewGroup.MarginLayoutParams) pull.getLayoutParams()).topMargin < 0);

        drag(works, works.getHeight() / 2f, false);
        assertTrue("the header pulled down", ((ViewGroup.MarginLayoutParams) pull.getLayoutParams()).topMargin > 0);
        assertEquals("the cover zoomed", ImageView.ScaleType.MATRIX, cover.getScaleType());

        // let go: it springs back, refreshes from the server and hides again
        long now = SystemClock.uptimeMillis();
        works.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, works.getWidth() / 2f, works.getHeight() * 3 / 4f, 0));
        until("the refresh done", () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ViewGroup.MarginLayoutParams) pull.getLayoutParams()).topMargin < 0;
        });
        assertNotNull(row(works, "bob's own video"));
    }

    @Test
    public void meTabDeletesOwnWorkAndItsTabsCountDown() throws Exception {
        SubstanceForm liked = firstWork(publish("alice's video"));
        load(new LikeLoader(client), liked.getCid(), 2);
        server.publish("kept");
        server.publish("to delete");
        final RecyclerView works = meTab("bob", 2);
        View tabs = ((RecyclerViewHeaderFooterAdapter) works.getAdapter()).getHeader(2);
        TextView feed = (TextView) tabs.findViewById(R.id.post_tab_page);
        TextView grid = (TextView) tabs.findViewById(R.id.like_tab_page);
        TextView likes = (TextView) tabs.findViewById(R.id.retweet_tab_page);
        // bare counts: the works as a feed, the same works as a grid, the works bob liked
        assertEquals("2", feed.getText().toString());
        assertEquals("2", grid.getText().toString());
        assertEquals("1", likes.getText().toString());
        // each tab is told apart by its own picture
        Set<Object> pictures = new HashSet<>();
        for (TextView tab : new TextView[]{feed, grid, likes}) {
            pictures.add(((GradientDrawable) tab.getCompoundDrawables()[1]).getColor());
        }
        assertEquals(3, pictures.size());

        deleteThroughMenu(row(works, "to delete").findViewById(R.id.view_more));

        assertEquals("1", feed.getText().toString());
        assertEquals("1", grid.getText().toString());
        assertEquals("1", likes.getText().toString());
        assertNotNull(row(works, "kept"));
        assertNull(row(works, "to delete"));
        until("the work gone from the server", () -> ((SubscriberDetailForm)
                load(new UserCenterLoader(client), bob.getUser().getUid())).getContentsCount() == 1);
    }

    /** The row's more button, Delete in its menu, yes in the question. */
    private void deleteThroughMenu(View moreButton) {
        moreButton.performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment menu = (DialogFragment)
                ((FragmentActivity) moreButton.getContext()).getSupportFragmentManager().findFragmentByTag("ChannelMoreDialogFragment");
        GridView more = (GridView) menu.getDialog().findViewById(R.id.grid_2);
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            TextView item = (TextView) more.getAdapter().getView(i, null, more);
            if (app.getString(R.string.share_dialog_menu_detele).equals(item.getText().toString())) {
                item.performClick();
            }
        }
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void meTabDeletesALikedOwnWorkFromTheLikedTabOnly() throws Exception {
        SubstanceForm alices = firstWork(publish("alice's video"));
        SubstanceForm first = (SubstanceForm) server.publish("bob work 1", new byte[]{1}).getData();
        server.publish("bob work 2");
        server.publish("bob work 3");
        load(new LikeLoader(client), first.getCid(), 2);
        load(new LikeLoader(client), alices.getCid(), 2);
        final RecyclerView works = meTab("bob", 3);
        View tabs = ((RecyclerViewHeaderFooterAdapter) works.getAdapter()).getHeader(2);
        tabs.findViewById(R.id.tab_page_retweet).performClick();
        until("bob work 1 on the liked tab", () -> {
            works.scrollBy(0, 100);
            shadowOf(getMainLooper()).idle();
            return row(works, "bob work 1") != null;
        });

        deleteThroughMenu(row(works, "bob work 1").findViewById(R.id.more_layout));

        assertNull("gone from the liked tab", row(works, "bob work 1"));
        assertEquals(Collections.singletonList("alice's video"), descriptions(works));
        assertEquals("the list still spans the screen", works.getRootView().getWidth(), works.getWidth());
        tabs.findViewById(R.id.tab_page_post).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue("the feed tab keeps its other works", descriptions(works).containsAll(Arrays.asList("bob work 3", "bob work 2")));
    }

    /** The descriptions of the works that the list's current tab holds. */
    private static List<String> descriptions(RecyclerView list) {
        List<String> descriptions = new ArrayList<>();
        IRecyclerViewIntermediary rows = ((RecyclerViewHeaderFooterAdapter) list.getAdapter()).getIntermediary();
        for (int i = 0; i < rows.getItemCount(); i++) {
            descriptions.add(((SubstanceForm) rows.getItem(i)).getDescription());
        }
        return descriptions;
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
    public void detailListReportsAHeightThatFitsItsHeaderAndRows() throws Exception {
        SubstanceForm work = firstWork(publish("a video with comments"));
        load(new AddComment(client), work.getCid(), "first", 0, 0, 0);
        load(new AddComment(client), work.getCid(), "second", 0, 0, 0);
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TimelineDetailPageActivity.show(host, work, 2, 0, 0, 0);
        TimelineDetailPageActivity detail = Robolectric
                .buildActivity(TimelineDetailPageActivity.class, startedBy(host)).setup().visible().get();
        until("the detail list", () -> detail.findViewById(android.R.id.list) instanceof DetailPageListView);
        DetailPageListView list = (DetailPageListView) detail.findViewById(android.R.id.list);
        until("the header and both comments laid out", () -> list.getCount() == 5
                && list.getChildAt(0).getHeight() > 0 && list.getListHeight() > 0);
        // the header as measured and at most 250dp for each row after it
        assertTrue(list.getListHeight() <= list.getChildAt(0).getHeight() + (list.getCount() - 1) * DensityUtil.dip2px(250f));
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
    public void deepLinkWithASecondParameterOpensThatDetail() throws Exception {
        final SubstanceForm work = firstWork(publish("shared video"));
        Intent link = new Intent(app, TransitActivity.class);
        link.putExtra("JUMP_URL", "qupai://content/detail?cid=" + work.getCid() + "&from=share");
        link.putExtra("ISNOTIFY_HOME", false);
        TransitActivity transit = Robolectric.buildActivity(TransitActivity.class, link).setup().get();

        Intent next = startedBy(transit);
        assertEquals(TimelineDetailPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(work.getCid(), next.getLongExtra("EXTRA_CID", 0));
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
