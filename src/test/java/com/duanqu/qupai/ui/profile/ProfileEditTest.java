package com.duanqu.qupai.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;
import com.duanqu.qupai.dao.http.loader.FriendsSendRequest;
import com.duanqu.qupai.dao.http.loader.UserCenterLoader;
import com.duanqu.qupai.dao.http.loader.UserFollowLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.crop.ImageCropActivity;
import com.duanqu.qupai.ui.friend.FansFollowListActivity;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.ui.preference.PersonalChangeThemeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.load;
import static com.duanqu.qupai.ui.login.AccountServer.start;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the profile: one's own name, signature and picture; the limits and the memo set on another user; another user's picture full screen; the follow and fan counts, shown on another's profile only. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    private AccountServer server;
    private LoginForm alice;
    private LoginForm bob;

    @Before
    public void setUp() {
        server = new AccountServer();
        alice = server.signUp("13800000601", "alice");
        bob = server.signUp("13800000602", "bob");
    }

    /** The user as the signed-in user's profile page loads them. */
    private static SubscriberDetailForm center(TokenClient client, LoginForm who) {
        return (SubscriberDetailForm) load(new UserCenterLoader(client), who.getUser().getUid());
    }

    @Test
    public void ownNamePictureAndSignatureReachTheServer() throws Exception {
        final TokenClient asBob = server.saveLogin(bob);
        SubscriberDetailForm me = center(asBob, bob);
        // the bundle the profile cover sends
        Bundle bundle = new Bundle();
        bundle.putString("signametrue", me.getSignature());
        bundle.putString("avatar", me.getAvatar());
        bundle.putString("nikeName", me.getNickName());
        bundle.putLong("uid", me.getUid());
        bundle.putString("userTag", me.getUserTag());
        bundle.putSerializable("userform", me);
        PersonalEditInfoActivity edit = start(PersonalEditInfoActivity.class,
                new Intent(server.app, PersonalEditInfoActivity.class).putExtra("bundle", bundle));
        ((EditText) edit.findViewById(R.id.editNickName)).setText("bobby");

        // a new picture from the gallery, cropped: the name goes with it
        edit.findViewById(R.id.editinfophotolayout).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose.getListView()).performItemClick(0);
        shadowOf(getMainLooper()).idle();
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("action-gallery", crop.intent.getStringExtra("ACTION"));
        File picture = new File(server.app.getCacheDir(), "cropped.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("image-path", picture.getPath()));
        until("the new name on the server", () -> "bobby".equals(center(asBob, bob).getNickName()));

        // the signature through its own editing screen, as the profile asks for it
        EditInfoActivity.show(edit, EditInfoActivity.REQUEST_TYPE_SIGNATURE, "bobby", "");
        Intent signature = shadowOf(edit).getNextStartedActivityForResult().intent;
        EditInfoActivity info = start(EditInfoActivity.class, signature);
        ((EditText) info.findViewById(R.id.edit_cotent)).setText("short videos");
        shadowOf(info).clickMenuItem(R.id.action_complete);
        until("the signature saved", info::isFinishing);
        assertEquals("short videos", center(asBob, bob).getSignature());
        assertEquals("short videos", shadowOf(info).getResultIntent().getStringExtra("signametrue"));
    }

    @Test
    public void limitsAndMemoOnAnotherUserReachTheServer() {
        final TokenClient asBob = server.saveLogin(bob);
        Intent intent = new Intent(server.app, SetLimitActivity.class).putExtra("EXTRA_SOURCE", center(asBob, alice));
        SetLimitActivity limits = start(SetLimitActivity.class, intent);
        limits.findViewById(R.id.not_other_look).performClick();
        until("alice kept from bob's works", () -> center(asBob, alice).isNotOtherLook());

        limits.findViewById(R.id.remarknamelayout).performClick();
        ShadowActivity.IntentForResult memoRequest = shadowOf(limits).getNextStartedActivityForResult();
        assertEquals(17, memoRequest.requestCode & 0xffff);
        final EditMemoActivity memo = start(EditMemoActivity.class, memoRequest.intent);
        ((EditText) memo.findViewById(R.id.edit_cotent)).setText("neighbour");
        memo.getWindow().getDecorView().findViewById(R.id.txt_setting_save).performClick();
        until("the memo saved", memo::isFinishing);
        assertEquals("neighbour", center(asBob, alice).getMemo());
        assertEquals("neighbour", shadowOf(memo).getResultIntent().getStringExtra("memo"));
    }

    @Test
    public void blockingAsksToBlockAndUnblockingAsksToUnblock() {
        final TokenClient asBob = server.saveLogin(bob);
        Intent intent = new Intent(server.app, SetLimitActivity.class).putExtra("EXTRA_SOURCE", center(asBob, alice));
        SetLimitActivity limits = start(SetLimitActivity.class, intent);
        View blacklist = limits.findViewById(R.id.switch_join_blacklist);

        tap(blacklist);
        assertEquals("Block this user?", answerYes());
        until("alice blocked", () -> center(asBob, alice).isBlack());

        tap(blacklist);
        assertEquals("Unblock this user?", answerYes());
        until("alice unblocked", () -> !center(asBob, alice).isBlack());
    }

    @Test
    public void leavingWhileAFriendIsDeletedKeepsTheAppRunning() throws Exception {
        load(new FriendsSendRequest(server.saveLogin(alice)), bob.getUser().getUid());
        final TokenClient asBob = server.saveLogin(bob);
        load(new FriendsSendRequest(asBob), alice.getUser().getUid());
        Intent intent = new Intent(server.app, SetLimitActivity.class).putExtra("EXTRA_SOURCE", center(asBob, alice));
        ActivityController<SetLimitActivity> shown = Robolectric.buildActivity(SetLimitActivity.class, intent).setup().visible();
        shadowOf(getMainLooper()).idle();
        shown.get().findViewById(R.id.add_friends_status).performClick();
        shadowOf(getMainLooper()).idle();
        answerYes();

        // bob leaves before the server answers
        shown.pause().stop().destroy();
        until("alice no longer bob's friend", () -> !center(asBob, alice).isFamiliar());
        // the server's answer and the local delete reach the closed screen
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void cancelInTheOwnBackgroundAndPictureMenusOpensNothing() {
        server.saveLogin(bob);
        QupaiActivity home = AccountServer.homeTab(3);
        final View photo = home.findViewById(R.id.personal_photo);
        until("bob's own profile", photo::isShown);
        View background = home.findViewById(R.id.clipView);
        for (View opener : new View[]{background, photo}) {
            if (opener == background) {
                // the background's tap area lies above the cover's slanted edge, at the right
                tapAt(opener, opener.getWidth() - 2, 2);
            } else {
                opener.performClick();
                shadowOf(getMainLooper()).idle();
            }
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            int cancel = items.getCount() - 1;
            assertEquals("Cancel", items.getAdapter().getItem(cancel));
            shadowOf(items).performItemClick(cancel);
            shadowOf(getMainLooper()).idle();
            assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
        }
    }

    /** A finger put down on the view and lifted. */
    private static void tap(View view) {
        tapAt(view, 1, 1);
    }

    private static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** The question the last dialog asks, answered with its positive button. */
    private static String answerYes() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String question = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return question;
    }

    @Test
    public void anotherUsersPictureOpensFullScreen() {
        TokenClient asBob = server.saveLogin(bob);
        ProfileActivity profile = start(ProfileActivity.class,
                new Intent(server.app, ProfileActivity.class).putExtra("uid", alice.getUser().getUid()));
        final View follow = profile.findViewById(R.id.btnFollow);
        until("alice's profile", follow::isShown);
        profile.findViewById(R.id.personal_photo).performClick();
        Intent shown = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileHeadShowActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(center(asBob, alice).getAvatar(), shown.getBundleExtra("bundle").getString("img_url"));
        ProfileHeadShowActivity picture = start(ProfileHeadShowActivity.class, shown);
        // a tap closes it
        picture.findViewById(R.id.head_img).performClick();
        assertTrue(picture.isFinishing());
    }

    @Test
    public void aThemeChosenWhileAProfileWaitsBringsBackThatProfile() {
        server.saveLogin(bob);
        Intent intent = new Intent(server.app, ProfileActivity.class).putExtra("uid", alice.getUser().getUid());
        ActivityController<ProfileActivity> shown = Robolectric.buildActivity(ProfileActivity.class, intent).setup().visible();
        ProfileActivity profile = shown.get();
        shown.pause().stop();

        PersonalChangeThemeActivity themes = start(PersonalChangeThemeActivity.class,
                new Intent(server.app, PersonalChangeThemeActivity.class));
        final ListView list = (ListView) themes.findViewById(R.id.theme_change_list);
        until("the themes", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(list).performItemClick(1);

        // back on the profile: it restarts in the new theme, still alice's
        shown.restart().start().resume();
        Intent again = shadowOf(profile).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(alice.getUser().getUid(), again.getLongExtra("uid", 0));
        ProfileActivity restarted = start(ProfileActivity.class, again);
        final View follow = restarted.findViewById(R.id.btnFollow);
        until("alice's profile again", follow::isShown);
    }

    @Test
    public void countsShowOnAnothersProfileOnlyAndOpenTheirList() {
        load(new UserFollowLoader(server.saveLogin(bob)), alice.getUser().getUid());
        ProfileActivity other = start(ProfileActivity.class,
                new Intent(server.app, ProfileActivity.class).putExtra("uid", alice.getUser().getUid()));
        final View fans = other.findViewById(R.id.friends_fans_txt);
        until("alice's profile", fans::isShown);
        AccountServer.assertOnScreen("alice's fans count", fans);
        fans.performClick();
        Intent list = shadowOf(other).getNextStartedActivity();
        assertEquals(FansFollowListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(alice.getUser().getUid(), list.getLongExtra("uid", 0));

        // one's own profile has no counts block, nor any of its parts
        server.saveLogin(alice);
        ProfileActivity own = start(ProfileActivity.class,
                new Intent(server.app, ProfileActivity.class).putExtra("uid", alice.getUser().getUid()));
        final View block = own.findViewById(R.id.profile_cover_friends_layout);
        until("her own profile", () -> block.getVisibility() == View.GONE);
        for (int part : new int[]{R.id.user_friends_layout_txt, R.id.friends_focus_txt, R.id.friends_fans_txt}) {
            assertFalse("a count on her own profile", own.findViewById(part).isShown());
        }
    }
}
