package com.duanqu.qupai.ui.friend;

import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.NoticeForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.bean.DynamicMessageForm;
import com.duanqu.qupai.dao.http.loader.AddComment;
import com.duanqu.qupai.dao.http.loader.AtComment;
import com.duanqu.qupai.dao.http.loader.LikeLoader;
import com.duanqu.qupai.dao.http.loader.MsgDynLoader;
import com.duanqu.qupai.dao.http.loader.MsgLooper;
import com.duanqu.qupai.dao.http.loader.MsgSendLoader;
import com.duanqu.qupai.dao.http.loader.MsgSmsListLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.services.MsgRemiderService;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.message.MessageSmsListActivity;
import com.duanqu.qupai.ui.message.PersonalSmsActivity;
import com.duanqu.qupai.utils.LikeOrForwardPublishOp;
import com.duanqu.qupai.utils.UserContext;
import com.duanqu.qupai.widget.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.next;
import static com.duanqu.qupai.ui.login.AccountServer.start;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages: Bob's messages tab says what Alice did to his work (comment, like, repost, @), and its rows
 * are deleted; her one-way follow is a new fan, his follow back makes them friends. Alice writes to Bob,
 * his message list shows the talk, tapping it shows her message, his answer reaches the server, the
 * poller counts it unread.
 */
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
    public void aPullTakenBackToItsStartBeforeLettingGoDoesNotRefresh() {
        server.saveLogin(bob);
        MessageSmsListActivity list = start(MessageSmsListActivity.class,
                new Intent(app, MessageSmsListActivity.class).putExtra("key_position", 0));
        final ListView dialogs = (ListView) list.findViewById(R.id.list_view);
        until("bob's talks", () -> dialogs.getAdapter() != null && dialogs.getChildCount() > dialogs.getHeaderViewsCount());
        int row = dialogs.getHeaderViewsCount();
        dialogs.performItemClick(dialogs.getChildAt(row - dialogs.getFirstVisiblePosition()), row, row);
        final PullToRefreshListView pull = (PullToRefreshListView) next(list, PersonalSmsActivity.class)
                .findViewById(R.id.list_personal_sms);
        until("alice's message", () -> pull.getRefreshableView().findViewById(R.id.sms_item_sms_context) != null);

        // pulled well past the loading row, then pushed back above where the finger went down, and let go
        long down = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 140},
                {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], 100, step[1], 0));
        }
        assertFalse("the pull taken back refreshes", pull.isRefreshing());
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

    /** Each row of the messages tab as its adapter shows it: the line, and under it the reply line where it shows. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
                && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            View reply = row.findViewById(R.id.commentreply);
            out.add(((TextView) row.findViewById(R.id.comments_user_name)).getText()
                    + (reply.getVisibility() == View.VISIBLE ? " / " + ((TextView) reply).getText() : ""));
        }
        return out;
    }

    /** Alice comments on, likes, reposts and @-mentions bob's work: his messages tab says what each was; rows are deleted. */
    @Test
    public void theMessagesTabSaysWhatEachHappeningWasAndItsRowsAreDeleted() throws Exception {
        server.client = server.saveLogin(bob);
        SubstanceForm work = (SubstanceForm) server.publish("bob's video", new byte[]{1, 2, 3}).getData();
        TokenClient asAlice = server.saveLogin(alice);
        load(new AddComment(asAlice), work.getCid(), "nice video", 0, 0, 0);
        load(new LikeLoader(asAlice), work.getCid(), 1);
        UserContext.getInstance().setUserForm(alice.getUser());
        final boolean[] reposted = new boolean[1];
        new LikeOrForwardPublishOp().addForward(work.getCid(), false, (res, ok, like) -> reposted[0] = ok);
        until("the repost", () -> reposted[0]);
        load(new AtComment(asAlice), work.getCid(), bob.getUser().getUid(), "look at this");
        server.saveLogin(bob);
        QupaiActivity home = AccountServer.homeTab(2);
        final ListView list = (ListView) home.findViewById(R.id.dyn_listview);
        until("alice's four happenings", () -> rows(list).size() == 4);
        assertEquals(Arrays.asList("alice look at this", "alice reposted your work", "alice liked your work",
                "alice nice video / commented on your work"), rows(list));

        // long-pressed and confirmed: the comment, the like, the @
        for (int row : new int[]{3, 2, 0}) {
            int at = row + list.getHeaderViewsCount();
            list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
            shadowOf(getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("alice reposted your work"), rows(list));
        until("only the repost on the server", () -> {
            List<?> left = (List<?>) load(new MsgDynLoader(server.client));
            return left.size() == 1 && ((DynamicMessageForm) left.get(0)).getActionType() == 1;
        });
    }

    /** Alice's follow counts as bob's new fan (no row); his follow back is a became-friends row on her tab, deleted there. */
    @Test
    public void aOneWayFollowIsANewFanAndAFollowBackMakesFriendsThatCanBeDeleted() {
        load(new UserFollowLoader(server.saveLogin(alice)), bob.getUser().getUid());
        TokenClient asBob = server.saveLogin(bob);
        assertEquals("bob has a new fan", 1, ((NoticeForm) load(new MsgLooper(asBob))).getNewFansNum());
        assertEquals("and no happening", 0, ((List<?>) load(new MsgDynLoader(asBob))).size());

        load(new UserFollowLoader(asBob), alice.getUser().getUid());
        server.client = server.saveLogin(alice);
        QupaiActivity home = AccountServer.homeTab(2);
        final ListView list = (ListView) home.findViewById(R.id.dyn_listview);
        until("alice and bob became friends", () -> rows(list).size() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        List<String> line = new ArrayList<>();
        for (int id : new int[]{R.id.comments_user_name, R.id.message_and, R.id.message_rev_user_name, R.id.message_item_action}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
            line.add(((TextView) row.findViewById(id)).getText().toString());
        }
        assertEquals(Arrays.asList("alice", "and", "bob", "成为了好友"), line);
        int at = list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("the row deleted on the server", () -> ((List<?>) load(new MsgDynLoader(server.client))).isEmpty());
    }
}
