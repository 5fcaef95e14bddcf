package com.duanqu.qupai.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.duanqu.qupai.dao.http.client.HttpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The resource provider as the recommended-resource sync fills it from the stand-in server, and
 * as the editor and the resource manager query and change it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendMusicProviderTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static int count(ContentResolver cr, Uri uri, String... args) {
        Cursor c = cr.query(uri, null, null, args.length == 0 ? null : args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static int firstInt(ContentResolver cr, Uri uri, String column, String... args) {
        Cursor c = cr.query(uri, null, null, args.length == 0 ? null : args, null);
        assertTrue(c.moveToFirst());
        int v = c.getInt(c.getColumnIndexOrThrow(column));
        c.close();
        return v;
    }

    @Test
    public void syncedCategoryIsListedDownloadedAndRemoved() throws Exception {
        HttpClient.initialize(RuntimeEnvironment.getApplication());
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ProviderUris uris = new ProviderUris(RuntimeEnvironment.getApplication());
        final List<Uri> changes = Collections.synchronizedList(new ArrayList<Uri>());
        cr.registerContentObserver(uris.AUTHORITY_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });

        new SyncRecommendResources(RuntimeEnvironment.getApplication()).startUpdateTaskIfNecessary();
        for (int i = 0; i < 200 && !changes.contains(uris.DIY); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(changes.contains(uris.DIY));

        // the recommended category with its stickers, none downloaded yet
        assertEquals(1, count(cr, uris.DIY_CATEGORY));
        int category = firstInt(cr, uris.DIY_CATEGORY, "ID");
        assertEquals(0, firstInt(cr, uris.DIY_CATEGORY, "recommend"));
        int stickers = count(cr, uris.DIY_CONTENT, String.valueOf(category));
        assertTrue(stickers > 0);
        assertEquals(0, count(cr, uris.DIY_CATEGORY_DOWNLOAD));

        // the category downloads
        ContentValues values = new ContentValues();
        values.put("isLocal", 1);
        values.put("recommend", 1);
        assertEquals(1, cr.update(uris.DIY_CATEGORY, values, "notify", new String[]{String.valueOf(category)}));
        assertEquals(1, count(cr, uris.DIY_CATEGORY_DOWNLOAD));
        int sticker = firstInt(cr, uris.DIY_CONTENT, "ID", String.valueOf(category));
        values = new ContentValues();
        values.put("isLocal", 1);
        values.put("localPath", "/stickers/" + sticker);
        assertEquals(1, cr.update(uris.AUTHORITY_URI, values, "notify", new String[]{"8", String.valueOf(sticker)}));
        assertEquals(1, firstInt(cr, Uri.withAppendedPath(uris.DIY, String.valueOf(sticker)), "isLocal"));
        // a sticker of a category downloaded as a whole is not listed on its own
        assertEquals(0, count(cr, uris.DIY_DOWNLOAD));

        // removing the category takes its stickers with it
        assertEquals(1, cr.delete(uris.DIY_CATEGORY, null, new String[]{String.valueOf(category)}));
        assertEquals(0, count(cr, uris.DIY_CATEGORY_ALL, String.valueOf(category)));
        assertEquals(0, count(cr, uris.DIY_CATEGORY));
    }

    @Test
    public void musicRowsFollowTheirDownloadState() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ProviderUris uris = new ProviderUris(RuntimeEnvironment.getApplication());

        ContentValues values = new ContentValues();
        values.put("ID", 31);
        values.put("name", "Song");
        values.put("resourceType", 1);
        values.put("recommend", 0);
        values.put("isLocal", 0);
        cr.insert(uris.MUSIC, values);
        // an MV's own track, downloaded with it
        values.put("resourceType", 9);
        values.put("recommend", 1);
        values.put("isLocal", 1);
        cr.insert(uris.MUSIC, values);
        assertEquals(2, count(cr, uris.MUSIC));

        // the user removes a recommended track: it stays known but is never listed again
        values = new ContentValues();
        values.put("isLocal", 0);
        values.put("recommend", 4);
        assertEquals(1, cr.update(uris.MUSIC, values, "notify", new String[]{"1", "31"}));
        assertEquals(1, count(cr, uris.MUSIC));
        // removing the MV removes its track, not the music of the same id
        assertEquals(1, cr.delete(uris.MUSIC, "imv_music", new String[]{"31"}));
        assertEquals(0, count(cr, uris.MUSIC));
        assertEquals(1, cr.delete(uris.MUSIC, null, new String[]{"31"}));
    }
}
