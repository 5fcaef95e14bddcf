package com.duanqu.qupai.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.RESTClient;
import com.duanqu.qupai.dao.http.loader.NearSubLoader;
import com.duanqu.qupai.dao.http.loader.SettingNotOtherLook;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.ui.friend.funny.FunnyContentActivity;
import com.duanqu.qupai.ui.friend.funny.FunnyUserActivity;
import com.duanqu.qupai.ui.friend.invite.InviteSingleActivity;
import com.duanqu.qupai.ui.friend.invite.InviteWebViewActivitys;
import com.duanqu.qupai.ui.friend.near.NearFriendsActivity;
import com.duanqu.qupai.ui.friend.near.NearFriendsFragment;
import com.duanqu.qupai.ui.friend.near.NearSearchGeoActivity;
import com.duanqu.qupai.ui.friend.near.NearSearchMapActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.utils.MicroChannelHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.start;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding people: nearby users at a location fix, the place search and its map, the talents and their works, inviting friends from the invite page. */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {

    private AccountServer server;
    private LoginForm alice;

    @Before
    public void setUp() {
        server = new AccountServer();
        alice = server.signUp("13800000701", "alice");
    }

    private static String read(String url) throws Exception {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void nearbyListsAUserCloseToTheFix() {
        // alice looked for people near her place, which the server keeps as her location
        load(new NearSubLoader(server.client), 116.40f, 39.90f);
        server.saveLogin(server.signUp("13800000702", "bob"));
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
    public void aNearbyUserWhoseWorkIsHiddenOnTheNextFixShowsNoneAndOpensHerProfile() throws Exception {
        server.publish("alice's first video");
        load(new NearSubLoader(server.client), 116.40f, 39.90f);
        LoginForm bob = server.signUp("13800000702", "bob");
        NearFriendsActivity near = start(NearFriendsActivity.class, new Intent(server.app, NearFriendsActivity.class));
        NearFriendsFragment fragment = (NearFriendsFragment) near.getSupportFragmentManager()
                .findFragmentById(R.id.near_friends_fragment);
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLongitude(116.41);
        fix.setLatitude(39.91);
        fragment.onLocationChanged(fix);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.listview);
        until("alice's work nearby", () -> list.findViewById(R.id.tv_content_dec_first) != null
                && "alice's first video".equals(((TextView) list.findViewById(R.id.tv_content_dec_first)).getText().toString()));
        // alice keeps her works from bob; bob's next fix lists her without them, in the same row
        load(new SettingNotOtherLook(server.saveLogin(alice)), bob.getUser().getUid(), 1);
        server.saveLogin(bob);
        fragment.onLocationChanged(fix);
        until("alice's work gone", () -> "".equals(((TextView) list.findViewById(R.id.tv_content_dec_first)).getText().toString()));
        list.findViewById(R.id.near_frame_content_first).performClick();
        Intent profile = shadowOf(near).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(alice.getUser().getUid(), profile.getLongExtra("uid", 0));
    }

    @Test
    public void aNearbyUserWhoDropsHerTagsShowsNoneOnTheNextFix() {
        tag(new String[]{"dance"});
        load(new NearSubLoader(server.client), 116.40f, 39.90f);
        LoginForm bob = server.signUp("13800000702", "bob");
        NearFriendsActivity near = start(NearFriendsActivity.class, new Intent(server.app, NearFriendsActivity.class));
        NearFriendsFragment fragment = (NearFriendsFragment) near.getSupportFragmentManager()
                .findFragmentById(R.id.near_friends_fragment);
        AMapLocation fix = new AMapLocation("lbs");
        fix.setLongitude(116.41);
        fix.setLatitude(39.91);
        fragment.onLocationChanged(fix);
        final ListView list = (ListView) fragment.getView().findViewById(R.id.listview);
        until("alice's tag nearby", () -> list.findViewById(R.id.tv_tag1) != null
                && "dance".equals(((TextView) list.findViewById(R.id.tv_tag1)).getText().toString()));
        // alice drops her tags; bob's next fix lists her without them, in the same row
        tag(new String[0]);
        server.saveLogin(bob);
        fragment.onLocationChanged(fix);
        until("alice's tags gone", () -> !list.findViewById(R.id.tv_tag1).isShown());
    }

    /** alice's tags, as the tag chooser sets them. */
    private void tag(String[] tags) {
        final boolean[] done = new boolean[1];
        new RESTClient(server.saveLogin(alice)).setUserTagList(tags, new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int code, DataLoader.LoadType type) {
                done[0] = true;
            }

            @Override
            public void onLoadError(int code, Object data, DataLoader.LoadType type) {
            }
        });
        until("alice's tags set", () -> done[0]);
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
    public void aTalentWhoseWorksAreHiddenFromTheViewerIsListed() throws Exception {
        server.publish("alice's first video");
        LoginForm fan = null;
        for (String mobile : new String[]{"13800000703", "13800000704", "13800000705"}) {
            fan = server.signUp(mobile, "fan" + mobile.substring(9));
            load(new UserFollowLoader(server.client), alice.getUser().getUid());
        }
        // alice keeps her works from the last fan (the profile's limit screen)
        load(new SettingNotOtherLook(server.saveLogin(alice)), fan.getUser().getUid(), 1);
        server.saveLogin(fan);
        FunnyUserActivity talents = start(FunnyUserActivity.class, new Intent(server.app, FunnyUserActivity.class));
        final RecyclerView list = (RecyclerView) talents.findViewById(R.id.recyclerView);
        until("alice among the talents", () -> list.findViewById(R.id.userAccount) != null);
        assertEquals("alice", ((TextView) list.findViewById(R.id.userAccount)).getText().toString());
    }

    @Test
    public void placeSearchAndMapGiveThePlaceBack() {
        // as the nearby screen opens the place search (for a result)
        NearSearchGeoActivity geo = start(NearSearchGeoActivity.class, new Intent(server.app, NearSearchGeoActivity.class));
        EditText place = (EditText) geo.getWindow().getDecorView().findViewById(R.id.search_edit_txt);
        place.setText("Tiananmen");
        ShadowToast.reset();
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // the geocoding service is out of reach from this host: the screen says so
        until("the geocoder's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(geo.getString(R.string.near_list_no_more_data), ShadowToast.getTextOfLatestToast());

        // a geocoder's answer
        GeocodeAddress address = new GeocodeAddress();
        address.setFormatAddress("Tiananmen Square, Beijing");
        address.setLatLonPoint(new LatLonPoint(39.90, 116.40));
        geo.onGeocodeSearched(new GeocodeResult(new GeocodeQuery("Tiananmen", null), Arrays.asList(address)), 1000);
        TextView found = (TextView) geo.findViewById(R.id.geo_city_txt);
        assertEquals("Tiananmen Square, Beijing", found.getText().toString());
        found.performClick();
        ShadowActivity.IntentForResult shown = shadowOf(geo).getNextStartedActivityForResult();
        assertEquals(NearSearchMapActivity.class.getName(), shown.intent.getComponent().getClassName());
        NearSearchMapActivity map = start(NearSearchMapActivity.class, shown.intent);
        map.getWindow().getDecorView().findViewById(R.id.actionbr_text_btn).performClick();
        assertTrue(map.isFinishing());
        shadowOf(geo).receiveResult(shown.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(geo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(geo).getResultCode());
        assertEquals(116.40, shadowOf(geo).getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(39.90, shadowOf(geo).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void placeConfirmedOnTheMapAfterThePlaceSearchWasRecreatedIsGivenBack() {
        ActivityController<NearSearchGeoActivity> screen = Robolectric.buildActivity(NearSearchGeoActivity.class,
                new Intent(server.app, NearSearchGeoActivity.class)).setup().visible();
        NearSearchGeoActivity geo = screen.get();
        GeocodeAddress address = new GeocodeAddress();
        address.setFormatAddress("Tiananmen Square, Beijing");
        address.setLatLonPoint(new LatLonPoint(39.90, 116.40));
        geo.onGeocodeSearched(new GeocodeResult(new GeocodeQuery("Tiananmen", null), Arrays.asList(address)), 1000);
        geo.findViewById(R.id.geo_city_txt).performClick();
        ShadowActivity.IntentForResult shown = shadowOf(geo).getNextStartedActivityForResult();
        // while the map shows, the system recreates the place search behind it (a rotation)
        geo = screen.recreate().get();
        NearSearchMapActivity map = start(NearSearchMapActivity.class, shown.intent);
        map.getWindow().getDecorView().findViewById(R.id.actionbr_text_btn).performClick();
        shadowOf(geo).receiveResult(shown.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(geo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(geo).getResultCode());
        assertEquals(116.40, shadowOf(geo).getResultIntent().getDoubleExtra("longitude", 0), 1e-9);
        assertEquals(39.90, shadowOf(geo).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void invitePageLinkOpensTheInviteOfItsChannel() throws Exception {
        server.saveLogin(alice);
        InviteWebViewActivitys page = start(InviteWebViewActivitys.class, new Intent(server.app, InviteWebViewActivitys.class));
        WebView web = (WebView) page.findViewById(R.id.invite_webview);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(MicroChannelHttpClient.getInviteUrl() + alice.getUser().getToken(), url);
        // the page as the server serves it: each channel's link opens the invite of that channel, Sina last
        String served = read(url);
        Intent invite = null;
        for (String[] channel : new String[][]{{"sms", "3"}, {"wx", "4"}, {"qq", "6"}, {"sina", "1"}}) {
            Matcher link = Pattern.compile("href=\"(qupai://invite/" + channel[0] + "[^\"]*)\"").matcher(served);
            assertTrue("a " + channel[0] + " link on the page", link.find());
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
            invite = shadowOf(page).getNextStartedActivity();
            assertEquals(InviteSingleActivity.class.getName(), invite.getComponent().getClassName());
            assertEquals(Integer.parseInt(channel[1]), invite.getIntExtra("action", 0));
            assertEquals(String.valueOf(alice.getUser().getUid()), invite.getStringExtra("code"));
        }

        // alice has no Sina account bound: the screen asks her to bind one first
        InviteSingleActivity single = start(InviteSingleActivity.class, invite);
        ViewGroup parent = (ViewGroup) single.findViewById(R.id.friend_parent_framelayout);
        View prompt = parent.getChildAt(parent.getChildCount() - 1);
        assertTrue(prompt.findViewById(R.id.button_try).isShown());
    }

    @Test
    public void invitePageLinkWithoutACodeOpensTheInviteOfItsChannel() {
        server.saveLogin(alice);
        InviteWebViewActivitys page = start(InviteWebViewActivitys.class, new Intent(server.app, InviteWebViewActivitys.class));
        WebView web = (WebView) page.findViewById(R.id.invite_webview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qupai://invite/sms"));
        Intent invite = shadowOf(page).getNextStartedActivity();
        assertEquals(InviteSingleActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(3, invite.getIntExtra("action", 0));
    }
}
