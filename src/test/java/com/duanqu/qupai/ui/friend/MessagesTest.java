package com.duanqu.qupai.ui.friend;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.SubscriberForm;
import com.duanqu.qupai.dao.http.loader.MsgSendLoader;
import com.duanqu.qupai.dao.http.loader.MsgSmsListLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.message.MessageSmsListActivity;
import com.duanqu.qupai.ui.message.PersonalSmsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.duanqu.qupai.ui.friend.SocialServer.load;
import static com.duanqu.qupai.ui.friend.SocialServer.start;
import static com.duanqu.qupai.ui.friend.SocialServer.waitFor;

/** Private messages: Alice writes to Bob; Bob's message list shows the talk and his answer reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Application app;
    private SocialServer server;
    private LoginForm alice;
    private LoginForm bob;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SocialServer(app);
        alice = server.signUp("13800000301", "alice");
        bob = server.signUp("13800000302", "bob");
        TokenClient asAlice = server.signIn(alice);
        load(new MsgSendLoader(asAlice), bob.getUser().getUid(), "hello bob", 1, -1L);
    }

    @Test
    public void messageListShowsTheTalkAndTheChatSends() {
        final TokenClient asBob = server.signIn(bob);
        Intent listIntent = new Intent(app, MessageSmsListActivity.class).putExtra("key_position", 0);
        MessageSmsListActivity list = start(MessageSmsListActivity.class, listIntent);
        final ListView dialogs = (ListView) list.findViewById(R.id.list_view);
        waitFor("bob's talks", () -> dialogs != null && dialogs.getAdapter() != null
                && dialogs.getAdapter().getCount() - dialogs.getHeaderViewsCount() - dialogs.getFooterViewsCount() == 1);

        SubscriberForm other = new SubscriberForm();
        other.setUid(alice.getUser().getUid());
        other.setNickName("alice");
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", other);
        PersonalSmsActivity chat = start(PersonalSmsActivity.class, new Intent(app, PersonalSmsActivity.class).putExtra("bundle", bundle));
        EditText edit = (EditText) chat.findViewById(R.id.comment_edit);
        edit.setText("hello alice");
        chat.findViewById(R.id.comment_send).performClick();
        waitFor("the answer on the server", () -> {
            List<?> talk = (List<?>) load(new MsgSmsListLoader(asBob), alice.getUser().getUid());
            return talk != null && talk.size() == 2;
        });
    }
}
