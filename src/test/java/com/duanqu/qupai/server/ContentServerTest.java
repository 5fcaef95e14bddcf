package com.duanqu.qupai.server;

import android.app.Application;
import android.content.ComponentName;

import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.CommentForm;
import com.duanqu.qupai.dao.bean.HomeNewForm;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.AddComment;
import com.duanqu.qupai.dao.http.loader.CommentLoader;
import com.duanqu.qupai.dao.http.loader.HomeNewLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.dao.upload.UploadService;
import com.duanqu.qupai.services.BoundTokens;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenService;
import com.duanqu.qupai.utils.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import static com.duanqu.qupai.server.Backend.load;
import static com.duanqu.qupai.server.Backend.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A work uploaded through the app's UploadService reaches a follower's feed; comments reach its list. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

    private Application app;
    private TokenClient client;
    private LoginForm alice;
    private LoginForm bob;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        client = BoundTokens.bind(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TokenService.class),
                BoundTokens.manager(app));
        alice = Backend.signUp(app, "13800000001", "alice");
        bob = Backend.signUp(app, "13800000002", "bob");
        ok(load(new UserFollowLoader(client), alice.getUser().getUid()));
    }

    /** Alice publishes a 250 KB video (three parts) the way the release screen hands it over. */
    private IndexForm upload(String description) throws Exception {
        Backend.signIn(app, alice);
        byte[] bytes = new byte[250000];
        new Random(7).nextBytes(bytes);
        File video = new File(app.getCacheDir(), "upload.mp4");
        File thumb = new File(app.getCacheDir(), "upload.jpg");
        FileOutputStream out = new FileOutputStream(video);
        out.write(bytes);
        out.close();
        out = new FileOutputStream(thumb);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ContentSubmit cs = new ContentSubmit();
        cs.setVideo(video);
        cs.setThumbnails(thumb);
        cs.setMd5(MD5Util.getFileMD5String(video));
        cs.setDescription(description);
        cs.setCreatetime(String.valueOf(System.currentTimeMillis()));
        cs.setUpload(UploadService.NOUPLOAD);

        final Backend.Result done = new Backend.Result();
        UploadService service = UploadService.getInstance();
        service.init(app, alice.getUser().getUid());
        service.setUploaderListener(new UploadService.UploadServiceListener() {
            @Override
            public void onUploadStart(IndexForm indexForm) {
            }

            @Override
            public void onUploadCompleted(IndexForm indexForm) {
                done.done = true;
                done.data = indexForm;
            }

            @Override
            public void onUploadFailed(IndexForm indexForm) {
                done.done = true;
                done.error = true;
            }

            @Override
            public void getShareText(String shareText) {
            }
        });
        service.start(cs, false);
        Backend.await(done);
        assertTrue(!done.error);
        return (IndexForm) done.data;
    }

    private List<IndexForm> bobsFeed() {
        Backend.signIn(app, bob);
        HomeNewForm home = null;
        for (int i = 0; i < 50 && (home == null || home.getList().isEmpty()); i++) {
            // The upload's completion notice is sent after the upload reports success.
            home = (HomeNewForm) ok(load(new HomeNewLoader(client), 0, "0", "0", "0", "0"));
        }
        return home.getList();
    }

    @Test
    public void uploadShowsInFollowersFeed() throws Exception {
        upload("first #trip# video");

        List<IndexForm> feed = bobsFeed();

        assertEquals(1, feed.size());
        assertEquals("first #trip# video", ((SubstanceForm) feed.get(0).getData()).getDescription());
        assertEquals(alice.getUser().getUid(), ((SubstanceForm) feed.get(0).getData()).getSubscriber().getUid());
    }

    @Test
    public void commentShowsInList() throws Exception {
        upload("a video to talk about");
        long cid = ((SubstanceForm) bobsFeed().get(0).getData()).getCid();

        long id = (Long) ok(load(new AddComment(client), cid, "nice one", 0, 0, 0));
        @SuppressWarnings("unchecked")
        List<CommentForm> comments = (List<CommentForm>) ok(load(new CommentLoader(client), cid));

        assertEquals(1, comments.size());
        assertEquals(id, comments.get(0).getId());
        assertEquals("nice one", comments.get(0).getCommentText());
        assertEquals(bob.getUser().getUid(), comments.get(0).getUser().getUid());
    }
}
