package com.duanqu.qupai.ui.login;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.duanqu.qupai.MediaServer;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.dao.upload.UploadService;
import com.duanqu.qupai.utils.MD5Util;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.CompleteUserInfoLoader;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.dao.http.loader.VideoDetailLoader;
import com.duanqu.qupai.dao.http.loader.VerifyVCodeLoader;
import com.duanqu.qupai.services.SyncContacts;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenService;
import com.duanqu.qupai.ui.home.QupaiActivity;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in and the saved login for the account-area screen tests: users signed up
 * through the app's own phone loaders, the login saved where the app keeps it and the token
 * service that the screens bind.
 */
public final class AccountServer {

    public final Application app;
    /** Bound to the token service of the last {@link #signUp}. */
    public TokenClient client;

    public AccountServer() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        StubServer.reset();
        HttpClient.initialize(app);
        savedLogin().delete();
        // the services that the screens bind beside the token service (home binds both)
        bind(MediaServer.class, Robolectric.buildService(MediaServer.class).create().get());
        bind(SyncContacts.class, Robolectric.buildService(SyncContacts.class).create().get());
    }

    private void bind(Class<? extends Service> cls, Service service) {
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
    }

    public File savedLogin() {
        return new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(app));
    }

    /**
     * Takes away the windows of the screens a test showed: answers that the loaders' threads still
     * post after the test then lay nothing out in the next test's start.
     */
    public static void closeScreens() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** Starts the screen the way the app does (its intent), shown and resumed. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T screen = Robolectric.buildActivity(cls, intent).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    /** Home as the app opens it after sign-in, showing the given tab (its load runs a moment after it shows). */
    public static QupaiActivity homeTab(int tab) {
        QupaiActivity home = start(QupaiActivity.class, new Intent(RuntimeEnvironment.getApplication(), QupaiActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(tab);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return home;
    }

    /** Runs the main looper (the loaders answer from other threads) until the condition holds. */
    public static void until(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the profile screen's works list shows the work with this description. */
    public static void untilWorkShows(Activity profile, final String description) {
        final View works = profile.findViewById(R.id.rv_QupaiVideoList);
        until("the work " + description, () -> works.findViewById(R.id.video_text) != null
                && description.equals(((TextView) works.findViewById(R.id.video_text)).getText().toString()));
    }

    /** The activity that {@code from} started for a result, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(cls.getSimpleName() + " was started", started);
        if (!cls.getName().equals(started.intent.getComponent().getClassName())) {
            fail("started " + started.intent.getComponent().getClassName() + ", not " + cls.getName());
        }
        lastRequest = started.intent;
        return Robolectric.buildActivity(cls, started.intent).setup().visible().get();
    }

    /** The intent of the last activity that {@link #next} opened. */
    public static Intent lastRequest;

    public static Object load(HttpLoader loader, Object... args) {
        Object[] answer = answer(loader, args);
        if (answer[1] != null) {
            fail("server answered " + answer[1]);
        }
        return answer[0];
    }

    /** The loader's data ("" for none) in [0], or the code of its error in [1]. */
    private static Object[] answer(HttpLoader loader, Object... args) {
        final Object[] answer = new Object[2];
        loader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int code, DataLoader.LoadType type) {
                answer[0] = data == null ? "" : data;
            }

            @Override
            public void onLoadError(int code, Object data, DataLoader.LoadType type) {
                answer[1] = code;
            }
        }, null, Arrays.asList(args));
        loader.loadData(DataLoader.LoadType.RELOAD);
        until("the server", new Callable<Boolean>() {
            // async-http holds a request's answer handler only weakly: the wait keeps the loader
            final HttpLoader held = loader;

            @Override
            public Boolean call() {
                return answer[0] != null || answer[1] != null;
            }
        });
        return answer;
    }

    /** A phone user as the login screens register one (code, check, profile), signed in. */
    public LoginForm signUp(String mobile, String nick) {
        String code = (String) load(new ObtainVCodeLoader(null), "86", mobile, 0, "common");
        load(new VerifyVCodeLoader(null), "86", mobile, code, 0, "common");
        // the profile screen asks for an avatar before it registers
        String avatar = StubServer.baseUrl() + "/file/" + mobile + ".jpg";
        LoginForm form = (LoginForm) load(new CompleteUserInfoLoader(null), null, avatar, nick, 1, "86", mobile, code,
                1, null, null, null, null, null, null, null, null, "", "common");
        SerializeObject.WriteSettings(form, savedLogin());
        client = bindTokenService();
        return form;
    }

    /** Saves the login where the app keeps it; the screens bind a token service that holds it. */
    public TokenClient saveLogin(LoginForm form) {
        SerializeObject.WriteSettings(form, savedLogin());
        return bindTokenService();
    }

    /** Signs the phone user in again (new code, check) and gives what the server holds for them. */
    public LoginForm signIn(String mobile) {
        // the server gives a number one code a second (20108 otherwise)
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        String code = (String) load(new ObtainVCodeLoader(null), "86", mobile, 0, "common");
        return (LoginForm) load(new VerifyVCodeLoader(null), "86", mobile, code, 0, "common");
    }

    /** A work of the signed-up user published through the app's UploadService. */
    public void publish(String description) throws Exception {
        publish(description, description.getBytes("UTF-8"));
    }

    /** A work with the given video published through the app's UploadService; the work it reports done. */
    public IndexForm publish(String description, byte[] videoBytes) throws Exception {
        File video = new File(app.getCacheDir(), "earlier.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(videoBytes);
        out.close();
        File thumb = new File(app.getCacheDir(), "earlier.jpg");
        out = new FileOutputStream(thumb);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ContentSubmit cs = new ContentSubmit();
        cs.setVideo(video);
        cs.setThumbnails(thumb);
        cs.setMd5(MD5Util.getFileMD5String(video));
        cs.setDescription(description);
        cs.setCreatetime(String.valueOf(System.currentTimeMillis()));
        cs.setUpload(UploadService.NOUPLOAD);
        final IndexForm[] done = new IndexForm[1];
        UploadService service = UploadService.getInstance();
        service.init(app, client.getTokenManager().getUserForm().getUid());
        service.setUploaderListener(new UploadService.UploadServiceListener() {
            @Override
            public void onUploadStart(IndexForm indexForm) {
            }

            @Override
            public void onUploadCompleted(IndexForm indexForm) {
                done[0] = indexForm;
            }

            @Override
            public void onUploadFailed(IndexForm indexForm) {
                fail("upload failed");
            }

            @Override
            public void getShareText(String shareText) {
            }
        });
        service.start(cs, false);
        until("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0] != null;
            }
        });
        // the app reports the upload done with its last part and only then tells the server it is complete
        final long cid = ((SubstanceForm) done[0].getData()).getCid();
        until("the work on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer(new VideoDetailLoader(client), cid)[1] == null;
            }
        });
        return done[0];
    }

    /** Lets the screens bind a token service that holds the saved login; gives a client bound to it. */
    public TokenClient bindTokenService() {
        TokenService service = Robolectric.buildService(TokenService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TokenService.class),
                service.onBind(new Intent()));
        TokenClient client = new TokenClient();
        client.onServiceConnected(null, service.onBind(new Intent()));
        return client;
    }

    /** The control is shown whole inside its window and every parent, with a size (laid out as the next frame lays it out). */
    public static void assertOnScreen(String what, View view) {
        shadowOf(getMainLooper()).idle();
        Rect seen = new Rect();
        assertTrue(what + " shows", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(seen) && seen.width() == view.getWidth() && seen.height() == view.getHeight());
    }
}
