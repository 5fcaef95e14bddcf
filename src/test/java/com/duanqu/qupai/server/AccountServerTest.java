package com.duanqu.qupai.server;

import android.app.Application;

import com.duanqu.qupai.bean.DialogRelationForm;
import com.duanqu.qupai.bean.FollowFansForm;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.bean.MessageForm;
import com.duanqu.qupai.dao.http.loader.MsgSendLoader;
import com.duanqu.qupai.dao.http.loader.MsgSmsListLoader;
import com.duanqu.qupai.dao.http.loader.MsgSmsLoader;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.dao.http.loader.SettingBlack;
import com.duanqu.qupai.dao.http.loader.UserFansLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.dao.http.loader.VerifyVCodeLoader;
import com.duanqu.qupai.services.BoundTokens;
import com.duanqu.qupai.services.TokenClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.duanqu.qupai.server.Backend.load;
import static com.duanqu.qupai.server.Backend.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Accounts, follows and private messages through the app's loaders against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

    private Application app;
    private TokenClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        client = BoundTokens.bind(app);
    }

    @Test
    public void phoneLoginGetsToken() throws InterruptedException {
        LoginForm made = Backend.signUp(app, "13800000001", "alice");
        // the server refuses a second code within a second (20106, "sent too often")
        Thread.sleep(1000);
        String code = (String) ok(load(new ObtainVCodeLoader(null), "86", "13800000001", 0, "common"));
        LoginForm again = (LoginForm) ok(load(new VerifyVCodeLoader(null), "86", "13800000001", code, 0, "common"));

        assertEquals(made.getUser().getUid(), again.getUser().getUid());
        assertFalse(again.getUser().getToken().isEmpty());
        assertNotEquals(made.getUser().getToken(), again.getUser().getToken());
    }

    @Test
    public void followShowsInFans() {
        LoginForm alice = Backend.signUp(app, "13800000001", "alice");
        LoginForm bob = Backend.signUp(app, "13800000002", "bob");

        ok(load(new UserFollowLoader(client), alice.getUser().getUid()));
        Backend.signIn(app, alice);
        @SuppressWarnings("unchecked")
        List<FollowFansForm> fans = (List<FollowFansForm>) ok(load(new UserFansLoader(client), alice.getUser().getUid()));

        assertEquals(1, fans.size());
        assertEquals(bob.getUser().getUid(), fans.get(0).getUser().getUid());
    }

    @Test
    public void messageShowsInDialog() {
        LoginForm alice = Backend.signUp(app, "13800000001", "alice");
        LoginForm bob = Backend.signUp(app, "13800000002", "bob");
        Backend.signIn(app, alice);
        ok(load(new MsgSendLoader(client), bob.getUser().getUid(), "hello bob", 1, -1L));

        Backend.signIn(app, bob);
        @SuppressWarnings("unchecked")
        List<DialogRelationForm> dialogs = (List<DialogRelationForm>) ok(load(new MsgSmsLoader(client)));
        @SuppressWarnings("unchecked")
        List<MessageForm> messages = (List<MessageForm>) ok(load(new MsgSmsListLoader(client), alice.getUser().getUid()));

        assertEquals(alice.getUser().getUid(), dialogs.get(0).getUser().getUid());
        assertEquals(1, dialogs.get(0).getNewNum());
        assertEquals("hello bob", messages.get(0).getMessageText());
    }

    @Test
    public void refusals() {
        Backend.signUp(app, "13800000001", "alice");
        assertEquals(20105, load(new VerifyVCodeLoader(null), "86", "13800000001", "000000", 0, "common").code);

        LoginForm alice = Backend.signUp(app, "13800000003", "carol");
        LoginForm bob = Backend.signUp(app, "13800000004", "dave");
        Backend.signIn(app, alice);
        ok(load(new SettingBlack(client), bob.getUser().getUid(), 1));
        Backend.signIn(app, bob);
        Backend.Result follow = load(new UserFollowLoader(client), alice.getUser().getUid());

        assertTrue(follow.error);
        assertEquals(10005, follow.code);
    }
}
