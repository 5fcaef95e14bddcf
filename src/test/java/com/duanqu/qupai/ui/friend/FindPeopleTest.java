package com.duanqu.qupai.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.http.loader.NearSubLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.friend.funny.FunnyContentActivity;
import com.duanqu.qupai.ui.friend.funny.FunnyUserActivity;
import com.duanqu.qupai.ui.friend.invite.InviteSingleActivity;
import com.duanqu.qupai.ui.friend.invite.InviteWebViewActivitys;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.ui.friend.near.NearFriendsFragment;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.duanqu.qupai.utils.SerializeObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding people: nearby users at a location fix, the talents and their works, inviting friends from the invite page. */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {

    private AccountServer server;
    private LoginForm alice;

    @Before
    public void setUp() {
        server = new AccountServer();
        alice = server.signUp("13800000701", "alice");
    }

    private TokenClient signIn(LoginForm form) {
        SerializeObject.WriteSettings(form, server.savedLogin());
        return server.bindTokenService();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T screen = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    @Test
    public void nearbyListsAUserCloseToTheFix() {
        // alice looked for people near her place, which the server keeps as her location
        load(new NearSubLoader(server.client), 116.40f, 39.90f);
        signIn(server.signUp("13800000702", "bob"));
        NearFriendsActivity near = start(NearFriendsActivity.class, new Intent(server.app, NearFriendsActivity.class));
        NearFriendsFragment fragment = (NearFriendsFragment) near.getSupportFragmentManager()
                .findFragmentById(R.id.near_friends_fragment);
        // the location service's fix (no fix comes on this host)
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLongitude(116.41);
        fix.setLatitude(39.91);
        fragment.onLocationChanged(fix);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.listview);
        until("alice nearby", () -> list.findViewById(R.id.user_name) != null);
        assertEquals("alice", ((TextView) list.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void talentsAndTheirWorksAreListed() throws Exception {
        server.publish("alice's first video");
        for (String mobile : new String[]{"13800000703", "13800000704", "13800000705"}) {
            server.signUp(mobile, "fan" + mobile.substring(9));
            load(new UserFollowLoader(server.client), alice.getUser().getUid());
        }
        FunnyUserActivity talents = start(FunnyUserActivity.class, new Intent(server.app, FunnyUserActivity.class));
        final RecyclerView list = (RecyclerView) talents.findViewById(R.id.recyclerView);
        until("alice among the talents", () -> list.findViewById(R.id.userAccount) != null);
        assertEquals("alice", ((TextView) list.findViewById(R.id.userAccount)).getText().toString());

        FunnyContentActivity works = start(FunnyContentActivity.class, new Intent(server.app, FunnyContentActivity.class));
        final ListView feed = (ListView) works.findViewById(R.id.collectVideoList);
        until("alice's work among the talents' works", () -> feed.getAdapter() != null
                && feed.getAdapter().getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount() == 1);
    }

    @Test
    public void invitePageLinkOpensTheInviteOfItsChannel() {
        signIn(alice);
        InviteWebViewActivitys page = start(InviteWebViewActivitys.class, new Intent(server.app, InviteWebViewActivitys.class));
        WebView web = (WebView) page.findViewById(R.id.invite_webview);
        assertEquals(MicroChannelHttpClient.getInviteUrl() + alice.getUser().getToken(), shadowOf(web).getLastLoadedUrl());
        // the page's Sina link
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qupai://invite/sina?code=AB12"));
        Intent invite = shadowOf(page).getNextStartedActivity();
        assertEquals(InviteSingleActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(1, invite.getIntExtra("action", 0));
        assertEquals("AB12", invite.getStringExtra("code"));

        // alice has no Sina account bound: the screen asks her to bind one first
        InviteSingleActivity single = start(InviteSingleActivity.class, invite);
        ViewGroup parent = (ViewGroup) single.findViewById(R.id.friend_parent_framelayout);
        View prompt = parent.getChildAt(parent.getChildCount() - 1);
        assertTrue(prompt.findViewById(R.id.button_try).isShown());
    }
}
