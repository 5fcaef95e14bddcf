package com.duanqu.qupai.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.preference.PersonalSettingServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher: the splash, then the guide on a first start, the login or home after. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private AccountServer server;

    @After
    public void closeScreens() {
        AccountServer.closeScreens();
    }

    @Before
    public void setUp() {
        server = new AccountServer();
    }

    /** Shows the splash of the launch intent; gives the screen it opens after its delay. */
    private Intent launch() {
        Intent launch = server.app.getPackageManager().getLaunchIntentForPackage(server.app.getPackageName());
        assertEquals(QupaiWelcomeActivity.class.getName(), launch.getComponent().getClassName());
        QupaiWelcomeActivity splash = Robolectric.buildActivity(QupaiWelcomeActivity.class, launch).setup().visible().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        ImageView picture = (ImageView) splash.findViewById(R.id.load_pic);
        assertTrue(picture.getDrawable() != null && shows(picture));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideThenTheLoginChooser() {
        assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
        Intent chooser = launch();
        assertEquals(QupaiLoginActivity.class.getName(), chooser.getComponent().getClassName());

        QupaiLoginActivity login = Robolectric.buildActivity(QupaiLoginActivity.class, chooser).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        for (int id : new int[] {R.id.qupai_session_login_phone, R.id.qupai_session_login_QQ,
                R.id.qupai_session_login_sina, R.id.qupai_session_login_txt_service}) {
            TextView entry = (TextView) login.findViewById(id);
            assertTrue(entry.getText().length() > 0 && shows(entry));
        }
        login.findViewById(R.id.qupai_session_login_txt_service).performClick();
        assertEquals(PersonalSettingServiceActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Laid out on the screen with a size. */
    private static boolean shows(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    @Test
    public void savedLoginGoesHomeWithTheFeed() throws Exception {
        launch();
        server.signUp("13900008888", "Mei");
        server.publish("by the river");

        Intent home = launch();
        assertEquals(QupaiActivity.class.getName(), home.getComponent().getClassName());
        QupaiActivity screen = Robolectric.buildActivity(QupaiActivity.class, home).setup().visible().get();
        final ListView feed = (ListView) screen.findViewById(R.id.galler_view);
        until("the feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount()
                        + feed.getFooterViewsCount();
            }
        });
        IndexForm row = (IndexForm) feed.getAdapter().getItem(feed.getHeaderViewsCount());
        assertEquals("by the river", ((SubstanceForm) row.getData()).getDescription());
    }
}
