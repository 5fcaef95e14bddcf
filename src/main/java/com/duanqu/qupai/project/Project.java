package com.duanqu.qupai.project;

import android.net.Uri;

import com.duanqu.qupai.asset.AssetID;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A draft: its tracks of clips and the editor's choices (filter, MV, music, overlays and
 * captions), saved as project.json in its own directory. The directory and file are not part of
 * the JSON; whoever loads a project sets them.
 */
@JsonAutoDetect(
        fieldVisibility= JsonAutoDetect.Visibility.NONE
    ,   getterVisibility= JsonAutoDetect.Visibility.NONE
    ,   isGetterVisibility= JsonAutoDetect.Visibility.NONE
    ,   setterVisibility= JsonAutoDetect.Visibility.NONE
)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Project {

    public static final String PROJECT_FILE_NAME = "project.json";

    /** Mix weight of the primary audio until the user moves the slider. */
    private static final float DEFAULT_PRIMARY_WEIGHT = 0.5f;

    /** Generator bits of SceneFactory: 1 overlays, 2 MV, 4 filter, 8 watermark. */
    private static final int GENERATOR_MV = 2;

    public static File getProjectFile(File dir) {
        return new File(dir, PROJECT_FILE_NAME);
    }

    @JsonProperty("layoutVersion")
    private int _LayoutVersion = 2;

    /** 0 video, 1 photo */
    @JsonProperty("type")
    private int _Type;

    @JsonProperty("timestamp")
    private long _Timestamp = System.currentTimeMillis();

    @JsonProperty("canvasWidth")
    private int _CanvasWidth;

    @JsonProperty("canvasHeight")
    private int _CanvasHeight;

    @JsonProperty("trackList")
    public final ArrayList<Track> _TrackList = new ArrayList<Track>();

    @JsonProperty("uiConfig")
    private final UIConfiguration _UIConfig = new UIConfiguration();

    @JsonProperty("generatePreview")
    private boolean _GeneratePreview;

    @JsonProperty("thumbnail")
    private File _ThumbnailFile;

    @JsonProperty("renderOutput")
    private File _RenderOutputFile;

    @JsonProperty("photo")
    private File _PhotoFile;

    @JsonProperty("cropPhotoPath")
    private String _CropPhotoPath;

    @JsonProperty("couldCrop")
    private boolean _CouldCrop;

    @JsonProperty("colorEffect")
    private AssetID _ColorEffect;

    @JsonProperty("mv")
    private AssetID _VideoMV;

    @JsonProperty("randomMusic")
    private AssetID _RandomMusic;

    @JsonProperty("audioMix")
    private AssetID _AudioMix;

    /** music chosen for each MV */
    @JsonProperty("audioMixOverride")
    @JsonSerialize(keyUsing = AssetIDKeySerializer.class)
    private HashMap<AssetID, AssetID> _AudioMixOverride = new HashMap<AssetID, AssetID>();

    /** primary weight chosen for each MV */
    @JsonProperty("audioVolumeOverride")
    @JsonSerialize(keyUsing = AssetIDKeySerializer.class)
    private HashMap<AssetID, Float> _AudioVolumeOverride = new HashMap<AssetID, Float>();

    @JsonProperty("audioMixVolume")
    private float _AudioMixVolume = 1 - DEFAULT_PRIMARY_WEIGHT;

    @JsonProperty("primaryAudioVolume")
    private float _PrimaryAudioVolume = 1;

    @JsonProperty("diyOverlays")
    private ArrayList<DIYOverlayDescriptor> _DIYOverlays = new ArrayList<DIYOverlayDescriptor>();

    private File _ProjectDir;
    private File _ProjectFile;

    public Project() {
        final Track primary = new Track();
        primary.id = Track.ID_PRIMARY;
        _TrackList.add(primary);
    }

    //region files

    public void setProjectDir(File dir, File file) {
        _ProjectDir = dir;
        _ProjectFile = file;
    }

    public File getProjectDir() {
        return _ProjectDir;
    }

    public File getProjectFile() {
        return _ProjectFile;
    }

    public Uri getUri() {
        return _ProjectFile == null ? null : Uri.fromFile(_ProjectFile);
    }

    public int getLayoutVersion() {
        return _LayoutVersion;
    }

    public File getThumbnailFile() {
        return _ThumbnailFile;
    }

    public void setThumbnailFile(File file) {
        _ThumbnailFile = file;
    }

    public File getRenderOutputFile() {
        return _RenderOutputFile;
    }

    public void setRenderOutputFile(File file) {
        _RenderOutputFile = file;
    }

    /**
     * The photo of a photo project: the file set for it, else the first clip's source.
     */
    public File getPhotoFile() {
        if (_PhotoFile != null) {
            return _PhotoFile;
        }
        final Track track = getPrimaryTrack();
        return track == null || track.isEmpty() ? null : new File(track.getClip(0).src);
    }

    public void setPhotoFile(File file) {
        _PhotoFile = file;
    }

    public String getCropPhotoPath() {
        return _CropPhotoPath;
    }

    public void setCropPhotoPath(String path) {
        _CropPhotoPath = path;
    }

    public boolean isCouldCrop() {
        return _CouldCrop;
    }

    public void setCouldCrop(boolean value) {
        _CouldCrop = value;
    }

    //endregion

    public int getType() {
        return _Type;
    }

    public void setType(int type) {
        _Type = type;
    }

    public long getTimestamp() {
        return _Timestamp;
    }

    public void setTimestamp(long value) {
        _Timestamp = value;
    }

    public void updateModifiedTime() {
        _Timestamp = System.currentTimeMillis();
    }

    public int getCanvasWidth() {
        return _CanvasWidth;
    }

    public int getCanvasHeight() {
        return _CanvasHeight;
    }

    public void setCanvasSize(int w, int h) {
        _CanvasWidth = w;
        _CanvasHeight = h;
    }

    public UIConfiguration getUIConfig() {
        return _UIConfig;
    }

    public boolean getGeneratePreview() {
        return _GeneratePreview;
    }

    public void setGeneratePreview(boolean value) {
        _GeneratePreview = value;
    }

    //region tracks

    /**
     * The track with id "primary", else the first track; null when there is none.
     */
    public Track getPrimaryTrack() {
        final Track t = getTrackByID(Track.ID_PRIMARY);
        return t != null || _TrackList.isEmpty() ? t : _TrackList.get(0);
    }

    public Track getTrackByID(String id) {
        for (Track t : _TrackList) {
            if (id.equals(t.id)) {
                return t;
            }
        }
        return null;
    }

    /**
     * A track replaces the one with the same id.
     */
    public void addTrack(Track track) {
        removeTrack(track.id);
        _TrackList.add(track);
    }

    public void removeTrack(String id) {
        for (int i = _TrackList.size() - 1; i >= 0; i--) {
            if (id.equals(_TrackList.get(i).id)) {
                _TrackList.remove(i);
            }
        }
    }

    public long getDurationNano() {
        final Track t = getPrimaryTrack();
        return t == null ? 0 : t.getDurationNano();
    }

    public double getDurationSecond() {
        return getDurationNano() / (double) TimeUnit.SECONDS.toNanos(1);
    }

    /**
     * A photo project without a photo or clip, or a video project without clips.
     */
    public boolean isEmpty() {
        final Track t = getPrimaryTrack();
        final boolean no_clip = t == null || t.isEmpty();
        return _Type == 1 ? no_clip && _PhotoFile == null : no_clip;
    }

    //endregion

    //region effects

    public AssetID getColorEffect() {
        return _ColorEffect;
    }

    public void setColorEffect(AssetID id) {
        _ColorEffect = id;
    }

    public AssetID getVideoMV() {
        return _VideoMV;
    }

    public void setVideoMV(AssetID id) {
        _VideoMV = id;
    }

    public AssetID getRandomMusic() {
        return _RandomMusic;
    }

    public void setRandomMusic(AssetID id) {
        _RandomMusic = id;
    }

    public AssetID getAudioMix() {
        return _AudioMix;
    }

    public void setAudioMix(AssetID id) {
        _AudioMix = id;
    }

    /**
     * Remembers the music for the current MV; without an MV nothing is stored.
     */
    public void addAudioMixOverride(AssetID music) {
        if (_VideoMV != null) {
            _AudioMixOverride.put(_VideoMV, music);
        }
    }

    /**
     * Returns the live map, MV to music.
     */
    public HashMap<AssetID, AssetID> getAudioMixOverride() {
        return _AudioMixOverride;
    }

    /**
     * Remembers the primary weight for the current MV; without an MV nothing is stored.
     */
    public void addAudioVolumeOverride(float weight) {
        if (_VideoMV != null) {
            _AudioVolumeOverride.put(_VideoMV, weight);
        }
    }

    public void setAudioMixVolume(float volume) {
        _AudioMixVolume = volume;
    }

    public void setPrimaryAudioVolume(float volume) {
        _PrimaryAudioVolume = volume;
    }

    /**
     * All generators while the MV page sets the render mode, every one but the MV otherwise.
     */
    public int getGeneratorMask() {
        return _UIConfig.getVideoRenderMode() == UIEditorPage.MV ? -1 : ~GENERATOR_MV;
    }

    public boolean willGenerateMV() {
        return _VideoMV != null && getGeneratorMask() == -1;
    }

    public AssetID getResolvedMV() {
        return willGenerateMV() ? _VideoMV : null;
    }

    /**
     * With an MV in use: the music chosen for it, else its random music. Otherwise the chosen
     * music.
     */
    public AssetID getResolvedAudioMix() {
        if (willGenerateMV()) {
            final AssetID music = _AudioMixOverride.get(_VideoMV);
            return music != null ? music : _RandomMusic;
        }
        return _AudioMix;
    }

    /**
     * The weight of the recorded sound against the MV music or the chosen music; 1 without
     * either.
     */
    public float getResolvedPrimaryAudioVolume() {
        if (willGenerateMV()) {
            final Float w = _AudioVolumeOverride.get(_VideoMV);
            return w != null ? w : DEFAULT_PRIMARY_WEIGHT;
        }
        if (_AudioMix != null) {
            return 1 - _AudioMixVolume;
        }
        return _PrimaryAudioVolume;
    }

    /**
     * Returns the live list.
     */
    public List<DIYOverlayDescriptor> getDIYOverlays() {
        return _DIYOverlays;
    }

    public void setDIYOverlays(ArrayList<DIYOverlayDescriptor> list) {
        _DIYOverlays = list == null ? new ArrayList<DIYOverlayDescriptor>() : list;
    }

    //endregion

    /**
     * Every clip must validate; fills the UI configuration defaults.
     */
    public boolean validate() {
        for (Track t : _TrackList) {
            if (!t.validate()) {
                return false;
            }
        }
        return _UIConfig.validate();
    }

    /**
     * Map keys are written as the asset URI that AssetID's creator reads back.
     */
    public static class AssetIDKeySerializer extends JsonSerializer<AssetID> {
        @Override
        public void serialize(AssetID value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            gen.writeFieldName(value.getValue());
        }
    }
}
