package com.duanqu.qupai.server;

import android.app.Application;

import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.http.loader.CloseLiveLoader;
import com.duanqu.qupai.dao.http.loader.JoinLiveLoader;
import com.duanqu.qupai.dao.http.loader.LiveListLoader;
import com.duanqu.qupai.dao.http.loader.NewLiveLoader;
import com.duanqu.qupai.services.BoundTokens;
import com.duanqu.qupai.services.TokenClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

import static com.duanqu.qupai.server.Backend.load;
import static com.duanqu.qupai.server.Backend.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A live made through the app's loaders is listed for others, and joining it names the broker. */
@RunWith(RobolectricTestRunner.class)
public class LiveServerTest {

    private Application app;
    private TokenClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        client = BoundTokens.bind(app);
    }

    /** The pairs the create-live screen sends for a live that starts now. */
    private NewLiveForm goLive(String title) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("liveDesc", title));
        params.add(new BasicNameValuePair("limit", "0"));
        params.add(new BasicNameValuePair("shareFlag", "0"));
        params.add(new BasicNameValuePair("location", "here"));
        params.add(new BasicNameValuePair("latilude", "30.2"));
        params.add(new BasicNameValuePair("longitude", "120.1"));
        params.add(new BasicNameValuePair("status", "1"));
        Backend.Result r = new Backend.Result();
        NewLiveLoader loader = new NewLiveLoader(client);
        loader.initRequest(Backend.listener(r), null, params, null);
        return (NewLiveForm) ok(Backend.run(loader, r));
    }

    @SuppressWarnings("unchecked")
    private List<NewLiveForm> lives() {
        LiveListLoader list = new LiveListLoader(client);
        list.setUrlType(0);
        return (List<NewLiveForm>) ok(load(list));
    }

    @Test
    public void liveIsListedAndJoinNamesBroker() throws Exception {
        LoginForm anchor = Backend.signUp(app, "13800000001", "alice");
        NewLiveForm made = goLive("evening walk");
        Backend.signUp(app, "13800000002", "bob");

        List<NewLiveForm> listed = lives();
        NewLiveForm joined = (NewLiveForm) ok(load(new JoinLiveLoader(client), made.getId()));

        assertEquals(1, listed.size());
        assertEquals("evening walk", listed.get(0).getLiveDesc());
        assertEquals(anchor.getUser().getUid(), listed.get(0).getAnchor().getUid());
        assertEquals("127.0.0.1", joined.getIp());
        assertEquals(StubServer.brokerPort(), joined.getPort());
        assertEquals(made.getTopic(), joined.getTopic());
        assertEquals(1, joined.getViewerNum());
    }

    @Test
    public void onlyOneLiveOnAirAndClosedLivesLeaveTheList() throws Exception {
        LoginForm anchor = Backend.signUp(app, "13800000001", "alice");
        NewLiveForm made = goLive("first");
        Backend.Result again = new Backend.Result();
        NewLiveLoader second = new NewLiveLoader(client);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("status", "1"));
        second.initRequest(Backend.listener(again), null, params, null);
        Backend.run(second, again);
        assertTrue(again.error);
        assertEquals(40002, again.code);

        NewLiveForm closed = (NewLiveForm) ok(load(new CloseLiveLoader(client), made.getId()));
        Backend.signUp(app, "13800000002", "bob");

        assertEquals(2, closed.getStatus());
        assertTrue(lives().isEmpty());
        assertEquals(anchor.getUser().getUid(), closed.getAnchor().getUid());
    }
}
