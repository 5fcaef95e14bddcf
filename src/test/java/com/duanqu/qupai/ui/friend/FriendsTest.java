package com.duanqu.qupai.ui.friend;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.http.loader.FetchAllFriends;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.services.TokenClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.duanqu.qupai.ui.friend.SocialServer.load;
import static com.duanqu.qupai.ui.friend.SocialServer.start;
import static com.duanqu.qupai.ui.friend.SocialServer.startedBy;
import static com.duanqu.qupai.ui.friend.SocialServer.waitFor;
import static org.junit.Assert.assertEquals;

/** Friend search, new friends with their requests, and the add-friends screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private Application app;
    private SocialServer server;
    private LoginForm alice;
    private LoginForm bob;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SocialServer(app);
        alice = server.signUp("13800000501", "alice");
        bob = server.signUp("13800000502", "bob");
    }

    @Test
    public void searchFindsUsersByName() {
        FindSearchActivity search = start(FindSearchActivity.class, new Intent(app, FindSearchActivity.class));
        ((android.support.v4.view.ViewPager) search.findViewById(R.id.view_pager)).setCurrentItem(1);
        EditText text = (EditText) search.findViewById(R.id.edit_search);
        text.setText("alice");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchFriendsFragment friends = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFriendsFragment) {
                friends = (SearchFriendsFragment) f;
            }
        }
        final RecyclerView list = (RecyclerView) friends.getView().findViewById(R.id.cq_list_view);
        waitFor("users named alice", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void newFriendsListsARequestAndAcceptingMakesFriends() {
        TokenClient asAlice = server.signIn(alice);
        load(new FriendsSendRequest(asAlice), bob.getUser().getUid());
        final TokenClient asBob = server.signIn(bob);
        NewFriendsActivity screen = start(NewFriendsActivity.class, new Intent(app, NewFriendsActivity.class));
        final ListView list = (ListView) screen.findViewById(R.id.newfirends_list);
        waitFor("alice's request", () -> list.getAdapter() != null && list.findViewById(R.id.accept_friend) != null);
        list.findViewById(R.id.accept_friend).performClick();
        waitFor("bob and alice as friends", () -> {
            List<?> friends = (List<?>) load(new FetchAllFriends(asBob), bob.getUser().getUid(), 1);
            return friends != null && friends.size() == 1;
        });
    }

    @Test
    public void addFriendsOpensSearchContactsAndInvite() {
        server.signIn(bob);
        AddFriendsActivity add = start(AddFriendsActivity.class, new Intent(app, AddFriendsActivity.class));
        add.findViewById(R.id.add_friends_search).performClick();
        assertEquals(SearchFriendsActivity.class.getName(), startedBy(add).getComponent().getClassName());
        add.findViewById(R.id.add_friends_contacts).performClick();
        assertEquals(NewFriendsActivity.class.getName(), startedBy(add).getComponent().getClassName());
        add.findViewById(R.id.add_friends_invite).performClick();
        assertEquals(com.duanqu.qupai.ui.friend.invite.InviteWebViewActivitys.class.getName(),
                startedBy(add).getComponent().getClassName());
    }
}
