package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.services.TokenClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up and sign-in by phone as the login screens run it: the loaders of dao/http/loader talk to
 * the stand-in backend through HttpClient, and the parsed replies reach their listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInLoadersTest {

    private static final String MOBILE = "13800001234";

    /** What one load told its listener. */
    private static class Result implements LoadListenner {
        Object data;
        int code;
        Integer error;

        @Override
        public void onLoadEnd(Object result, int pageId, DataLoader.LoadType loadType) {
            data = result;
            code = pageId;
        }

        @Override
        public void onLoadError(int errorCode, Object result, DataLoader.LoadType loadType) {
            error = errorCode;
        }

        boolean told() {
            return data != null || error != null;
        }
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        StubServer.reset();
        HttpClient.initialize(RuntimeEnvironment.getApplication());
    }

    private static Result load(HttpLoader loader, Object... params) throws InterruptedException {
        Result result = new Result();
        loader.init(result, null, Arrays.asList(params));
        loader.loadData(DataLoader.LoadType.RELOAD);
        long end = System.currentTimeMillis() + 10000;
        while (!result.told() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the listener was told", result.told());
        return result;
    }

    private static String sendCode(TokenClient client) throws InterruptedException {
        Result sent = load(new ObtainVCodeLoader(client), "86", MOBILE, 0, "1");
        assertEquals(null, sent.error);
        return (String) sent.data;
    }

    private static List<Object> signUpParams(File avatar, String code) {
        return Arrays.<Object>asList(avatar, null, "Ada", 1, "86", MOBILE, code, 1, null,
                -1, null, null, null, null, null, null, "", "1");
    }

    @Test
    public void signUpThenSignInGivesTheUserWithAFreshToken() throws Exception {
        TokenClient client = new TokenClient();
        File avatar = File.createTempFile("avatar", ".jpg");
        FileOutputStream out = new FileOutputStream(avatar);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();

        Result signUp = load(new CompleteUserInfoLoader(client), signUpParams(avatar, sendCode(client)).toArray());
        assertEquals(200, signUp.code);
        LoginForm created = (LoginForm) signUp.data;
        assertEquals(1, created.getIsNew());
        assertTrue(created.getUser().getUid() > 0);
        assertEquals("Ada", created.getUser().getNickName());
        assertNotNull(created.getUser().getToken());
        assertNotNull(created.getBindForms());

        // a later sign-in with a new code gives the same user and a new token
        Thread.sleep(1100); // the stand-in refuses two codes within a second
        Result signIn = load(new FullLoginLoader(client), 1, "1", "86", MOBILE, sendCode(client),
                -1, null, null, null, null, null, null, 0);
        LoginForm again = (LoginForm) signIn.data;
        assertEquals(0, again.getIsNew());
        assertEquals(created.getUser().getUid(), again.getUser().getUid());
        assertNotEquals(created.getUser().getToken(), again.getUser().getToken());
    }

    @Test
    public void wrongCodesAndNumbersReachTheListenerAsTheirErrorCodes() throws Exception {
        TokenClient client = new TokenClient();
        sendCode(client);

        Result wrongCode = load(new FullLoginLoader(client), 1, "1", "86", MOBILE, "000000",
                -1, null, null, null, null, null, null, 0);
        assertEquals(Integer.valueOf(20105), wrongCode.error);

        Result badNumber = load(new ObtainVCodeLoader(client), "86", "12", 0, "1");
        assertEquals(Integer.valueOf(20106), badNumber.error);
    }
}
