package com.duanqu.qupai.ui.friend;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;

import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.CompleteUserInfoLoader;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.dao.http.loader.VerifyVCodeLoader;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenService;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for the social screen tests: a fresh server state, users signed up through
 * the app's own login loaders, and the token service that the screens bind, holding the signed-in
 * user.
 */
public final class SocialServer {

    /** What a loader's listener was told. */
    public static final class Result implements LoadListenner {
        public boolean done;
        public boolean error;
        public int code;
        public Object data;

        @Override
        public void onLoadEnd(Object result, int code, DataLoader.LoadType type) {
            done = true;
            this.code = code;
            data = result;
        }

        @Override
        public void onLoadError(int code, Object result, DataLoader.LoadType type) {
            done = true;
            error = true;
            this.code = code;
            data = result;
        }
    }

    private final Application app;

    public SocialServer(Application app) throws Exception {
        this.app = app;
        StubServer.start();
        StubServer.reset();
        try {
            HttpClient.initialize(app);
        } catch (Resources.NotFoundException e) {
            for (String name : new String[]{"BASE_URL", "BASE_UPLOAD_URL", "BASE_LIVE_URL"}) {
                Field f = HttpClient.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, StubServer.baseUrl());
            }
        }
    }

    /** Runs the loader with its init arguments and waits for the answer, which must not be an error. */
    public static Object load(HttpLoader loader, Object... args) {
        Result r = new Result();
        loader.init(r, null, Arrays.asList(args));
        loader.loadData(DataLoader.LoadType.RELOAD);
        waitFor("an answer from the server", () -> r.done);
        if (r.error) {
            fail("server answered " + r.code);
        }
        return r.data;
    }

    /** Runs the main looper until the condition holds (the loaders answer from other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what);
    }

    /** A phone user as the login screens register one: code, check, profile; then signed in. */
    public LoginForm signUp(String mobile, String nick) {
        String code = (String) load(new ObtainVCodeLoader(null), "86", mobile, 0, "common");
        load(new VerifyVCodeLoader(null), "86", mobile, code, 0, "common");
        LoginForm form = (LoginForm) load(new CompleteUserInfoLoader(null), null, null, nick, 1, "86", mobile, code,
                1, null, null, null, null, null, null, null, null, "", "common");
        signIn(form);
        return form;
    }

    /** Saves the login where the app keeps it and binds a fresh token service to it. */
    public TokenClient signIn(LoginForm form) {
        SerializeObject.WriteSettings(form, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(app)));
        TokenService service = Robolectric.buildService(TokenService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TokenService.class),
                service.onBind(new Intent()));
        TokenClient client = new TokenClient();
        client.onServiceConnected(null, service.onBind(new Intent()));
        return client;
    }

    /** Starts the screen the way the app does (its intent), shown and resumed. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        shadowOf(getMainLooper()).idle();
        return c.get();
    }

    /** The intent that the screen started next. */
    public static Intent startedBy(Activity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return intent;
    }
}
