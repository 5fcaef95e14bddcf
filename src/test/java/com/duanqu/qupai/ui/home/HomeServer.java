package com.duanqu.qupai.ui.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;

import com.duanqu.qupai.bean.ContentSubmit;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.CompleteUserInfoLoader;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.dao.http.loader.VerifyVCodeLoader;
import com.duanqu.qupai.dao.upload.UploadService;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenService;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.MD5Util;
import com.duanqu.qupai.utils.SerializeObject;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in for the home-area screen tests: users signed up through the app's own
 * login loaders, works published through its UploadService, and the token service that the
 * screens bind, holding the signed-in user.
 */
final class HomeServer {

    /** What a loader's listener was told. */
    static final class Result implements LoadListenner {
        boolean done;
        boolean error;
        int code;
        Object data;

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

    HomeServer(Application app) throws Exception {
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
    static Object load(HttpLoader loader, Object... args) {
        Result r = new Result();
        loader.init(r, null, Arrays.asList(args));
        loader.loadData(DataLoader.LoadType.RELOAD);
        await(r);
        if (r.error) {
            fail("server answered " + r.code);
        }
        return r.data;
    }

    /** Runs the main looper until the condition holds (the loaders answer from another thread). */
    static void await(Result r) {
        long end = System.currentTimeMillis() + 15000;
        while (!r.done && System.currentTimeMillis() < end) {
            idle();
        }
        if (!r.done) {
            fail("no answer from the server");
        }
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone user as the login screens register one: code, check, profile; then signed in. */
    LoginForm signUp(String mobile, String nick) {
        String code = (String) load(new ObtainVCodeLoader(null), "86", mobile, 0, "common");
        load(new VerifyVCodeLoader(null), "86", mobile, code, 0, "common");
        LoginForm form = (LoginForm) load(new CompleteUserInfoLoader(null), null, null, nick, 1, "86", mobile, code,
                1, null, null, null, null, null, null, null, null, "", "common");
        signIn(form);
        return form;
    }

    /** Saves the login where the app keeps it and binds a fresh token service to it. */
    TokenClient signIn(LoginForm form) {
        SerializeObject.WriteSettings(form, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(app)));
        TokenService service = Robolectric.buildService(TokenService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TokenService.class),
                service.onBind(new Intent()));
        TokenClient client = new TokenClient();
        client.onServiceConnected(null, service.onBind(new Intent()));
        return client;
    }

    /** Publishes a small video of the signed-in user through the app's UploadService. */
    IndexForm publish(long uid, String description) throws Exception {
        File video = new File(app.getCacheDir(), "work.mp4");
        File thumb = new File(app.getCacheDir(), "work.jpg");
        FileOutputStream out = new FileOutputStream(video);
        out.write(description.getBytes("UTF-8"));
        out.close();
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
        final Result done = new Result();
        UploadService service = UploadService.getInstance();
        service.init(app, uid);
        service.setUploaderListener(new UploadService.UploadServiceListener() {
            @Override
            public void onUploadStart(IndexForm indexForm) {
            }

            @Override
            public void onUploadCompleted(IndexForm indexForm) {
                done.done = true;
                done.data = indexForm;
            }

            @Override
            public void onUploadFailed(IndexForm indexForm) {
                done.done = true;
                done.error = true;
            }

            @Override
            public void getShareText(String shareText) {
            }
        });
        service.start(cs, false);
        await(done);
        assertFalse("upload failed", done.error);
        return (IndexForm) done.data;
    }
}
