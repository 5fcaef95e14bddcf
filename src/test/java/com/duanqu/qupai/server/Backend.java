package com.duanqu.qupai.server;

import android.content.Context;
import android.content.res.Resources;

import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.CompleteUserInfoLoader;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.dao.http.loader.VerifyVCodeLoader;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for a test and runs the app's loaders against it. */
final class Backend {

    /** What a loader's listener was told. */
    static final class Result {
        boolean done;
        boolean error;
        int code;
        Object data;
    }

    private Backend() {
    }

    /** A fresh server state, and the app's base URLs pointing at it. */
    static void start(Context context) throws Exception {
        StubServer.start();
        StubServer.reset();
        try {
            HttpClient.initialize(context);
        } catch (Resources.NotFoundException e) {
            // The base-URL strings are not in the resources yet: set what initialize would read.
            for (String name : new String[]{"BASE_URL", "BASE_UPLOAD_URL", "BASE_LIVE_URL"}) {
                Field f = HttpClient.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, StubServer.baseUrl());
            }
        }
        assertEquals(StubServer.baseUrl(), HttpClient.getBaseUrl());
    }

    /** Runs the loader with the arguments (as its init takes them) and waits for its listener. */
    static Result load(HttpLoader loader, Object... args) {
        Result r = new Result();
        loader.init(listener(r), null, Arrays.asList(args));
        return run(loader, r);
    }

    /** Sends a loader already set up with {@link #listener(Result)} and waits for the answer. */
    static Result run(HttpLoader loader, Result r) {
        loader.loadData(DataLoader.LoadType.RELOAD);
        await(r);
        return r;
    }

    static LoadListenner listener(final Result r) {
        return new LoadListenner() {
            @Override
            public void onLoadEnd(Object result, int code, DataLoader.LoadType type) {
                r.done = true;
                r.code = code;
                r.data = result;
            }

            @Override
            public void onLoadError(int code, Object result, DataLoader.LoadType type) {
                r.done = true;
                r.error = true;
                r.code = code;
                r.data = result;
            }
        };
    }

    static Object ok(Result r) {
        if (r.error) {
            fail("server answered " + r.code);
        }
        return r.data;
    }

    static void await(Result r) {
        long end = System.currentTimeMillis() + 15000;
        while (!r.done && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!r.done) {
            fail("no answer from the loader");
        }
    }

    /** Registers a phone user the way the login screens do: code, check, then the profile. */
    static LoginForm signUp(Context context, String mobile, String nick) {
        String code = (String) ok(load(new ObtainVCodeLoader(null), "86", mobile, 0, "common"));
        LoginForm check = (LoginForm) ok(load(new VerifyVCodeLoader(null), "86", mobile, code, 0, "common"));
        assertEquals(0, check.getUser().getUid());
        LoginForm form = (LoginForm) ok(load(new CompleteUserInfoLoader(null), null, null, nick, 1, "86", mobile, code,
                1, null, null, null, null, null, null, null, null, "", "common"));
        signIn(context, form);
        return form;
    }

    /** Saves the login where the app keeps it, so the loaders send its token. */
    static void signIn(Context context, LoginForm form) {
        SerializeObject.WriteSettings(form, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(context)));
    }
}
