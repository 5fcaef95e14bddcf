package com.duanqu.qupai.editor;

import android.content.Context;
import android.graphics.Matrix;

import com.duanqu.qupai.asset.AssetBundle;
import com.duanqu.qupai.asset.AssetGroup;
import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.asset.DownloadManager;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.asset.RepositoryEditor;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.stage.android.SceneFactoryClientImpl;
import com.google.common.net.MediaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A captured project is edited the way the editor's project client does it (filter, music, a
 * caption), saved as project.json and read back as the drafts list and the editor read it. The
 * capture is a photo: saving a video project makes its thumbnail through the platform thumbnail
 * call, which this platform version refuses for the kind the media code passes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProjectTest {

    /** An asset with its files in a folder. */
    static final class Asset implements AssetInfo, AssetBundle {
        final int type;
        final int id;
        final File dir;

        Asset(int type, int id, File dir) {
            this.type = type;
            this.id = id;
            this.dir = dir;
        }

        @Override public long getID() { return id; }
        @Override public int getType() { return type; }
        @Override public int getGroupID() { return 0; }
        @Override public AssetID getAssetID() { return new AssetID(type, id); }
        @Override public String getContentURIString() { return "file://" + dir.getAbsolutePath(); }
        @Override public AssetBundle getContent() { return this; }
        @Override public boolean isLocked() { return false; }
        @Override public String getMediaURIString(String path) { return getContentURIString() + "/" + path; }
        @Override public String getMediaURIString() { return getMediaURIString("audio.mp3"); }
        @Override public String getSceneURL() { return getContentURIString(); }
    }

    /** A repository over a fixed list of assets. */
    static final class Repo extends AssetRepository {
        final List<Asset> assets;

        Repo(Asset... list) {
            assets = Arrays.asList(list);
        }

        @Override public void attachClient(AssetRepositoryClient client) { }
        @Override public void detachClient(AssetRepositoryClient client) { }
        @Override public List<? extends AssetInfo> find(Kind kind) { return assets; }
        @Override public AssetInfo find(Kind kind, long id) { return null; }
        @Override public List<? extends AssetInfo> findGroup(Kind kind, int group_id) { return assets; }
        @Override public List<? extends AssetGroup> getGroupList(Kind kind) { return new ArrayList<AssetGroup>(); }
        @Override public void clearNew(Kind kind) { }
        @Override public AssetInfo resolveAsset(AssetID id) {
            for (Asset a : assets) if (a.type == id.type && a.id == id.id) return a;
            return null;
        }
        @Override public AssetBundle resolveAssetBundle(AssetID id) { return (AssetBundle) resolveAsset(id); }
        @Override public String getParameter(String key, String def_value) { return def_value; }
        @Override public String getImage(String key, String def_value) { return def_value; }
        @Override public DownloadManager getDownloadManager() { return null; }
        @Override public FontResolver getFontResolver() { return null; }
        @Override public RepositoryEditor getEditor() { return null; }
        @Override public void shareToWX(Context context, String title, String thumbnail_url, String share_url,
                                        String desc, int type, long id) { }
    }

    private Context context;
    private JSONSupport json;
    private ProjectConnection connection;
    private Asset filter;
    private Asset music;
    private Repo repo;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        json = new JSONSupportImpl();
        File assets = new File(context.getFilesDir(), "assets");
        filter = new Asset(6, 3, new File(assets, "filter-3"));
        music = new Asset(1, 12, new File(assets, "music-12"));
        repo = new Repo(filter, music);

        connection = new ProjectConnection(new ProjectManagerClient(context, json));
        connection.createNewProject(1, 480, 480);
        Project p = connection.getProject();
        assertNotNull(p);
        p.setCanvasSize(480, 480);
        assertTrue(p.getProjectDir().mkdirs());

        // the photo recorder adds the picture it has taken, mirrored from the front camera
        File photo = new File(p.getProjectDir(), "clip-1.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[16]);
        out.close();
        Clip clip = new Clip();
        clip.mediaType = MediaType.ANY_IMAGE_TYPE;
        clip.src = photo.getAbsolutePath();
        Matrix m = new Matrix();
        m.setScale(-1, 1, 240, 0);
        clip.setDisplayMatrix(m);
        connection.addClip(clip);
        connection.saveProject(UIMode.RECORDER);
    }

    private ProjectClient newClient() {
        return new ProjectClient(connection, repo,
                new SceneFactoryClientImpl(context, repo, json),
                new SoundProjectFactoryClient(repo), json);
    }

    @Test
    public void filterMusicAndCaptionAreSavedAndReadBack() throws Exception {
        ProjectClient client = newClient();
        client.onStart();

        client.setColorEffect(filter);
        client.setAudioMix(new AssetID(music.type, music.id));
        client.commit();
        DIYOverlayDescriptor caption = new DIYOverlayDescriptor(
                "file:///caption", new Matrix(), "Hello", 0xFFFF0000, 500, 2500, 0, 0, true, false);
        ArrayList<DIYOverlayDescriptor> overlays = new ArrayList<DIYOverlayDescriptor>();
        overlays.add(caption);
        client.setDIYOverlays(overlays);
        client.setActiveEditorPage(UIEditorPage.CAPTION);
        client.saveProject();

        File file = connection.getProject().getProjectFile();
        assertTrue(file.isFile());
        Project read = ProjectUtil.readProject(file, json);
        assertNotNull(read);
        assertEquals(new AssetID(6, 3), read.getColorEffect());
        assertEquals(new AssetID(1, 12), read.getResolvedAudioMix());
        assertEquals(UIMode.EDITOR, read.getUIConfig().getUIMode());
        assertEquals(UIEditorPage.CAPTION, read.getUIConfig().getActiveEditorPage());
        assertEquals(1, read.getDIYOverlays().size());
        assertEquals("Hello", read.getDIYOverlays().get(0).text);
        assertEquals(2500, read.getDIYOverlays().get(0).end);
        assertEquals(read.getPhotoFile(), connection.getProject().getPhotoFile());
        float[] v = new float[9];
        read.getPrimaryTrack().getClip(0).getDisplayMatrix().getValues(v);
        assertEquals(-1f, v[0], 0f);
        assertTrue(read.getPrimaryTrack().getClip(0).isImage());

        // the scene shows the photo; a photo has no sound of its own to export
        String scene = client.getSceneJSON(client.newSceneOptions());
        assertTrue(scene, scene.contains("\"ImageView\""));
        assertTrue(scene, scene.contains("clip-1.jpg"));
        assertNull(client.getSoundJSON(client.newSoundOptions()));
    }

    @Test
    public void musicChosenForAnMVWinsOverItsRandomMusicOnlyOnTheMVPage() {
        ProjectClient client = newClient();
        client.onStart();
        Project p = client.getProject();
        AssetID mv = new AssetID(7, 5);
        p.setVideoMV(mv);
        p.setRandomMusic(new AssetID(9, 5));

        // on the filter page no MV is rendered, so no MV music either
        assertNull(p.getResolvedAudioMix());
        assertFalse(p.willGenerateMV());
        assertEquals(1f, p.getResolvedPrimaryAudioVolume(), 0f);

        client.setActiveEditorPage(UIEditorPage.MV);
        assertTrue(p.willGenerateMV());
        assertEquals(new AssetID(9, 5), p.getResolvedAudioMix());

        client.setAudioMix(new AssetID(1, 12));
        client.setPrimaryAudioWeight(0.3f);
        assertEquals(new AssetID(1, 12), p.getResolvedAudioMix());
        assertEquals(0.3f, p.getResolvedPrimaryAudioVolume(), 0f);

        // without the MV the chosen music plays with its own weight
        client.setMV(null);
        assertEquals(new AssetID(1, 12), p.getResolvedAudioMix());
        client.setPrimaryAudioWeight(0.8f);
        assertEquals(0.8f, p.getResolvedPrimaryAudioVolume(), 0.0001f);
    }

    @Test
    public void anUnreadableProjectFileIsNotLoaded() throws Exception {
        File file = connection.getProject().getProjectFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write("{\"trackList\": 3".getBytes("UTF-8"));
        out.close();
        assertNull(ProjectUtil.readProject(file, json));

        // a clip whose file is gone fails validation
        new File(connection.getProject().getPrimaryTrack().getClip(0).src).delete();
        connection.saveProject(UIMode.EDITOR);
        assertNull(ProjectUtil.readProject(file, json));
    }
}
