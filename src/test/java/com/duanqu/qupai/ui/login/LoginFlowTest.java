package com.duanqu.qupai.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.CountryCodeForm;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.utils.SerializeObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.next;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start after the splash: the guide, the login chooser, QQ and Weibo through their
 * stand-ins, and phone login (code from the server, profile, interests, country code) ending on
 * the home screen; then changing the phone of a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private AccountServer server;

    @After
    public void closeScreens() {
        AccountServer.closeScreens();
    }

    @Before
    public void setUp() {
        server = new AccountServer();
    }

    @Test
    public void guideEndsOnTheLoginChooser() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent()).setup().visible().get();
        assertEquals(View.GONE, guide.findViewById(R.id.base_head_back).getVisibility());

        guide.findViewById(R.id.the_last_page_mask_btn).performClick();

        Intent started = shadowOf(server.app).getNextStartedActivity();
        assertEquals(QupaiLoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideOpensOnItsFirstPagesImages() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent()).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        View first = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guide_page + ":0").getView();
        ImageView image = (ImageView) first.findViewById(R.id.mask_view);
        assertEquals(R.drawable.guide_1_img, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void guideRecreatedKeepsShowingItsPages() {
        ActivityController<GuideActivity> shown = Robolectric.buildActivity(GuideActivity.class, new Intent()).setup().visible();
        ((ViewPager) shown.get().findViewById(R.id.guide_page)).setCurrentItem(1);
        GuideActivity guide = shown.recreate().get();
        shadowOf(getMainLooper()).idle();
        View second = guide.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.guide_page + ":1").getView();
        ImageView image = (ImageView) second.findViewById(R.id.mask_view);
        assertEquals(R.drawable.guide_2_img, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void qqAndWeiboEndNotSignedIn() {
        QupaiLoginActivity login = Robolectric.buildActivity(QupaiLoginActivity.class).setup().visible().get();
        String cancelled = login.getString(R.string.bind_cancelled);

        login.findViewById(R.id.qupai_session_login_QQ).performClick();
        until("the QQ answer", toast(cancelled));
        ShadowToast.reset();
        // the QQ attempt is over, so Weibo can be tried next
        login.findViewById(R.id.qupai_session_login_sina).performClick();
        until("the Weibo answer", toast(cancelled));

        assertFalse(server.savedLogin().exists());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aMalformedPhoneNumberShowsTheWrongNumberMessage() {
        QupaiLoginActivity login = Robolectric.buildActivity(QupaiLoginActivity.class).setup().visible().get();
        login.findViewById(R.id.qupai_session_login_phone).performClick();
        final BindPhoneActivity bind = next(login, BindPhoneActivity.class);
        ((TextView) bind.findViewById(R.id.edit_phone)).setText("12");
        bind.findViewById(R.id.btn_next).performClick();
        final TextView error = (TextView) bind.findViewById(R.id.txt_error);
        until("the error", () -> bind.getString(R.string.register_phone_error).equals(error.getText().toString()));
    }

    @Test
    public void phoneLoginOfANewUserEndsSignedInOnHome() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QupaiLoginActivity login = Robolectric.buildActivity(QupaiLoginActivity.class).setup().visible().get();
        login.findViewById(R.id.qupai_session_login_phone).performClick();
        final BindPhoneActivity bind = next(login, BindPhoneActivity.class);
        Intent bindRequest = AccountServer.lastRequest;

        // country code from the chooser
        chooseChina(bind, R.id.layout_state_code, R.id.txt_state_code);

        // the code comes from the server, the app shows it
        ((TextView) bind.findViewById(R.id.edit_phone)).setText("13900002222");
        bind.findViewById(R.id.btn_next).performClick();
        until("the code screen", shown(bind, R.id.mobile_modify_input_vcode));
        String code = ShadowToast.getTextOfLatestToast();
        ((TextView) bind.findViewById(R.id.mobile_modify_input_vcode)).setText(code);
        assertTrue(bind.findViewById(R.id.a_personal_next_img).isEnabled());
        bind.findViewById(R.id.a_personal_next_img).performClick();

        // a new number: no third-party account, then the profile
        until("the third-party offer", shown(bind, R.id.tv_cancel));
        View skip = bind.findViewById(R.id.tv_cancel);
        shadowOf(getMainLooper()).idle();
        assertTrue(skip.getWidth() > 0 && skip.getHeight() > 0);
        skip.performClick();
        until("the profile", shown(bind, R.id.edit_nickname));
        pickAvatar(bind);
        ((TextView) bind.findViewById(R.id.edit_nickname)).setText("Grace");
        bind.findViewById(R.id.checkbox_female).performClick();
        bind.findViewById(R.id.btn_done).performClick();
        until("the saved login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.savedLogin().exists();
            }
        });
        server.bindTokenService();

        // interests
        NewTagChooserActivity tags = next(bind, NewTagChooserActivity.class);
        Intent tagsRequest = AccountServer.lastRequest;
        final View tag = tags.findViewById(R.id.interest_tag_1);
        until("the interests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tags.findViewById(R.id.view_nati_interests).isEnabled();
            }
        });
        String interest = ((TagView) tag).getText().toString();
        tap(tag);
        assertTrue(tag.isActivated());
        tags.findViewById(R.id.uxa_nati_cancel).performClick();
        until("the interests to be saved", finishing(tags));
        shadowOf(bind).receiveResult(tagsRequest, shadowOf(tags).getResultCode(), null);
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());

        shadowOf(login).receiveResult(bindRequest, Activity.RESULT_OK, null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(QupaiActivity.class.getName(), home.getComponent().getClassName());

        LoginForm saved = (LoginForm) SerializeObject.ReadSetting(server.savedLogin());
        LoginForm held = server.signIn("13900002222");
        assertEquals(saved.getUser().getUid(), held.getUser().getUid());
        assertEquals("Grace", held.getUser().getNickName());
        assertNotNull(held.getUser().getAvatar());
        assertTrue(java.util.Arrays.asList(held.getUser().getTagList()).contains(interest));
    }

    @Test
    public void aCancelledWeiboLinkLeavesQqToTryOnTheLinkStep() {
        QupaiLoginActivity login = Robolectric.buildActivity(QupaiLoginActivity.class).setup().visible().get();
        String cancelled = login.getString(R.string.bind_cancelled);
        login.findViewById(R.id.qupai_session_login_phone).performClick();
        final BindPhoneActivity bind = next(login, BindPhoneActivity.class);
        chooseChina(bind, R.id.layout_state_code, R.id.txt_state_code);
        ((TextView) bind.findViewById(R.id.edit_phone)).setText("13900007777");
        bind.findViewById(R.id.btn_next).performClick();
        until("the code screen", shown(bind, R.id.mobile_modify_input_vcode));
        ((TextView) bind.findViewById(R.id.mobile_modify_input_vcode)).setText(ShadowToast.getTextOfLatestToast());
        bind.findViewById(R.id.a_personal_next_img).performClick();
        until("the third-party offer", shown(bind, R.id.tv_cancel));

        ShadowToast.reset();
        bind.findViewById(R.id.im_login_other_sina).performClick();
        until("the Weibo answer", toast(cancelled));
        ShadowToast.reset();
        bind.findViewById(R.id.im_login_other_qq).performClick();
        until("the QQ answer", toast(cancelled));
    }

    @Test
    public void changingThePhoneBindsTheNewNumber() {
        LoginForm form = server.signUp("13900003333", "Ada");
        Intent intent = new Intent(server.app, ChangePhoneActivity.class);
        intent.putExtra("login_bind_or_change_phone", ChangePhoneActivity.CHANFE_PHONE_STATE);
        intent.putExtra("login_bind_phone_token", form.getUser().getToken());
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().visible().get();

        chooseChina(change, R.id.login_state_code, R.id.login_state_code);
        ((TextView) change.findViewById(R.id.login_phone)).setText("13900004444");
        change.findViewById(R.id.change_phone_obtain_vcode_btn).performClick();
        final TextView vcode = (TextView) change.findViewById(R.id.change_phone_vcode_txt);
        until("the code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vcode.getText().length() > 0;
            }
        });
        assertTrue(change.findViewById(R.id.register_next).isEnabled());
        change.findViewById(R.id.register_next).performClick();
        until("the binding", finishing(change));

        assertEquals(ChangePhoneActivity.RESULT_CODE_BIND_PHONE_SUCCESS, shadowOf(change).getResultCode());
        assertEquals("13900004444", shadowOf(change).getResultIntent().getStringExtra("bind_change_phone"));
        assertEquals(form.getUser().getUid(), server.signIn("13900004444").getUser().getUid());
    }

    @Test
    public void aFailedBatchFollowOnTheFirstRecommendationsIsShown() {
        LoginForm bob = server.signUp("13900007777", "Bob");
        server.signUp("13900008888", "Ann");
        FristRecommendActivity recommend = AccountServer.start(FristRecommendActivity.class,
                new Intent(server.app, FristRecommendActivity.class));
        FriendForm friend = new FriendForm();
        friend.setUser(new SimpleUserForm());
        friend.getUser().setUid(bob.getUser().getUid());
        ((BaseCheckListFragment) recommend.getSupportFragmentManager().findFragmentById(R.id.friends_container))
                .userlist.add(friend);
        StubServer.stop();

        shadowOf(recommend).clickMenuItem(R.id.menu_item_action_frist_friend);
        until("the error", toast(recommend.getString(R.string.slow_network)));
        assertFalse(recommend.isFinishing());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSendsTheUserBackToLogin() throws Exception {
        server.signUp("13900005555", "Eve");
        server.bindTokenService();
        StubServer.reset();

        Intent intent = new Intent(server.app, QupaiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Robolectric.buildActivity(QupaiActivity.class, intent).setup().visible();
        final Intent[] login = new Intent[1];
        until("the login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent started; (started = shadowOf(server.app).getNextStartedActivity()) != null; ) {
                    if (QupaiLoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                        login[0] = started;
                    }
                }
                return login[0] != null;
            }
        });
        assertTrue(login[0].getBooleanExtra("InvalidateToken", false));
        assertFalse(login[0].getBooleanExtra("login_by_user", true));
        // each failing request asks for it: one login screen is brought back, not one more per request
        ActivityInfo screen = server.app.getPackageManager().getActivityInfo(login[0].getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.launchMode);
        assertEquals(0, login[0].getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
    }

    @Test
    public void aTooShortNumberToChangeToIsRefused() {
        LoginForm form = server.signUp("13900006666", "Ida");
        Intent intent = new Intent(server.app, ChangePhoneActivity.class);
        intent.putExtra("login_bind_or_change_phone", ChangePhoneActivity.CHANFE_PHONE_STATE);
        intent.putExtra("login_bind_phone_token", form.getUser().getToken());
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().visible().get();

        ((TextView) change.findViewById(R.id.login_state_code)).setText("86");
        ((TextView) change.findViewById(R.id.login_phone)).setText("139");
        ShadowToast.reset();
        final TextView button = (TextView) change.findViewById(R.id.change_phone_obtain_vcode_btn);
        button.performClick();
        until("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
        assertEquals(change.getString(R.string.obtain_vcode), button.getText().toString());
        // the server's refusal, in the words this screen has for its code
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the country code control, which shows with no code yet (no network country here), and
     * picks China in the chooser it opens: the code text reads 86.
     */
    private static void chooseChina(Activity host, int control, int code) {
        TextView text = (TextView) host.findViewById(code);
        assertEquals("", text.getText().toString());
        AccountServer.assertOnScreen("the country code", host.findViewById(control));
        host.findViewById(control).performClick();
        final ChooseStateCodeActivity choose = next(host, ChooseStateCodeActivity.class);
        Intent chooseRequest = AccountServer.lastRequest;
        final ListView countries = (ListView) choose.findViewById(R.id.activity_choose_state_code);
        until("the country list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return countries.getAdapter() != null && countries.getAdapter().getCount() > 0;
            }
        });
        int china = -1;
        for (int i = 0; i < countries.getAdapter().getCount() && china < 0; i++) {
            Object item = countries.getItemAtPosition(i);
            if (item instanceof CountryCodeForm && "China".equals(((CountryCodeForm) item).getCountry())) {
                china = i;
            }
        }
        countries.performItemClick(null, china, china);
        assertTrue(choose.isFinishing());
        shadowOf(host).receiveResult(chooseRequest, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals("86", text.getText().toString());
    }

    /** Album, then the crop app writing its picture where the profile asked for it. */
    private static void pickAvatar(BindPhoneActivity bind) throws Exception {
        bind.findViewById(R.id.img_avatar).performClick();
        shadowOf(getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = shadowOf(bind).getNextStartedActivityForResult().intent;
        shadowOf(bind).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("album.jpg"))));
        Intent crop = shadowOf(bind).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        picture(new File(out.getPath()));
        shadowOf(bind).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    private static File picture(String name) throws Exception {
        return picture(new File(Environment.getExternalStorageDirectory(), name));
    }

    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** A finger on the middle of the view, lifted there. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static Callable<Boolean> shown(final Activity activity, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                return view != null && view.isShown();
            }
        };
    }

    private static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
