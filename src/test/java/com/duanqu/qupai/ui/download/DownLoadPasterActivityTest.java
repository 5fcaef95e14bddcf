package com.duanqu.qupai.ui.download;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.duanqu.pulltorefresh.PtrFrameLayout;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.editor.DownloadAndUnlockPasterDialog;
import com.duanqu.qupai.provider.ProviderUris;
import com.duanqu.qupai.ui.login.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.duanqu.qupai.ui.login.AccountServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker store as the editor opens it: a signed-in user sees the stand-in server's sticker
 * categories, downloads one, and it ends unpacked and marked downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadPasterActivityTest {

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void categoryIsListedDownloadedAndUnpacked() throws Exception {
        AccountServer server = new AccountServer();
        final Application app = server.app;
        server.signUp("13800005678", "Sticker fan");

        DownLoadPasterActivity store = Robolectric.buildActivity(DownLoadPasterActivity.class,
                new Intent(app, DownLoadPasterActivity.class)).setup().get();
        final ListView list = (ListView) store.findViewById(R.id.lv_download_pasters);
        // the server's two sticker categories, between the banner and the load-more footer
        for (int i = 0; i < 1000 && rows(list) != 2; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("rows (signed in: " + store.getTokenClient().isBindCompleted() + ")", 2, rows(list));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        final View row = list.getChildAt(1);
        row.findViewById(R.id.action).performClick();

        final ProviderUris uris = new ProviderUris(app);
        until("the category downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor c = app.getContentResolver().query(uris.DIY_CATEGORY_DOWNLOAD, null, null, null, null);
                int n = c.getCount();
                c.close();
                return n == 1;
            }
        });
        until("the row offering use", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.findViewById(R.id.use).getVisibility() == View.VISIBLE;
            }
        });
        Cursor c = app.getContentResolver().query(uris.DIY_CATEGORY_DOWNLOAD, null, null, null, null);
        assertTrue(c.moveToFirst());
        String category = c.getString(c.getColumnIndexOrThrow("ID"));
        c.close();
        // every sticker of the category is on disk, unpacked
        c = app.getContentResolver().query(uris.DIY_CATEGORY_ALL, null, null, new String[]{category}, null);
        assertTrue(c.getCount() > 0);
        while (c.moveToNext()) {
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("isLocal")));
            String path = c.getString(c.getColumnIndexOrThrow("localPath")).replace("file://", "");
            assertTrue(path, new File(path, "config.json").isFile());
        }
        c.close();
    }

    @Test
    public void lockedCategoryStaysLockedWithoutAShareResult() throws Exception {
        AccountServer server = new AccountServer();
        final Application app = server.app;
        server.signUp("13800005678", "Sticker fan");

        ActivityController<DownLoadPasterActivity> controller = Robolectric.buildActivity(DownLoadPasterActivity.class,
                new Intent(app, DownLoadPasterActivity.class)).setup();
        DownLoadPasterActivity store = controller.get();
        final ListView list = (ListView) store.findViewById(R.id.lv_download_pasters);
        until("the two categories", () -> rows(list) == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // the second category is locked: its download asks to unlock it by sharing
        list.getChildAt(2).findViewById(R.id.action).performClick();
        shadowOf(getMainLooper()).idle();
        DownloadAndUnlockPasterDialog dialog =
                (DownloadAndUnlockPasterDialog) store.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.ensure).performClick();

        // back from the share, which no share result followed
        controller.pause().resume();
        final DIYOverlayCategory words = (DIYOverlayCategory) list.getItemAtPosition(2);
        until("the category state reread", () -> words.isLocked || words.status != 3);
        assertTrue(words.isLocked);
        assertEquals(3, words.status);
        Cursor c = app.getContentResolver().query(new ProviderUris(app).DIY_CATEGORY_DOWNLOAD, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void aPullBeforeTheSignInIsBoundRefreshesOnceItIs() throws Exception {
        AccountServer server = new AccountServer();
        server.signUp("13800005678", "Sticker fan");

        ActivityController<DownLoadPasterActivity> controller = Robolectric.buildActivity(DownLoadPasterActivity.class,
                new Intent(server.app, DownLoadPasterActivity.class)).create().start().postCreate(null).resume();
        DownLoadPasterActivity store = controller.get();
        // the store shows before its token service has answered, and is pulled down at once
        final PtrFrameLayout pull = (PtrFrameLayout) store.findViewById(R.id.load_more_list_view_ptr_frame);
        long down = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 400},
                {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], 100, step[1], 0));
        }
        controller.visible();
        final ListView list = (ListView) store.findViewById(R.id.lv_download_pasters);
        until("the two categories", () -> rows(list) == 2);
        // the refresh shows for at least a second
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(pull.isRefreshing());
    }
}
