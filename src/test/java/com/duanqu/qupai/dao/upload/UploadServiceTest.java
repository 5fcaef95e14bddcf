package com.duanqu.qupai.dao.upload;

import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.duanqu.qupai.ui.login.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** UploadService sends a video longer than one part range by range, as each 206 answer names the next. */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    @Test
    public void videoOfSeveralPartsArrivesWhole() throws Exception {
        AccountServer server = new AccountServer();
        server.signUp("13800000001", "alice");
        // 250 KB: three parts of the server's 100 KB
        byte[] video = new byte[250000];
        new Random(7).nextBytes(video);

        SubstanceForm work = (SubstanceForm) server.publish("a longer video", video).getData();

        assertEquals("a longer video", work.getDescription());
        ByteArrayOutputStream held = new ByteArrayOutputStream();
        InputStream in = new URL(work.getVideoUrl()).openStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            held.write(buf, 0, n);
        }
        in.close();
        assertArrayEquals(video, held.toByteArray());
    }
}
