package com.duanqu.qupai.ui.live;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.android.camera.CameraSurfaceController;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.bean.NewLiveForm;
import com.duanqu.qupai.dao.bean.mqtt.MqttResponse;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.NewLiveLoader;
import com.duanqu.qupai.live.Broker;
import com.duanqu.qupai.media.LiveRecorder;
import com.duanqu.qupai.services.TokenClient;
import com.duanqu.qupai.ui.login.AccountServer;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

/**
 * The live screens' world for their tests: the backend stand-in and its users (the account-area
 * helper), the MQTT broker it names, the MQTT service that the screens bind, lives made the way
 * the create screens make them and the camera of a broadcast.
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

    final AccountServer account = new AccountServer();

    LiveServer() {
        Broker.start();
        // MqttAndroidClient binds Paho's service: hand out a running one, as the system would.
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        Intent bind = new Intent().setClassName(account.app, MqttService.class.getName());
        shadowOf(account.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(account.app, MqttService.class), mqtt.onBind(bind));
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

    /** Saves the login where the app keeps it and binds a fresh token service to it. */
    TokenClient signIn(LoginForm form) {
        SerializeObject.WriteSettings(form, account.savedLogin());
        return account.bindTokenService();
    }

    /** A live made with the pairs the create screens send: on air now (status 1) or announced (0). */
    static NewLiveForm newLive(TokenClient client, String title, int status) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("liveDesc", title));
        params.add(new BasicNameValuePair("limit", "0"));
        params.add(new BasicNameValuePair("shareFlag", "0000"));
        params.add(new BasicNameValuePair("location", "here"));
        params.add(new BasicNameValuePair("status", String.valueOf(status)));
        Result r = new Result();
        NewLiveLoader loader = new NewLiveLoader(client);
        try {
            loader.initRequest(r, null, params, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return (NewLiveForm) run(loader, r);
    }

    /**
     * The phone's microphone and AAC encoder for a broadcast: a read takes as long as the sound it
     * gives (16-bit mono at 44.1 kHz), and the encoder takes a whole read at once (Robolectric's
     * default codec has buffers of 512 bytes, too few for one read). Set before a broadcast screen
     * opens.
     */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    return 0;
                }
                buffer.position(buffer.position() + Math.min(buffer.remaining(), size));
                return size;
            }
        });
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(32768, 32768, (in, out) -> out.put(in)));
    }

    /**
     * The device's camera and GPU for a broadcast's video recorder: while the encoder's surface
     * shows, a frame every 33 ms is drawn into it and its controller told. Robolectric's
     * MediaCodec has no input surface, so each frame goes into the encoder as an input buffer
     * (the encoder's configuration first, as a device's encoder puts it out).
     */
    static final class Camera extends Thread {
        private static final byte[] CONFIG = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1F, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        private static final byte[] FRAME = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x21, (byte) 0xA0};
        private final Object recorder;
        private final MediaCodec encoder;
        private final CameraSurfaceController surface;
        private volatile boolean running = true;

        Camera(LiveRecordActivity record) {
            recorder = ((LiveRecorder) getField(getField(getField(record, "mLiveRecordHelper"), "mLiveSession"),
                    "mLiveRecorder")).getVideoRecorder();
            encoder = getField(recorder, "mEncoder");
            surface = getField(recorder, "mSurfaceController");
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            boolean configured = false;
            while (running) {
                synchronized (recorder) {
                    if (surface.isVisible() && (configured || draw(CONFIG, MediaCodec.BUFFER_FLAG_CODEC_CONFIG))
                            && draw(FRAME, MediaCodec.BUFFER_FLAG_KEY_FRAME)) {
                        configured = true;
                        callInstanceMethod(surface, "onRendered");
                    }
                }
                try {
                    Thread.sleep(33);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        private boolean draw(byte[] data, int flags) {
            int i = encoder.dequeueInputBuffer(0);
            if (i < 0) {
                return false;
            }
            ByteBuffer in = encoder.getInputBuffers()[i];
            in.clear();
            in.put(data);
            encoder.queueInputBuffer(i, 0, data.length, System.nanoTime() / 1000, flags);
            return true;
        }

        void close() {
            running = false;
        }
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
