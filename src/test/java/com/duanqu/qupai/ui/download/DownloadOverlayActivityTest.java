package com.duanqu.qupai.ui.download;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SysResourceForm;
import com.duanqu.qupai.ui.login.AccountServer;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.widget.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sticker grid screen (no in-tree caller: a plain intent for the class) against the stand-in
 * server's resource store.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadOverlayActivityTest {

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 3000);
    }

    @Test
    public void overlayScreenListsTheStoreStickersAndTheirState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountServer server = new AccountServer();
        server.bindTokenService();
        DownloadOverlayActivity screen = Robolectric.buildActivity(DownloadOverlayActivity.class,
                new Intent(server.app, DownloadOverlayActivity.class)).setup().get();
        final GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.download_music_grid))
                .getRefreshableView();
        // the store's five stickers (two categories), from /res/list type 4
        AccountServer.until("the stickers", () -> grid.getAdapter().getCount() == 5);
        SysResourceForm hat = (SysResourceForm) grid.getAdapter().getItem(0);
        assertEquals("Hat", hat.getResourceName());

        // a sticker already unpacked where the screen looks shows as downloaded, the others can be
        new File(FileUtil.getDEFAULT_MUSIC_PATH(server.app), "Shop_Overlay_" + hat.getId()).mkdirs();
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        layout(grid);
        Button first = (Button) grid.getChildAt(0).findViewById(R.id.download_overlay_btn);
        assertFalse(first.isEnabled());
        assertEquals(server.app.getString(R.string.music_is_downloaded), first.getText().toString());
        Button second = (Button) grid.getChildAt(1).findViewById(R.id.download_overlay_btn);
        assertTrue(second.isEnabled());
        assertEquals(server.app.getString(R.string.music_download), second.getText().toString());
    }
}
