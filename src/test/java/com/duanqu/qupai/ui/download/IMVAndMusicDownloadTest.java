package com.duanqu.qupai.ui.download;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.IMVTypeForm;
import com.duanqu.qupai.provider.ProviderUris;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.MusicPlayer;
import com.duanqu.qupai.utils.SerializeObject;
import com.duanqu.qupai.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    @Before
    public void signIn() throws Exception {
        AccountServer server = new AccountServer();
        app = server.app;
        // the stores download into the shared storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.signUp("13800004321", "Store fan");
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 3000);
    }

    /** The row of the list whose view NAME_ID shows the text, once the list shows it. */
    private static View row(final ListView list, final int nameId, final String name) throws Exception {
        final View[] found = new View[1];
        until("the row", new Callable<Boolean>() {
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
        until("the store's pages", new Callable<Boolean>() {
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
        until("the MV ready to use", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return use.contentEquals(((Button) row.findViewById(R.id.imv_download)).getText());
            }
        });
        long id = store.getNearDownLoadList().get(0);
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

        until("the music ready to use", new Callable<Boolean>() {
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

    /** Lays the list out one category row high. */
    private static void layoutOneRow(ListView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height);
    }

    /** The item view of the track at this place of the list's first shown category. */
    private static View track(ListView list, int index) {
        return ((ViewGroup) list.getChildAt(0).findViewById(R.id.music_list_listview)).getChildAt(index);
    }

    private static String name(View track) {
        return ((TextView) track.findViewById(R.id.meditor_mv_name_txt)).getText().toString();
    }

    @Test
    public void musicRowReusedDuringItsDownloadShowsTheOtherCategory() throws Exception {
        // a screen one category high (laid out here, in no window): only the first category's row is made
        MusicDownloadActivity store = Robolectric.buildActivity(MusicDownloadActivity.class,
                new Intent(app, MusicDownloadActivity.class)).create().start().postCreate(null).resume().get();
        final ListView list = ((PullToRefreshListView) store.findViewById(R.id.download_list_res)).getRefreshableView();
        until("the first category", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layoutOneRow(list, 1);
                return list.getChildCount() > 0;
            }
        });
        int rowHeight = list.getChildAt(0).getHeight();
        layoutOneRow(list, rowHeight);
        View view = track(list, 0);
        assertEquals("Piano", name(view));
        view.findViewById(R.id.meditor_mv_download_btn).performClick();

        // while it downloads, the list rebinds (as when a page arrives) on the next category: the row and
        // the track's view in it are reused
        ((MusicListAdapter) list.getAdapter()).notifyDataSetChanged();
        list.setSelection(1);
        layoutOneRow(list, rowHeight);
        assertEquals("Drums", name(view));
        until("the download's end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor c = app.getContentResolver().query(new ProviderUris(app).MUSIC, null, null, null, null);
                boolean done = false;
                while (c.moveToNext()) {
                    done |= "Piano".equals(c.getString(c.getColumnIndexOrThrow("name")))
                            && c.getInt(c.getColumnIndexOrThrow("isLocal")) == 1;
                }
                c.close();
                return done;
            }
        });
        assertEquals(View.VISIBLE, view.findViewById(R.id.meditor_mv_download_btn).getVisibility());
        assertTrue(view.findViewById(R.id.meditor_mv_download_btn).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.meditor_mv_used_btn).getVisibility());

        // back on the first category, its track is ready to use
        list.setSelection(0);
        layoutOneRow(list, rowHeight);
        assertEquals("Piano", name(track(list, 0)));
        assertEquals(View.VISIBLE, track(list, 0).findViewById(R.id.meditor_mv_used_btn).getVisibility());
    }

    @Test
    public void backAfterTheStoreDropsATypeOfTheLastVisit() throws Exception {
        // the MV types kept from an earlier visit, when the store had a third one
        List<IMVTypeForm> kept = new ArrayList<IMVTypeForm>();
        for (int i = 0; i < 3; i++) {
            IMVTypeForm type = new IMVTypeForm();
            type.setId(9000 + i);
            type.setName("Kept " + i);
            kept.add(type);
        }
        SerializeObject.WriteSettings(kept, new File(FileUtil.getDEFAULT_SAVE_IMV_PATH(app, -1000)));
        ActivityController<IMVDownloadActivity> screen = Robolectric.buildActivity(IMVDownloadActivity.class,
                new Intent(app, IMVDownloadActivity.class)).create().start();
        final IMVDownloadActivity store = screen.get();
        // the third tab of the kept list, before the store's own list comes
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) store.findViewById(R.id.download_sliding_tabs)).getChildAt(0);
        until("the kept types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getChildCount() == 3;
            }
        });
        tabs.getChildAt(2).performClick();
        final ViewPager pager = (ViewPager) store.findViewById(R.id.broup_downlaod_pager);
        final PagerAdapter keptPages = pager.getAdapter();
        screen.resume().visible();
        until("the store's own types", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != keptPages;
            }
        });
        assertEquals(2, pager.getAdapter().getCount());

        // back stops the shown page's preview and the store stays open
        store.onBackPressed();
        assertFalse(store.isFinishing());
    }

    @Test
    public void musicPreviewStopsWhenTheStoreIsDestroyedWithoutBack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<MusicDownloadActivity> screen = Robolectric.buildActivity(MusicDownloadActivity.class,
                new Intent(app, MusicDownloadActivity.class)).setup();
        ListView list = ((PullToRefreshListView) screen.get().findViewById(R.id.download_list_res)).getRefreshableView();
        row(list, R.id.meditor_mv_name_txt, "Piano").findViewById(R.id.music_item_layout).performClick();
        shadowOf(getMainLooper()).idle();
        MusicPlayer player = ((MusicListAdapter) list.getAdapter()).musicPlayer;
        assertTrue(player.isPlaying());

        // home, then the system ends the screen
        screen.pause().stop().destroy();
        assertFalse(player.isPlaying());
    }
}
