package sdk.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download service fetching files of the stand-in server into the rows' files. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static String firstPackageUrl() throws Exception {
        InputStream in = new URL(StubServer.baseUrl() + "/font/list").openStream();
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return JSONObject.parseObject(json).getJSONArray("data").getJSONObject(0).getString("resourceUrl");
    }

    /** Runs the observer's posts until the row reaches a final status. */
    private static int awaitFinalStatus(ContentResolver cr, Uri row) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            Cursor c = cr.query(row, new String[]{"status"}, null, null, null);
            c.moveToFirst();
            int status = c.getInt(0);
            c.close();
            if (DownloadContract.isStatusCompleted(status)) {
                return status;
            }
            Thread.sleep(25);
        }
        return -1;
    }

    @Test
    public void rowsAreFetchedIntoTheirFiles() throws Exception {
        Robolectric.buildService(DownloadService.class).create();
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();

        File target = new File(dir, "pkg/font.zip");
        ContentValues values = new ContentValues();
        values.put("uri", firstPackageUrl());
        values.put("hint", Uri.fromFile(target).toString());
        Uri row = cr.insert(DownloadContract.CONTENT_URI, values);

        File missing = new File(dir, "missing.bin");
        values = new ContentValues();
        values.put("uri", StubServer.baseUrl() + "/file/no-such-file.zip");
        values.put("hint", missing.getPath());
        Uri missingRow = cr.insert(DownloadContract.CONTENT_URI, values);

        assertEquals(DownloadContract.STATUS_SUCCESS, awaitFinalStatus(cr, row));
        Cursor c = cr.query(row, new String[]{"_data", "current_bytes", "total_bytes"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(target.getPath(), c.getString(0));
        assertEquals(target.length(), c.getLong(1));
        assertEquals(c.getLong(2), c.getLong(1));
        c.close();
        byte[] head = new byte[2];
        FileInputStream in = new FileInputStream(target);
        in.read(head);
        in.close();
        assertEquals("PK", new String(head, "US-ASCII"));

        // an HTTP error ends the download with that status and leaves no file
        assertEquals(404, awaitFinalStatus(cr, missingRow));
        assertFalse(missing.exists());
    }
}
