package com.duanqu.qupai.ui.friend;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.http.loader.AddComment;
import com.duanqu.qupai.dao.http.loader.MsgSendLoader;
import com.duanqu.qupai.dao.http.loader.MsgSmsListLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.services.MsgRemiderService;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.message.MessageSmsListActivity;
import com.duanqu.qupai.ui.message.PersonalSmsActivity;
import com.duanqu.qupai.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.next;
import static com.duanqu.qupai.ui.login.AccountServer.start;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Messages: Bob's messages tab shows Alice's follow; Alice writes to Bob, his message list shows the talk, tapping it shows her message, his answer reaches the server, the poller counts it unread. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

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
        alice = server.signUp("13800000301", "alice");
        bob = server.signUp("13800000302", "bob");
        TokenClient asAlice = server.saveLogin(alice);
        load(new MsgSendLoader(asAlice), bob.getUser().getUid(), "hello bob", 1, -1L);
    }

    @Test
    public void messageListShowsTheTalkAndTheChatSends() {
        final TokenClient asBob = server.saveLogin(bob);
        Intent listIntent = new Intent(app, MessageSmsListActivity.class).putExtra("key_position", 0);
        MessageSmsListActivity list = start(MessageSmsListActivity.class, listIntent);
        final ListView dialogs = (ListView) list.findViewById(R.id.list_view);
        until("bob's talks", () -> dialogs != null && dialogs.getAdapter() != null
                && dialogs.getAdapter().getCount() - dialogs.getHeaderViewsCount() - dialogs.getFooterViewsCount() == 1);

        // tapping the talk opens it with alice's message
        int row = dialogs.getHeaderViewsCount();
        dialogs.performItemClick(dialogs.getChildAt(row - dialogs.getFirstVisiblePosition()), row, row);
        PersonalSmsActivity chat = next(list, PersonalSmsActivity.class);
        final ListView shown = ((PullToRefreshListView) chat.findViewById(R.id.list_personal_sms)).getRefreshableView();
        until("alice's message", () -> shown.findViewById(R.id.sms_item_sms_context) != null);
        assertEquals("hello bob", ((TextView) shown.findViewById(R.id.sms_item_sms_context)).getText().toString());
        EditText edit = (EditText) chat.findViewById(R.id.comment_edit);
        edit.setText("hello alice");
        chat.findViewById(R.id.comment_send).performClick();
        until("the answer on the server", () -> {
            List<?> talk = (List<?>) load(new MsgSmsListLoader(asBob), alice.getUser().getUid());
            return talk != null && talk.size() == 2;
        });
    }

    @Test
    public void unreadPollerCountsTheMessageForTheOpenList() {
        server.saveLogin(bob);
        MessageSmsListActivity list = start(MessageSmsListActivity.class,
                new Intent(app, MessageSmsListActivity.class).putExtra("key_position", 0));
        // the list starts the poller while it is shown
        Intent poll = shadowOf(app).getNextStartedService();
        while (poll != null && !MsgRemiderService.class.getName().equals(poll.getComponent().getClassName())) {
            poll = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the poller started", poll);
        Robolectric.buildService(MsgRemiderService.class, poll).create().startCommand(0, 1);
        final NoticeForm notice = QupaiApplication.getMessageLooperSender(app).getMessageNotice(list);
        until("alice's message counted as unread", () -> notice.getMessageNum() == 1);
    }

    @Test
    public void aCommentOnMyWorkShowsOnTheMessagesTabWithItsText() throws Exception {
        server.client = server.saveLogin(bob);
        SubstanceForm work = (SubstanceForm) server.publish("bob's video", new byte[]{1, 2, 3}).getData();
        load(new AddComment(server.saveLogin(alice)), work.getCid(), "nice video", 0, 0, 0);
        server.saveLogin(bob);
        QupaiActivity home = AccountServer.homeTab(2);
        final ListView list = (ListView) home.findViewById(R.id.dyn_listview);
        until("alice's comment", () -> list.findViewById(R.id.comments_user_name) != null);
        assertEquals("alice nice video", ((TextView) list.findViewById(R.id.comments_user_name)).getText().toString());
    }

    @Test
    public void messagesTabListsWhatHappenedToMe() {
        load(new UserFollowLoader(server.saveLogin(alice)), bob.getUser().getUid());
        server.saveLogin(bob);
        QupaiActivity home = AccountServer.homeTab(2);
        final ListView list = (ListView) home.findViewById(R.id.dyn_listview);
        until("alice's follow", () -> list.findViewById(R.id.comments_user_name) != null);
        assertEquals("alice ", ((TextView) list.findViewById(R.id.comments_user_name)).getText().toString());
    }
}
