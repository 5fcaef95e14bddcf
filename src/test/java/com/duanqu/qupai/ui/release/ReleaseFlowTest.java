package com.duanqu.qupai.ui.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.AtFriendForm;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.ProfileCreateLoader;
import com.duanqu.qupai.dao.local.database.DBHelper;
import com.duanqu.qupai.editor.EditorResult;
import com.duanqu.qupai.ui.detail.TimelineDetailPageActivity;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.widget.android.widget.HListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.duanqu.qupai.ui.login.AccountServer.next;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a rendered video as the recorder session hands it over: a cover, a place, a topic
 * and who may see it on the publish screen, then the home screen uploads it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReleaseFlowTest {

    private AccountServer server;
    private LoginForm user;

    @After
    public void closeScreens() {
        AccountServer.closeScreens();
    }

    @Before
    public void setUp() {
        server = new AccountServer();
        user = server.signUp("13900006666", "Lin");
    }

    @Test
    public void publishedVideoWithCoverPlaceAndTopicReachesTheServer() throws Exception {
        // an earlier work gives the server a topic to recommend
        server.publish("#Food# lunch");
        Intent rendered = renderResult();
        // the topic screen's "record" hands its topic on through the session
        rendered.putExtra("topic_tag", "#Travel#");
        final QupaiReleaseActivity release = Robolectric.buildActivity(QupaiReleaseActivity.class, rendered)
                .setup().visible().get();
        EditText description = (EditText) release.findViewById(R.id.release_description);
        assertEquals("#Travel#", description.getText().toString());
        description.append(" by the lake ");

        // cover: the second thumbnail
        release.findViewById(R.id.release_cover).performClick();
        QupaiReleaseCoverActivity cover = next(release, QupaiReleaseCoverActivity.class);
        Intent coverRequest = AccountServer.lastRequest;
        HListView thumbs = (HListView) cover.findViewById(R.id.choose_cover_list);
        thumbs.performItemClick(null, 1, 1);
        cover.findViewById(R.id.btn_confirm).performClick();
        shadowOf(release).receiveResult(coverRequest, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());

        // place: the chooser answers with the place picked (no location fix can come here)
        release.findViewById(R.id.release_location).performClick();
        Intent placeRequest = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(QupaiReleasePoiActivity.class.getName(), placeRequest.getComponent().getClassName());
        shadowOf(release).receiveResult(placeRequest, 200, new Intent().putExtra("curLocation", "West Lake")
                .putExtra("currentGeoLat", 30.25f).putExtra("currentGeoLng", 120.15f));
        assertEquals("West Lake", ((TextView) release.findViewById(R.id.release_location)).getText().toString());

        // topic: one the server recommends
        release.findViewById(R.id.release_topic).performClick();
        final TopicRecommendActivity topics = next(release, TopicRecommendActivity.class);
        Intent topicRequest = AccountServer.lastRequest;
        final android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) topics.findViewById(R.id.topic_recycler);
        until("the recommended topics", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(0, 0);
                list.layout(0, 0, 480, 800);
                return list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0;
            }
        });
        String topic = ((TextView) list.getChildAt(0)).getText().toString();
        list.getChildAt(0).performClick();
        shadowOf(release).receiveResult(topicRequest, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertTrue(description.getText().toString().contains("#Food#"));

        // who may see it: friends only
        release.findViewById(R.id.release_privacy).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        QupaiReleaseSecretDialog secret = (QupaiReleaseSecretDialog) release.getFragmentManager()
                .findFragmentByTag("QupaiReleaseSecretDialog");
        secret.getDialog().findViewById(R.id.release_secret_only_friends).performClick();

        // on Wi-Fi (the sandbox's default network counts as 2G, where the upload waits)
        ConnectivityManager cm = (ConnectivityManager) server.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        release.findViewById(R.id.release_publish).performClick();
        assertTrue(release.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(release).getResultCode());
        Intent published = shadowOf(release).getResultIntent();
        ContentSubmit submit = (ContentSubmit) published.getSerializableExtra("contentSubForm");
        assertEquals(2, submit.getIsPrivate());
        assertEquals("West Lake", submit.getLocation());
        assertTrue(submit.getThumbnailsStr().endsWith("thumb2.jpg"));

        // the session hands the result to home, which uploads it (and tells when it is done)
        ShadowToast.reset();
        QupaiActivity home = Robolectric.buildActivity(QupaiActivity.class).setup().get();
        home.onActivityResult(65288, Activity.RESULT_OK, published);
        final String uploaded = server.app.getString(R.string.upload_success);
        until("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(uploaded);
            }
        });
        // at once, with no refresh, home's row and the work's detail page tell when it was published
        ListView feed = (ListView) home.findViewById(R.id.galler_view);
        View row = feed.getAdapter().getView(feed.getHeaderViewsCount(), null, feed);
        assertEquals("刚刚", ((TextView) row.findViewById(R.id.video_time)).getText().toString());
        row.performClick();
        final TimelineDetailPageActivity detail = next(home, TimelineDetailPageActivity.class);
        final String today = new SimpleDateFormat("MM月dd日").format(new Date());
        until("the detail's time", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View time = detail.findViewById(R.id.video_time);
                return time != null && today.equals(((TextView) time).getText().toString());
            }
        });
        final List<SubstanceForm>[] works = new List[1];
        until("the work on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                works[0] = works();
                return works[0].size() == 2;
            }
        });
        SubstanceForm work = null;
        for (SubstanceForm w : works[0]) {
            if ("West Lake".equals(w.getLocation())) {
                work = w;
            }
        }
        assertNotNull(work);
        assertTrue(work.getDescription().startsWith("#Travel# by the lake"));
        assertTrue(topic.contains("Food"));
        assertTrue(work.getDescription().contains("#Food#"));
        assertNotNull(work.getThumbnailsUrl());
    }

    /** Who a work is sent to: the screen opens for the signed-in user with its WeChat and Laiwang rows. */
    @Test
    public void sendToOpensWithItsChannelRows() {
        Intent intent = new Intent(server.app, QupaiReleaseSendToActivity.class)
                .putExtra("select_secret_friends", new ArrayList<SimpleUserForm>());
        QupaiReleaseSendToActivity sendTo = AccountServer.start(QupaiReleaseSendToActivity.class, intent);
        AccountServer.assertOnScreen("the WeChat row", sendTo.findViewById(R.id.cb_isInvite_wx));
        AccountServer.assertOnScreen("the Laiwang row", sendTo.findViewById(R.id.cb_isInvite_lw));
    }

    /**
     * A friend the user sent a work to before is offered again, and a tap on the row picks them; a
     * tap on the WeChat row says that WeChat is not installed.
     */
    @Test
    public void sendToPicksAFriendOrWeChatOnATap() {
        AtFriendForm friend = new AtFriendForm();
        friend.setUid(4242);
        friend.setNickName("Mei");
        friend.setTime(new Date());
        friend.setType(0);
        friend.setAtType("private");
        friend.setUserId(user.getUser().getUid());
        new DBHelper<AtFriendForm>(server.app).create(friend);
        Intent intent = new Intent(server.app, QupaiReleaseSendToActivity.class)
                .putExtra("select_secret_friends", new ArrayList<SimpleUserForm>());
        QupaiReleaseSendToActivity sendTo = AccountServer.start(QupaiReleaseSendToActivity.class, intent);
        ListView list = (ListView) sendTo.findViewById(R.id.send_friends_list);
        // the pull header, the WeChat and Laiwang rows and the section's header come first
        View row = list.getChildAt(4);
        list.performItemClick(row, 4, 0);
        assertTrue(((CheckBox) row.findViewById(R.id.cb_invite_friends)).isChecked());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("The app is not installed", ShadowToast.getTextOfLatestToast());
    }

    /** Tags for a work: the screen opens for the signed-in user with its input. */
    @Test
    public void labelScreenOpensWithItsInput() {
        QupaiReleaseLabelActivity label = AccountServer.start(QupaiReleaseLabelActivity.class,
                new Intent(server.app, QupaiReleaseLabelActivity.class));
        AccountServer.assertOnScreen("the tag input", label.findViewById(R.id.release_label_input));
    }

    /** The render result as the session passes it on: the EditorResult whole, the project as data. */
    @Test
    public void placeSearchOpensWithItsSearchBoxAndCancelCloses() {
        QupaiReleasePoiActivity places = Robolectric.buildActivity(QupaiReleasePoiActivity.class).setup().visible().get();
        places.findViewById(R.id.release_poi_search).performClick();
        QupaiReleasePoiSearchActivity search = next(places, QupaiReleasePoiSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.search_text);
        assertEquals(search.getString(R.string.qupai_release_position_search), box.getHint().toString());
        search.findViewById(R.id.cancel_btn).performClick();
        assertTrue(search.isFinishing());
    }

    private Intent renderResult() throws Exception {
        File dir = server.app.getCacheDir();
        File video = write(new File(dir, "render.mp4"), "a rendered video".getBytes("UTF-8"));
        File thumb1 = picture(new File(dir, "thumb1.jpg"));
        File thumb2 = picture(new File(dir, "thumb2.jpg"));
        EditorResult result = new EditorResult();
        result.setContentType(0);
        result.setExportPath(video.getPath());
        result.setExportThumbnail(new String[]{thumb1.getPath(), thumb2.getPath()});
        result.setDurationNano(TimeUnit.SECONDS.toNanos(6));
        result.setVideoSize(480, 480);
        Intent intent = new Intent(server.app, QupaiReleaseActivity.class);
        intent.putExtra(EditorResult.RESULT_KEY, result.get());
        intent.setData(Uri.fromFile(new File(dir, "project")));
        return intent;
    }

    private List<SubstanceForm> works() {
        final Object[] answer = new Object[1];
        ProfileCreateLoader loader = new ProfileCreateLoader(server.client);
        loader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int code, DataLoader.LoadType type) {
                answer[0] = data;
            }

            @Override
            public void onLoadError(int code, Object data, DataLoader.LoadType type) {
                answer[0] = Collections.emptyList();
            }
        }, null, Collections.<Object>singletonList(user.getUser().getUid()));
        loader.loadData(DataLoader.LoadType.RELOAD);
        until("the works", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return (List<SubstanceForm>) answer[0];
    }

    private static File write(File file, byte[] data) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    private static File picture(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }
}
