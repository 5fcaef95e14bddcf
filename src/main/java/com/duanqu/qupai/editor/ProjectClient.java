/*
 * Connects the editor to the current project and tells one listener what changed, using a bitmask
 * of CHANGE_BIT_* flags. The constructor registers with the ProjectConnection and pulls its
 * current project, and each later connection change replaces the cached project and reports every
 * bit. Setters such as setMV, setAudioMix, setPrimaryAudioWeight and removeDubbingTrack only OR
 * bits into a pending mask, which commit delivers in one notification. A map from MV to the music
 * first picked for it keeps that choice when an MV is selected again. The class also builds scene
 * and sound JSON, render options and file paths from the loaded project.
 */
package com.duanqu.qupai.editor;

import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.project.SoundProject;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.UIConfiguration;
import com.duanqu.qupai.project.UIEditorPage;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.resource.MVTemplate;
import com.duanqu.qupai.stage.scene.Scene;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ProjectClient implements ProjectConnection.OnChangeListener {

    /**
     * Receives an OR of CHANGE_BIT_* values, so a listener tests each flag it cares about with a
     * bitwise AND.
     */
    public static interface OnChangeListener {

        public abstract void onChange(ProjectClient client, int changes);
    }

    public static final int CHANGE_BIT_AUDIO_MIX_WEIGHT = 0x1;
    public static final int CHANGE_BIT_AUDIO_MIX = 0x2;
    public static final int CHANGE_BIT_COLOR_EFFECT = 0x4;
    public static final int CHANGE_BIT_MV = 0x8;
    public static final int CHANGE_BIT_DIY_ANIMATION = 0x10;
    public static final int CHANGE_BIT_DUBBING = 0x20;
    /**
     * Combines 0x8, 0x2 and 0x10 into 0x1A, and is sent whenever setActiveEditorPage switches
     * pages.
     */
    public static final int CHANGE_BIT_RENDER_MODE = CHANGE_BIT_MV | CHANGE_BIT_AUDIO_MIX | CHANGE_BIT_DIY_ANIMATION;
    /**
     * Sets every bit except the sign bit, so a test against any single flag above succeeds.
     */
    public static final int CHANGE_BIT_ALL = 0x7FFFFFFF;

    private final ProjectConnection _Connection;
    private final AssetRepository _Repo;
    private final JSONSupport _JSON;
    private final SceneFactory _SceneFactory;
    private final SoundProjectFactory _SoundFactory;
    /**
     * Bits gathered by the setters since the last commit; zero means nothing is pending.
     */
    private int _DirtyBits;
    /**
     * Stays null until the connection supplies a project; several methods below use it without
     * checking, so they need a loaded project.
     */
    private Project _Project;

    /**
     * Starts at 8.0 in the constructor and is copied into both scene and sound options.
     */
    private double _DurationLimit;
    /**
     * Stays 0 until setVideoFramerate is called, and newSceneOptions copies it as it is.
     */
    private int _VideoFramerate;
    private OnChangeListener _OnChangeListener;
    // music chosen for each MV
    private HashMap<AssetID, AssetID> _UsedMvMusicList;

    private static final String TAG = "ProjectClient";
    private static final int CURRENT_VERSION = 1;

    /**
     * No listener can be set yet, so the change notification sent at the end of construction
     * reaches no one; callers get the project state through onStart or later changes.
     */
    public ProjectClient(ProjectConnection conn,
                         AssetRepository data_provider,
                         SceneFactory.Client scene_client,
                         SoundProjectFactory.Client sound_client,
                         JSONSupport json) {
        this._UsedMvMusicList = new HashMap<AssetID, AssetID>();
        this._DirtyBits = 0;
        this._DurationLimit = 8.0D;
        this._Connection = conn;
        this._Repo = data_provider;
        this._JSON = json;
        this._SceneFactory = new SceneFactory(scene_client);
        this._SoundFactory = new SoundProjectFactory(sound_client);
        // Registering before the first pull means any later connection change also refreshes
        // _Project; onDestroy undoes this.
        this._Connection.addOnChangeListener(this);
        this.onChange(_Connection, _Connection.getProject());
    }

    public ProjectConnection getConnection() {
        return _Connection;
    }


    /**
     * Needs a loaded project; true only when a "dubbing" track exists and holds content.
     */
    public boolean isDubbed() {
        Track track = _Project.getTrackByID("dubbing");
        return track != null && !track.isEmpty();
    }

    /**
     * Both branches do the same work: record the MV's current music, prune stale overrides, then
     * report all bits. The first branch fetches the project first and does nothing if the
     * connection still has none.
     */
    public void onStart() {
        long start_time = System.currentTimeMillis();
        if (_Project == null) {
            _Project = _Connection.getProject();
            if (_Project != null) {
                updateUsedMvMusicList();
                Log.d("TIMEEDIT", "updateUsedMvMusicList耗时 ：" + (System.currentTimeMillis() - start_time));
                update();
                Log.d("TIMEEDIT", "update耗时 ：" + (System.currentTimeMillis() - start_time));
                notifyChange(CHANGE_BIT_ALL);
                Log.d("TIMEEDIT", "notifyChange耗时 ：" + (System.currentTimeMillis() - start_time));
            }
        } else {

            updateUsedMvMusicList();
            Log.d("TIMEEDIT", "updateUsedMvMusicList耗时 ：" + (System.currentTimeMillis() - start_time));
            update();
            Log.d("TIMEEDIT", "update耗时 ：" + (System.currentTimeMillis() - start_time));
            notifyChange(CHANGE_BIT_ALL);
            Log.d("TIMEEDIT", "notifyChange耗时 ：" + (System.currentTimeMillis() - start_time));
        }
    }

    /**
     * Music overrides whose asset the repository can no longer resolve are collected first and
     * removed afterwards, because removing from the map while its entry iterator is running would
     * throw ConcurrentModificationException. Entries whose music is null are kept.
     */
    public void update() {
        if (_Project != null) {


            // drop MV music overrides whose music asset no longer resolves
            HashMap<AssetID, AssetID> mvMusics = _Project.getAudioMixOverride();
            Iterator<Map.Entry<AssetID, AssetID>> entries = mvMusics.entrySet().iterator();
            HashMap<AssetID, AssetID> deleteList = new HashMap<AssetID, AssetID>();
            while (entries.hasNext()) {
                Map.Entry<AssetID, AssetID> entry = entries.next();
                AssetID mv = entry.getKey();
                AssetID music = entry.getValue();
                if (music != null) {
                    AssetInfo info = _Repo.resolveAsset(music);
                    if (info == null) {
                        deleteList.put(mv, music);
                    }
                }
            }
            Iterator<AssetID> iter = deleteList.keySet().iterator();
            while (iter.hasNext()) {
                AssetID mv = iter.next();
                mvMusics.remove(mv);
            }
        }
    }

    /**
     * Stores a fresh random pick for the current MV in the project, but leaves the used-music map
     * and the dirty bits unchanged.
     */
    public void randMusic() {
        if (_Project != null) {
            AssetID mv = _Project.getVideoMV();
            if (mv != null) {
                AssetID music = getRandMusic(mv);
                _Project.setRandomMusic(music);
            }
        }
    }

    /**
     * Needs a loaded project; overwrites any earlier entry for the MV, even with a null music.
     */
    public void updateUsedMvMusicList() {
        AssetID mv = _Project.getVideoMV();
        if (mv != null) {
            AssetID music = _Project.getRandomMusic();
            _UsedMvMusicList.put(mv, music);
        }
    }

    /**
     * Returns null when there is no project, no MV, the MV does not resolve, or its template
     * cannot be read. Candidates are each template music id as AssetID(1, id) plus the MV's
     * default music, picked uniformly. For ids [5, 9] the list is (1,5), (1,9), default, each
     * picked with chance 1/3.
     */
    public AssetID getRandMusic(AssetID mv) {
        if (_Project == null || mv == null) {
            return null;
        }

        AssetInfo asset = _Repo.resolveAsset(mv);
        if (asset == null) {
            return null;
        }

        MVTemplate template = _SceneFactory.getClient().readShaderMV(
                asset.getContentURIString());
        MVTemplate mvTemplate = template;
        if (mvTemplate == null) {
            return null;
        }

        ArrayList<AssetID> musicList = new ArrayList<AssetID>();
        AssetID defaultMusic = ProjectUtil.getMusicByMV(mv);

        // A null id list returns the default directly; an empty list leaves only the default in
        // the candidates, giving the same result.
        if (mvTemplate.musicId != null) {
            for (Integer id : mvTemplate.musicId) {
                AssetID m = new AssetID(1, id);
                musicList.add(m);
            }

            musicList.add(defaultMusic);

            // A new generator is seeded from the clock on every call.
            Random rand = new Random(System.currentTimeMillis());
            return musicList.get(rand.nextInt(musicList.size()));
        } else {
            return defaultMusic;
        }

    }

    /**
     * The first non-null music stored for an MV wins. It returns false and keeps the old value if
     * one exists; otherwise it stores the argument, replacing a null entry, and returns true.
     */
    public boolean setMvMusic(AssetID mv, AssetID music) {
        boolean flag = true;

        if (_UsedMvMusicList.containsKey(mv) && _UsedMvMusicList.get(mv) != null) {
            flag = false;
        } else {
            _UsedMvMusicList.put(mv, music);
        }
        return flag;
    }

    public AssetID getMvMusic(AssetID mv) {
        return _UsedMvMusicList.get(mv);
    }

    /**
     * Returns the live map, so changes made by the caller also change what setMvMusic and
     * getMvMusic see.
     */
    public HashMap<AssetID, AssetID> getUsedMvMusicList() {
        return _UsedMvMusicList;
    }

    /**
     * The new map must not be null, because setMvMusic and getMvMusic use it without checking.
     */
    public void setUsedMvMusicList(HashMap<AssetID, AssetID> usedMvMusicList) {
        _UsedMvMusicList = usedMvMusicList;
    }

    /**
     * Only when an MV is set and no audio mix is chosen, the project's random music is recorded as
     * an override; no listener is told.
     */
    public void saveRandomMusic() {
        if (_Project == null) {
            return;
        }

        if (_Project.getVideoMV() != null) {
            if (_Project.getAudioMix() == null) {
                _Project.addAudioMixOverride(_Project.getRandomMusic());
            }
        }
    }

    public UIMode getUIMode() {
        return _Project != null ? _Project.getUIConfig().getUIMode() : null;
    }

    public void onDestroy() {
        _Connection.removeOnChangeListener(this);
    }

    public Project getProject() {
        return _Project;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        _OnChangeListener = listener;
    }

    /**
     * Calls the single listener synchronously; with no listener set, the change is dropped.
     */
    private void notifyChange(int bits) {
        if (_OnChangeListener != null) {
            _OnChangeListener.onChange(this, bits);
        }
    }

    public SceneFactory getSceneFactory() {
        return _SceneFactory;
    }

    /**
     * Sound is built only for type-0 projects. Other types, and any serialization error, which is
     * logged, give null.
     */
    public String getSoundJSON(SoundProjectFactory.SoundOptions options) {
        if (hasSound()) {
            SoundProject sound = _SoundFactory.getSound(_Project, options);
            try {
                return _JSON.writeValue(sound);
            } catch (Exception e) {
                Log.e(TAG, "error serializing sound", e);
            }
        }
        return null;
    }

    /**
     * Unlike getSoundJSON there is no project-type check; a serialization error is logged and
     * gives null.
     */
    public String getSceneJSON(SceneFactory.SceneOptions options) {

        Scene scene = _SceneFactory.getScene(_Project, options);

        try {
            return _JSON.writeValue(scene);
        } catch (Exception e) {
            Log.e(TAG, "error serializing scene", e);
            return null;
        }
    }

    public String getBaseURL() {
        return Uri.fromFile(_Project.getProjectDir()).toString();
    }

    public String getRenderOutputFilePath() {
        return getProjectDir().getAbsolutePath() + "/export.mp4";
    }

    /**
     * Notifies at once instead of waiting for commit, unlike setMV and setAudioMix.
     */
    public void setColorEffect(AssetID effect_id) {
        _Project.setColorEffect(effect_id);
        notifyChange(CHANGE_BIT_COLOR_EFFECT);
    }

    public void setColorEffect(AssetInfo info) {
        setColorEffect(info == null ? null : info.getAssetID());
    }

    /**
     * A null MV clears the random music. Otherwise a new random pick is offered, but setMvMusic
     * keeps any earlier pick, so reselecting an MV brings back its first music. The change is
     * reported only at the next commit.
     */
    public void setMV(AssetID asset_id) {

        _Project.setVideoMV(asset_id);

        if (asset_id == null) {
            _Project.setRandomMusic(null);
        } else {
            AssetID music = getRandMusic(asset_id);
            setMvMusic(asset_id, music);
            _Project.setRandomMusic(getMvMusic(asset_id));
        }

        _DirtyBits |= CHANGE_BIT_AUDIO_MIX | CHANGE_BIT_MV | CHANGE_BIT_AUDIO_MIX_WEIGHT;
    }

    /**
     * Adds the track as an override and also makes it the active mix; the change reported at
     * commit covers both the mix and its weight.
     */
    public void setAudioMix(AssetID id) {
        _Project.addAudioMixOverride(id);
        _Project.setAudioMix(id);
        _DirtyBits |= CHANGE_BIT_AUDIO_MIX | CHANGE_BIT_AUDIO_MIX_WEIGHT;
    }

    /**
     * The weight goes to the first case that applies: a non-empty dubbing track, then an MV, then
     * an audio mix, then the primary audio. For example, weight 0.3 with dubbing sets the dubbing
     * volume to 0.7, while with neither dubbing, MV nor mix it sets primary volume 0.3.
     */
    public void setPrimaryAudioWeight(float weight) {
        Track track = _Project.getTrackByID("dubbing");
        if (track != null && !track.isEmpty()) {
            track.setVolume(1.0F - weight);
        } else if (_Project.getVideoMV() != null) {
            _Project.addAudioVolumeOverride(weight);
        } else if (_Project.getAudioMix() != null) {
            _Project.setAudioMixVolume(1.0F - weight);
        } else {
            _Project.setPrimaryAudioVolume(weight);
        }
        _DirtyBits |= CHANGE_BIT_AUDIO_MIX_WEIGHT;
    }

    /**
     * The mask is cleared before notifying, so setters that a listener calls during the callback
     * start a fresh mask for the next commit instead of being lost.
     */
    public void commit() {
        if (_DirtyBits != 0) {
            int bits = _DirtyBits;
            _DirtyBits = 0;
            notifyChange(bits);
        }
    }

    public UIEditorPage getActiveEditorPage() {
        return _Project.getUIConfig().getActiveEditorPage();
    }

    public void setDIYOverlays(ArrayList<DIYOverlayDescriptor> diyOverlays) {
        _Project.setDIYOverlays(diyOverlays);
    }

    public List<DIYOverlayDescriptor> getDIYOverlays() {
        return _Project.getDIYOverlays();
    }

    /**
     * Does nothing without a project or when the page is unchanged. Only filter, DIY animation,
     * caption and MV pages also become the video render mode, but every page change sends
     * CHANGE_BIT_RENDER_MODE.
     */
    public void setActiveEditorPage(UIEditorPage page) {
        if (_Project != null) {
            UIConfiguration conf = _Project.getUIConfig();
            if (conf.getActiveEditorPage() != page) {
                conf.setActiveEditorPage(page);
                switch (page) {
                    case FILTER_EFFECT:
                    case DIY_ANIMATION:
                    case CAPTION:
                    case MV:
                        conf.setVideoRenderMode(page);
                        break;
                }
                notifyChange(CHANGE_BIT_RENDER_MODE);
            }
        }
    }

    /**
     * Reads the project from the connection rather than the argument and reports all bits; the
     * used-music map is not refreshed here.
     */
    public void onChange(ProjectConnection pc, Project project) {
        _Project = pc.getProject();
        notifyChange(CHANGE_BIT_ALL);
    }

    public AssetID getVideoMV() {
        return _Project == null ? null : _Project.getVideoMV();
    }

    public AssetID getColorEffect() {
        return _Project == null ? null : _Project.getColorEffect();
    }

    /**
     * Null when there is no project, no resolved mix, or the mix no longer resolves in the
     * repository.
     */
    public AssetInfo getResolvedAudioMix() {
        AssetInfo info = null;
        if (_Project != null) {
            AssetID asset_id = _Project.getResolvedAudioMix();
            if (asset_id != null) {
                info = _Repo.resolveAsset(asset_id);
            }
        }
        return info;
    }

    public float getResolvedPrimaryAudioVolume() {
        return _Project == null ? 0.0F : _Project.getResolvedPrimaryAudioVolume();
    }

    public boolean willGenerateMV() {
        return _Project == null ? false : _Project.willGenerateMV();
    }

    public boolean hasProject() {
        return _Project != null;
    }

    public void setDurationLimit(double value) {
        _DurationLimit = value;
    }

    public void setVideoFramerate(int framerate) {
        _VideoFramerate = framerate;
    }

    public int getVideoWidth() {
        return _Project.getCanvasWidth();
    }

    public int getVideoHeight() {
        return _Project.getCanvasHeight();
    }

    /**
     * Needs a loaded project for the canvas size; frame rate is 0 unless setVideoFramerate ran.
     */
    public SceneFactory.SceneOptions newSceneOptions() {
        SceneFactory.SceneOptions options = new SceneFactory.SceneOptions();
        options.durationLimit = _DurationLimit;
        options.frameRate = _VideoFramerate;
        options.width = getVideoWidth();
        options.height = getVideoHeight();
        return options;
    }

    public SoundProjectFactory.SoundOptions newSoundOptions() {
        SoundProjectFactory.SoundOptions options = new SoundProjectFactory.SoundOptions();
        options.durationLimit = _DurationLimit;
        return options;
    }

    public Track getPrimaryTrack() {
        return _Project == null ? null : _Project.getPrimaryTrack();
    }

    /**
     * The dubbing removal is reported only at the next commit.
     */
    public void removeDubbingTrack() {
        _Project.removeTrack("dubbing");
        _DirtyBits |= CHANGE_BIT_DUBBING;
    }

    public void saveProject() {
        _Connection.saveProject(UIMode.EDITOR);
    }

    public File getProjectDir() {
        return _Project.getProjectDir();
    }

    /**
     * The %d is left for the caller to fill, e.g. String.format with 3 gives ".../preview-3.png".
     */
    public String getPreviewThumbnailPath() {
        return getProjectDir().getAbsolutePath() + "/preview-%d.png";
    }

    public String getExportThumbnailPath() {
        return getProjectDir().getAbsolutePath() + "/export-%d.png";
    }

    public String getShareThumbnailPath() {
        return getProjectDir().getAbsolutePath() + "/share-%d.png";
    }

    public String getExportThumbnailWithoutAnimationPath() {
        return getProjectDir().getAbsolutePath() + "/without-export-%d.png";
    }

    /**
     * Type 0 and type 1 cannot both hold, so projects for which isImageProject is true never
     * produce sound JSON.
     */
    private boolean hasSound() {
        return _Project.getType() == 0;
    }

    public boolean isImageProject() {
        return _Project.getType() == 1;
    }
}
