package com.duanqu.qupai.ui.friend;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.http.loader.AcceptFriendsRequest;
import com.duanqu.qupai.dao.http.loader.FetchAllFriends;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.receiver.TransitActivity;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.adapter.RecyclerViewHeaderFooterAdapter;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.profile.ProfileActivity;
import com.duanqu.qupai.ui.topic.TopicContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.start;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The friends tab with its search bar, friend search, new friends with their requests and from the synced phone book, and the add-friends screen. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private Application app;
    private AccountServer server;
    private LoginForm alice;
    private LoginForm bob;

    @After
    public void closeScreens() {
        AccountServer.closeScreens();
    }

    @Before
    public void setUp() throws Exception {
        server = new AccountServer();
        app = server.app;
        alice = server.signUp("13800000501", "alice");
        bob = server.signUp("13800000502", "bob");
    }

    /** The contacts service; the new-friends screen binds it beside the token service, each to its own binder. */
    private SyncContacts contactsService() {
        SyncContacts contacts = Robolectric.buildService(SyncContacts.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SyncContacts.class),
                new ComponentName(app, SyncContacts.class), contacts.onBind(new Intent()));
        return contacts;
    }

    /** The phone book: one contact, Alice's number. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Alice", "138 0000 0501"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void searchFindsUsersByNameAndARowOpensTheirProfileWithTheirWorks() throws Exception {
        server.client = server.saveLogin(alice);
        server.publish("alice by the sea");
        server.saveLogin(bob);
        FindSearchActivity search = start(FindSearchActivity.class, new Intent(app, FindSearchActivity.class));
        // the Users tab, tapped on the tab strip
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.indicator)).getChildAt(0);
        TextView users = (TextView) tabs.getChildAt(1);
        assertEquals(search.getString(R.string.find_view_pager_tag_hot_friend), users.getText().toString());
        AccountServer.assertOnScreen("the Users tab", users);
        users.performClick();
        assertEquals(1, ((ViewPager) search.findViewById(R.id.view_pager)).getCurrentItem());
        EditText text = (EditText) search.findViewById(R.id.edit_search);
        AccountServer.assertOnScreen("the search field", text);
        AccountServer.assertOnScreen("the cancel button", search.findViewById(R.id.btn_cancel_search));
        text.setText("alice");
        AccountServer.assertOnScreen("the clear button", search.findViewById(R.id.btn_clear_search));
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchFriendsFragment friends = null;
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFriendsFragment) {
                friends = (SearchFriendsFragment) f;
            }
        }
        final RecyclerView list = (RecyclerView) friends.getView().findViewById(R.id.cq_list_view);
        until("users named alice", () -> list.findViewById(R.id.root_linear) != null);
        // her row shows as wide as the screen
        View row = list.findViewById(R.id.root_linear);
        assertTrue("alice's row shows", row.isShown() && row.getHeight() > 0);
        assertEquals(search.getWindow().getDecorView().getWidth(), row.getWidth());
        // bob is no friend of alice's: her works show in the profile's rows for others
        list.findViewById(R.id.root_linear).performClick();
        AccountServer.untilWorkShows(AccountServer.next(search, ProfileActivity.class), "alice by the sea");
        // a name nobody has: the list gives way to a word saying so
        text.setText("nobody");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View none = friends.getView().findViewById(R.id.cq_search_nodata);
        until("no users named nobody", none::isShown);
        TextView word = (TextView) ((ViewGroup) none).getChildAt(0);
        assertTrue("the word shows", word.isShown() && word.getWidth() > 0);
        assertEquals(search.getString(R.string.search_no_result), word.getText().toString());
        search.findViewById(R.id.btn_cancel_search).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void newFriendsListsARequestAndAcceptingMakesFriends() {
        TokenClient asAlice = server.saveLogin(alice);
        load(new FriendsSendRequest(asAlice), bob.getUser().getUid());
        final TokenClient asBob = server.saveLogin(bob);
        contactsService();
        NewFriendsActivity screen = start(NewFriendsActivity.class, new Intent(app, NewFriendsActivity.class));
        final ListView list = (ListView) screen.findViewById(R.id.newfirends_list);
        until("alice's request", () -> list.getAdapter() != null && list.findViewById(R.id.accept_friend) != null);
        list.findViewById(R.id.accept_friend).performClick();
        until("bob and alice as friends", () -> {
            List<?> friends = (List<?>) load(new FetchAllFriends(asBob), bob.getUser().getUid(), 1);
            return friends != null && friends.size() == 1;
        });
        // the button to add more friends says so and opens the add-friends screen
        TextView add = (TextView) screen.findViewById(R.id.button_addfriend);
        assertEquals(screen.getString(R.string.add_friends_title), add.getText().toString());
        AccountServer.assertOnScreen("add friends", add);
        add.performClick();
        assertEquals(AddFriendsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addFriendsOpensSearchContactsAndInvite() {
        server.saveLogin(bob);
        AddFriendsActivity add = start(AddFriendsActivity.class, new Intent(app, AddFriendsActivity.class));
        add.findViewById(R.id.add_friends_search).performClick();
        assertEquals(SearchFriendsActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        add.findViewById(R.id.add_friends_contacts).performClick();
        assertEquals(NewFriendsActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        add.findViewById(R.id.add_friends_invite).performClick();
        assertEquals(com.duanqu.qupai.ui.friend.invite.InviteWebViewActivitys.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncedContactsShowAsNewFriends() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        server.saveLogin(bob);
        SyncContacts contacts = contactsService();
        // started as the login starts it, for a whole upload
        contacts.onStartCommand(new Intent(app, SyncContacts.class).putExtra("isTotal", 1), 0, 1);
        final SyncContacts.ContactBinder state = (SyncContacts.ContactBinder) contacts.onBind(new Intent());
        until("the phone book on the server", () -> state.getContactUploadState() == SyncContacts.SUCCESS_UPLOAD);

        NewFriendsActivity screen = start(NewFriendsActivity.class, new Intent(app, NewFriendsActivity.class));
        final ListView list = (ListView) screen.findViewById(R.id.newfirends_list);
        until("alice among the new friends", () -> list.findViewById(R.id.title) != null);
        assertEquals("alice", ((TextView) list.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aHotTopicTappedOnTheFriendsTabOpensItsPage() throws Exception {
        server.publish("bob on a #trip#");
        QupaiActivity home = AccountServer.homeTab(1);
        final RecyclerView topics = (RecyclerView) home.findViewById(R.id.friend_recycler_hottopic);
        until("the hot topic", () -> topics.findViewById(R.id.topic_hot_desc) != null);
        ((View) topics.findViewById(R.id.topic_hot_desc).getParent()).performClick();
        Intent transit = shadowOf(home).getNextStartedActivity();
        assertEquals(TransitActivity.class.getName(), transit.getComponent().getClassName());
        Intent page = shadowOf(start(TransitActivity.class, transit)).getNextStartedActivity();
        assertEquals(TopicContentActivity.class.getName(), page.getComponent().getClassName());
        TopicContentActivity topic = start(TopicContentActivity.class, page);
        until("the topic's title", () -> "#trip#".equals(String.valueOf(topic.getActionBar().getTitle())));
        assertEquals("#trip#", topic.getActionBar().getTitle().toString());
        // a hot topic: its newest works and its recommended ones, and recording for it from the menu
        ViewPager tabs = (ViewPager) topic.findViewById(R.id.view_pager);
        assertEquals("Latest", tabs.getAdapter().getPageTitle(0).toString());
        assertEquals("Recommended", tabs.getAdapter().getPageTitle(1).toString());
        assertEquals("Record for this topic", shadowOf(topic).getOptionsMenu()
                .findItem(R.id.action_profile_publish).getTitle().toString());
        shadowOf(topic).clickMenuItem(R.id.action_profile_publish);
        Intent record = shadowOf(topic).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), record.getComponent().getClassName());
    }

    @Test
    public void friendsTabListsFriends() {
        TokenClient asAlice = server.saveLogin(alice);
        load(new FriendsSendRequest(asAlice), bob.getUser().getUid());
        TokenClient asBob = server.saveLogin(bob);
        load(new AcceptFriendsRequest(asBob), alice.getUser().getUid());
        QupaiActivity home = AccountServer.homeTab(1);
        final RecyclerView friends = (RecyclerView) home.findViewById(R.id.friend_recycler);
        until("alice among bob's friends", () -> friends.findViewById(R.id.tv_nickname) != null);
        assertEquals("alice", ((TextView) friends.findViewById(R.id.tv_nickname)).getText().toString());
        // the list fills the screen's width, her row shows in it
        assertEquals(home.getWindow().getDecorView().getWidth(), friends.getWidth());
        View row = (View) friends.findViewById(R.id.tv_nickname).getParent();
        assertTrue("alice's row shows", row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        // the search bar heads the list and opens the search
        View bar = ((RecyclerViewHeaderFooterAdapter) friends.getAdapter()).getHeader(0);
        assertTrue("the search bar shows", bar.isShown() && bar.getWidth() > 0 && bar.getHeight() > 0);
        bar.performClick();
        assertEquals(FindSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userSearchFromAddFriendsFindsByName() {
        server.saveLogin(bob);
        AddFriendsActivity add = start(AddFriendsActivity.class, new Intent(app, AddFriendsActivity.class));
        add.findViewById(R.id.add_friends_search).performClick();
        SearchFriendsActivity search = start(SearchFriendsActivity.class, shadowOf(add).getNextStartedActivity());
        EditText text = (EditText) search.findViewById(R.id.et_searchtext);
        text.setText("ali");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(getMainLooper()).idle();
        final View users = search.getSupportFragmentManager().findFragmentByTag("user").getView();
        until("alice found", () -> users.findViewById(R.id.photoUserName) != null);
        assertEquals("alice", ((TextView) users.findViewById(R.id.photoUserName)).getText().toString());
    }
}
