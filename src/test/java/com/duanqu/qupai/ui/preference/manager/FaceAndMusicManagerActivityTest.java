package com.duanqu.qupai.ui.preference.manager;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;

import com.duanqu.qupai.R;
import com.duanqu.qupai.provider.ProviderUris;
import com.duanqu.qupai.services.TokenService;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manager of downloaded stickers as the stores open it (tab 0): downloaded categories and
 * single stickers listed, categories reordered by dragging, a sticker deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceAndMusicManagerActivityTest {

    private ContentResolver cr;
    private ProviderUris uris;

    private void category(int id, String name, int priority) {
        ContentValues v = new ContentValues();
        v.put("ID", id);
        v.put("name", name);
        v.put("description", name + " stickers");
        v.put("isLocal", 1);
        v.put("recommend", 1);
        v.put("priority", priority);
        v.put("downloadTime", 1000L);
        cr.insert(uris.DIY_CATEGORY, v);
    }

    private int[] downloadedCategoryOrder() {
        Cursor c = cr.query(uris.DIY_CATEGORY_DOWNLOAD, null, null, null, null);
        int[] ids = new int[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            ids[i] = c.getInt(c.getColumnIndexOrThrow("ID"));
        }
        c.close();
        return ids;
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void stickersAreListedReorderedAndDeleted() throws Exception {
        cr = RuntimeEnvironment.getApplication().getContentResolver();
        uris = new ProviderUris(RuntimeEnvironment.getApplication());
        category(21, "Faces", 1);
        category(22, "Words", 2);
        final File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "paster/301");
        assertTrue(folder.mkdirs());
        ContentValues v = new ContentValues();
        v.put("ID", 301);
        v.put("name", "Wow");
        v.put("resourceType", 8);
        v.put("category_id", 99);
        v.put("category_name", "Sounds");
        v.put("isLocal", 1);
        v.put("recommend", 1);
        v.put("localPath", "file://" + folder.getPath());
        cr.insert(uris.DIY, v);

        // the token service the screen binds, with no one signed in
        TokenService service = Robolectric.buildService(TokenService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), TokenService.class), service.onBind(new Intent()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceAndMusicManagerActivity.class);
        intent.putExtra("showCurrentFragment", 0);
        ActivityController<FaceAndMusicManagerActivity> controller =
                Robolectric.buildActivity(FaceAndMusicManagerActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        PasterManagerFragment stickers = null;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof PasterManagerFragment) {
                stickers = (PasterManagerFragment) f;
            }
        }
        assertNotNull(stickers);
        final DragSortListView list = (DragSortListView) stickers.getView().findViewById(R.id.fm_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(21, ((DIYOverlayManage) list.getAdapter().getItem(0)).getCategoryId());
        assertEquals(1, ((DIYOverlayManage) list.getAdapter().getItem(2)).getType());

        // Order: the first category is dragged below the second
        stickers.startPasterCategorySort();
        layOut(list);
        assertTrue(list.startDrag(0, 10));
        list.dragTo(list.getChildAt(1).getBottom() - 1);
        list.stopDrag(true);
        stickers.endPasterCategorySort();
        assertEquals(22, ((DIYOverlayManage) list.getAdapter().getItem(0)).getCategoryId());
        controller.pause().stop();
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return downloadedCategoryOrder()[0] == 22;
            }
        });
        controller.start().resume();
        shadowOf(getMainLooper()).idle();

        // Delete: the single sticker goes from the list, the database and the disk
        layOut(list);
        View row = list.getChildAt(2);
        row.findViewById(R.id.paster_diy_item_delete).performClick();
        assertEquals(2, list.getAdapter().getCount());
        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                Cursor c = cr.query(uris.DIY_DOWNLOAD, null, null, null, null);
                int n = c.getCount();
                c.close();
                return n == 0;
            }
        });
        assertFalse(folder.exists());
    }
}
