package com.duanqu.qupai.ui.live;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttResponse;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.CompleteUserInfoLoader;
import com.duanqu.qupai.dao.http.loader.NewLiveLoader;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.dao.http.loader.VerifyVCodeLoader;
import com.duanqu.qupai.live.Broker;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.services.TokenService;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live screens' world for their tests: the backend stand-in, the MQTT broker it names, the
 * token and MQTT services that the screens bind, users signed up through the app's own loaders
 * and lives made the way the create screen makes them.
 */
final class LiveServer {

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

    LiveServer(Application app) throws Exception {
        this.app = app;
        StubServer.start();
        StubServer.reset();
        Broker.start();
        try {
            HttpClient.initialize(app);
        } catch (Resources.NotFoundException e) {
            for (String name : new String[]{"BASE_URL", "BASE_UPLOAD_URL", "BASE_LIVE_URL"}) {
                Field f = HttpClient.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, StubServer.baseUrl());
            }
        }
        // MqttAndroidClient binds Paho's service: hand out a running one, as the system would.
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        Intent bind = new Intent().setClassName(app, MqttService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MqttService.class), mqtt.onBind(bind));
    }

    /** Runs the loader with its init arguments and waits for the answer, which must not be an error. */
    static Object load(HttpLoader loader, Object... args) {
        Result r = new Result();
        loader.init(r, null, Arrays.asList(args));
        return run(loader, r);
    }

    /** Sends a loader already set up with the result as its listener and waits for the answer. */
    static Object run(HttpLoader loader, Result r) {
        loader.loadData(DataLoader.LoadType.RELOAD);
        waitFor("the server's answer", () -> r.done);
        if (r.error) {
            fail("server answered " + r.code);
        }
        return r.data;
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds (the loaders and MQTT
     * answer from other threads).
     */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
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

    /** Goes live now with the pairs the create screen sends. */
    static NewLiveForm goLive(TokenClient client, String title) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("liveDesc", title));
        params.add(new BasicNameValuePair("limit", "0"));
        params.add(new BasicNameValuePair("shareFlag", "0000"));
        params.add(new BasicNameValuePair("location", "here"));
        params.add(new BasicNameValuePair("status", "1"));
        Result r = new Result();
        NewLiveLoader loader = new NewLiveLoader(client);
        loader.initRequest(r, null, params, null);
        return (NewLiveForm) run(loader, r);
    }

    /**
     * Someone else in the live, listening on its topic with a plain MQTT client: what reaches the
     * other side through the broker.
     */
    static final class Listener implements MqttCallback {
        final List<MqttResponse> heard = new ArrayList<>();
        private final MqttClient client;

        Listener(NewLiveForm live) throws MqttException {
            client = new MqttClient("tcp://" + live.getIp() + ":" + live.getPort(), "listener:" + live.getId(),
                    new MemoryPersistence());
            client.setCallback(this);
            client.connect();
            client.subscribe(live.getTopic(), 0);
        }

        /** The first message of the type heard so far, or null. */
        synchronized MqttResponse first(int type) {
            for (MqttResponse r : heard) {
                if (r.getType() == type) {
                    return r;
                }
            }
            return null;
        }

        void close() throws MqttException {
            client.disconnect();
            client.close();
        }

        @Override
        public synchronized void messageArrived(String topic, MqttMessage message) {
            heard.add(JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8), MqttResponse.class));
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }
}
