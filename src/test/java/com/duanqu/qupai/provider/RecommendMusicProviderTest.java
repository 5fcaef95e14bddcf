package com.duanqu.qupai.provider;

import android.database.Cursor;

import com.duanqu.qupai.app.QupaiApplication;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.bean.ResourceItem;
import com.duanqu.qupai.bean.VideoEditBean;
import com.duanqu.qupai.ui.preference.manager.DIYOverlayManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The resource provider as the app's repository (DataProvider2) reads and writes it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendMusicProviderTest {

    private static ResourceItem item(long id, int type, int status, String localPath) {
        ResourceItem r = new ResourceItem();
        r.setId(id);
        r.setResourceType(type);
        r.setName("item " + id);
        r.setStatus(status);
        r.setLocalPath(localPath);
        r.setResourceUrl("http://127.0.0.1/" + id + ".zip");
        return r;
    }

    @Test
    public void downloadedCategoryIsListedThenDeleted() {
        QupaiApplication app = (QupaiApplication) RuntimeEnvironment.getApplication();
        DataProvider2 repo = app.getAssetStoreComponent().getRepository();
        final List<AssetRepository.Kind> changes = new ArrayList<AssetRepository.Kind>();
        AssetRepositoryClient client = new AssetRepositoryClient(repo);
        client.addListener(AssetRepository.Kind.DIY_CATEGORY, new AssetRepositoryClient.Listener() {
            @Override
            public void onDataChange(AssetRepositoryClient c, AssetRepository.Kind cat) {
                changes.add(cat);
            }
        });
        client.connect();

        DIYOverlayCategory cat = new DIYOverlayCategory();
        cat.id = 12;
        cat.name = "Cats";
        cat.description = "cat stickers";
        repo.addCategory(cat, Arrays.asList(item(121, 8, 0, null), item(122, 8, 0, null)));
        // added, not downloaded: not yet among the editor's groups
        assertTrue(repo.getPasterGroupList().isEmpty());

        cat.isLocal = 1;
        repo.updatePaster(cat);
        shadowOf(getMainLooper()).idle();
        assertTrue(changes.contains(AssetRepository.Kind.DIY_CATEGORY));
        assertEquals(1, repo.getPasterGroupList().size());
        assertEquals(2, repo.getDIYOverlayListByCategory2(12).size());
        List<DIYOverlayManage> downloaded = repo.getDIYOverlayDownloadCategory();
        assertEquals(1, downloaded.size());
        assertEquals("Cats", downloaded.get(0).getCategoryName());
        assertEquals(1, downloaded.get(0).getRecommend());

        assertEquals(1, repo.setCategoryPriority(AssetRepository.Kind.DIY, 12, 3));
        repo.deleteCategory(AssetRepository.Kind.DIY, 12, 1);
        assertTrue(repo.getDIYOverlayDownloadCategory().isEmpty());
        assertTrue(repo.getDIYOverlayListByCategory2(12).isEmpty());
        client.disconnect();
    }

    @Test
    public void musicRowsFollowTheirDownloadState() {
        QupaiApplication app = (QupaiApplication) RuntimeEnvironment.getApplication();
        DataProvider2 repo = app.getAssetStoreComponent().getRepository();
        ProviderUris uris = app.getAssetStoreComponent().getProviderUris();

        // known but not downloaded and not recommended: not listed
        repo.updateResourceItem(item(31, 1, 0, null));
        Cursor c = app.getContentResolver().query(uris.MUSIC, null, null, null, null);
        assertEquals(0, c.getCount());
        c.close();

        // the download lands: listed, local, with its path
        repo.addAsset(new VideoEditBean(1, 31, "Song", "file:///music/31", 1, true));
        List<VideoEditBean> music = repo.find(AssetRepository.Kind.SOUND);
        assertEquals(1, music.size());
        assertTrue(music.get(0).isLocal);
        assertEquals("file:///music/31", music.get(0).getContentURIString());

        // removed by the user: never listed again
        assertEquals(1, app.getContentResolver().delete(uris.MUSIC, null, new String[]{"31"}));
        c = app.getContentResolver().query(uris.MUSIC, null, null, null, null);
        assertFalse(c.moveToFirst());
        c.close();
    }
}
