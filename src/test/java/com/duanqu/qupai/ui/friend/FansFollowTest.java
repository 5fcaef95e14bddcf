package com.duanqu.qupai.ui.friend;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FollowFansForm;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.UserFansLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.profile.ProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.start;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Fans and follows: Bob follows Alice on her profile; her fans list and his follows grid show it. */
@RunWith(RobolectricTestRunner.class)
public class FansFollowTest {

    private Application app;
    private AccountServer server;
    private LoginForm alice;
    private LoginForm bob;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        app = server.app;
        alice = server.signUp("13800000201", "alice");
        bob = server.signUp("13800000202", "bob");
    }

    private long uid(LoginForm f) {
        return f.getUser().getUid();
    }

    @Test
    public void followOnProfileReachesServerAndBothLists() {
        final TokenClient client = server.saveLogin(bob);
        Intent intent = new Intent(app, ProfileActivity.class).putExtra("uid", uid(alice));
        ProfileActivity profile = start(ProfileActivity.class, intent);
        final View follow = profile.findViewById(R.id.btnFollow);
        until("alice's profile", () -> follow.isShown());
        follow.performClick();
        until("the follow on the server", () -> {
            List<?> fans = (List<?>) load(new UserFansLoader(client), uid(alice));
            return fans != null && fans.size() == 1;
        });

        Intent fansIntent = new Intent(app, FansFollowListActivity.class)
                .putExtra("request_type", FansFollowListActivity.REQUEST_TYPE_FANS)
                .putExtra("uid", uid(alice)).putExtra("user_name", "alice");
        FansFollowListActivity fans = start(FansFollowListActivity.class, fansIntent);
        final RecyclerView fansList = (RecyclerView) fans.findViewById(R.id.rv_follow_fans_list);
        until("alice's fans", () -> fansList.getChildCount() > 0
                && fansList.findViewById(R.id.user_follow_list_item_nickname) != null);
        assertEquals("bob", ((TextView) fansList.findViewById(R.id.user_follow_list_item_nickname)).getText().toString());

        Intent followsIntent = new Intent(app, FollowFansActivity.class)
                .putExtra("request_type", 2).putExtra("uid", 0L);
        FollowFansActivity follows = start(FollowFansActivity.class, followsIntent);
        final RecyclerView grid = (RecyclerView) follows.findViewById(R.id.friend_list_recycler);
        until("bob's follows", () -> grid.findViewById(R.id.friend_item_nickname) != null);
        assertEquals("alice", ((TextView) grid.findViewById(R.id.friend_item_nickname)).getText().toString());
    }

    @Test
    public void fourFansShowOnOneScreenAndARowOpensItsProfile() {
        load(new UserFollowLoader(server.saveLogin(bob)), uid(alice));
        for (String mobile : new String[]{"13800000204", "13800000205", "13800000206"}) {
            server.signUp(mobile, "fan" + mobile.substring(10));
            load(new UserFollowLoader(server.client), uid(alice));
        }
        Intent intent = new Intent(app, FansFollowListActivity.class)
                .putExtra("request_type", FansFollowListActivity.REQUEST_TYPE_FANS)
                .putExtra("uid", uid(alice)).putExtra("user_name", "alice");
        FansFollowListActivity fans = start(FansFollowListActivity.class, intent);
        final RecyclerView list = (RecyclerView) fans.findViewById(R.id.rv_follow_fans_list);
        until("alice's four fans", () -> list.getLayoutManager().findViewByPosition(3) != null);
        View fourth = list.getLayoutManager().findViewByPosition(3);
        AccountServer.assertOnScreen("the fourth fan", fourth.findViewById(R.id.user_follow_list_item_nickname));
        fourth.performClick();
        Intent profile = shadowOf(fans).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void aFollowedUsersProfileShowsFollowingAndUnfollowsOnATap() {
        final TokenClient client = server.saveLogin(bob);
        load(new UserFollowLoader(client), uid(alice));
        ProfileActivity profile = start(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("uid", uid(alice)));
        final TextView follow = (TextView) profile.findViewById(R.id.btnFollow);
        until("alice's profile", () -> follow.isShown());
        assertEquals("Following", follow.getText().toString());
        follow.performClick();
        until("the unfollow on the server", () -> ((List<?>) load(new UserFansLoader(client), uid(alice))).isEmpty());
        until("the button", () -> "Follow".equals(follow.getText().toString()));
    }

    @Test
    public void friendsOfAFriendListsTheirFriends() {
        LoginForm carol = server.signUp("13800000203", "carol");
        // Alice and Carol become friends: a request and its acceptance through the app's loaders.
        TokenClient asCarol = server.saveLogin(carol);
        load(new FriendsSendRequest(asCarol), uid(alice));
        TokenClient asAlice = server.saveLogin(alice);
        load(new com.duanqu.qupai.dao.http.loader.AcceptFriendsRequest(asAlice), uid(carol));
        server.saveLogin(bob);

        Intent intent = new Intent(app, FriendsFriendsActivity.class)
                .putExtra("user_friends_friends_uid", uid(alice))
                .putExtra("user_friends_friends_username", "alice");
        FriendsFriendsActivity screen = start(FriendsFriendsActivity.class, intent);
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        until("alice's friends", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }
}
