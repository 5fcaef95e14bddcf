package com.duanqu.qupai.ui.download;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.loader.CompleteUserInfoLoader;
import com.duanqu.qupai.dao.http.loader.ObtainVCodeLoader;
import com.duanqu.qupai.dao.http.loader.VerifyVCodeLoader;
import com.duanqu.qupai.provider.ProviderUris;
import com.duanqu.qupai.services.TokenService;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.widget.PullToRefreshListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MV and music stores as the editor opens them (a plain intent for the class): a signed-in
 * user downloads an item from the stand-in server, and it ends unpacked and recorded as
 * downloaded; an MV made for a newer app asks for an update instead.
 */
@RunWith(RobolectricTestRunner.class)
public class IMVAndMusicDownloadTest {

    private Application app;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the stores download into the shared storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer.reset();
        HttpClient.initialize(app);
        // the server may listen on another port than the one the base-URL strings name (-Dstub.server.port)
        for (String name : new String[]{"BASE_URL", "BASE_UPLOAD_URL", "BASE_LIVE_URL"}) {
            Field f = HttpClient.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, StubServer.baseUrl());
        }
        String mobile = "13800004321";
        String code = (String) load(new ObtainVCodeLoader(null), "86", mobile, 0, "common");
        load(new VerifyVCodeLoader(null), "86", mobile, code, 0, "common");
        LoginForm form = (LoginForm) load(new CompleteUserInfoLoader(null), null, null, "Store fan", 1, "86",
                mobile, code, 1, null, null, null, null, null, null, null, null, "", "common");
        SerializeObject.WriteSettings(form, new File(FileUtil.getDEFAULT_SAVE_USERINFO_PATH(app)));
        TokenService service = Robolectric.buildService(TokenService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TokenService.class),
                service.onBind(new Intent()));
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static Object load(HttpLoader loader, Object... args) throws Exception {
        final Object[] answer = new Object[1];
        loader.init(new LoadListenner() {
            @Override
            public void onLoadEnd(Object data, int code, DataLoader.LoadType type) {
                answer[0] = data;
            }

            @Override
            public void onLoadError(int code, Object data, DataLoader.LoadType type) {
                answer[0] = "error " + code;
            }
        }, null, Arrays.asList(args));
        loader.loadData(DataLoader.LoadType.RELOAD);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0];
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 3000);
    }

    /** The row of the list whose view NAME_ID shows the text, once the list shows it. */
    private static View row(final ListView list, final int nameId, final String name) throws Exception {
        final View[] found = new View[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list);
                for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                    found[0] = find(list.getChildAt(i), nameId, name);
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static View find(View v, int nameId, String name) {
        TextView t = (TextView) v.findViewById(nameId);
        if (t != null && name.contentEquals(t.getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), nameId, name);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The MV list of the store's page for the MV type at this position. */
    private static ListView mvPage(final IMVDownloadActivity store, final int page) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Fragment> pages = store.getSupportFragmentManager().getFragments();
                return pages != null && pages.size() > page;
            }
        });
        Fragment f = store.getSupportFragmentManager().getFragments().get(page);
        return ((PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_gridview)).getRefreshableView();
    }

    /** The downloaded row of the resource, or null. */
    private String downloadedPath(android.net.Uri uri, long id) {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        String path = null;
        while (c.moveToNext()) {
            if (c.getLong(c.getColumnIndexOrThrow("ID")) == id && c.getInt(c.getColumnIndexOrThrow("isLocal")) == 1) {
                path = c.getString(c.getColumnIndexOrThrow("localPath")).replace("file://", "");
            }
        }
        c.close();
        return path;
    }

    @Test
    public void mvIsDownloadedAndUnpacked() throws Exception {
        IMVDownloadActivity store = Robolectric.buildActivity(IMVDownloadActivity.class,
                new Intent(app, IMVDownloadActivity.class)).setup().get();
        ListView list = mvPage(store, 0);
        final View row = row(list, R.id.imv_name, "Sunny");
        row.findViewById(R.id.imv_download).performClick();

        final String use = app.getString(R.string.use);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return use.contentEquals(((Button) row.findViewById(R.id.imv_download)).getText());
            }
        });
        long id = (Long) store.getNearDownLoadList().get(0);
        String path = downloadedPath(new ProviderUris(app).MV, id);
        assertNotNull(path);
        assertTrue(path, new File(path, "config.json").isFile());
    }

    @Test
    public void mvForANewerAppAsksForAnUpdate() throws Exception {
        IMVDownloadActivity store = Robolectric.buildActivity(IMVDownloadActivity.class,
                new Intent(app, IMVDownloadActivity.class)).setup().get();
        ListView list = mvPage(store, 1);
        View row = row(list, R.id.imv_name, "Spring");
        row.findViewById(R.id.imv_download).performClick();
        shadowOf(getMainLooper()).idle();

        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(MvVersionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(store.getNearDownLoadList().isEmpty());
        MvVersionActivity notice = Robolectric.buildActivity(MvVersionActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNotNull(notice.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void musicIsDownloadedAndUnpacked() throws Exception {
        MusicDownloadActivity store = Robolectric.buildActivity(MusicDownloadActivity.class,
                new Intent(app, MusicDownloadActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) store.findViewById(R.id.download_list_res)).getRefreshableView();
        final View item = row(list, R.id.meditor_mv_name_txt, "Piano");
        item.findViewById(R.id.meditor_mv_download_btn).performClick();

        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return item.findViewById(R.id.meditor_mv_used_btn).getVisibility() == View.VISIBLE;
            }
        });
        ProviderUris uris = new ProviderUris(app);
        Cursor c = app.getContentResolver().query(uris.MUSIC, null, null, null, null);
        String path = null;
        while (c.moveToNext()) {
            if ("Piano".equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                assertNull(path);
                assertEquals(1, c.getInt(c.getColumnIndexOrThrow("isLocal")));
                path = c.getString(c.getColumnIndexOrThrow("localPath")).replace("file://", "");
            }
        }
        c.close();
        assertNotNull(path);
        assertTrue(path, new File(path, "sound.mp3").isFile());
    }
}
