/*
 * Maps a project to and from the version 1 JSON layout. marshall writes the version, the
 * timestamp, the thumbnail and render output paths, the clip list, and the optional video effect,
 * overlay and audio mix, plus a nested UI-config object; unmarshall reads these back into a new
 * Project. Clips, overlays and the UI config each have a private pair of helpers, and the clip and
 * overlay helpers reuse the base class's matrix helpers. Loading is strict about clips, since one
 * bad clip discards the whole project, but lenient about the optional keys, which fall back to
 * defaults.
 */
package com.duanqu.qupai.project;

import android.graphics.Matrix;

import com.duanqu.qupai.bean.VideoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectMarshallerImpl1 extends ProjectMarshaller {
    private static final String TAG = "ProjectMarshallerImpl1";
    
    public static final int VERSION = 1;
    
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_CLIP_LIST = "clipList";
    public static final String KEY_OVERLAY = "overlay";
    public static final String KEY_AUDIO_MIX = "audioMix";
    public static final String KEY_RENDER_OUTPUT_PATH = "renderOutput";
    public static final String KEY_THUMBNAIL_PATH = "thumbnail";
    public static final String KEY_VIDEO_EFFECT = "videoEffect";
    public static final String KEY_UI_CONFIG = "uiConfig";

    /**
     * putOpt skips null values, so a project without an effect, overlay or audio mix simply leaves
     * those keys out.
     */
    public JSONObject marshall(Project p) throws JSONException {
        JSONObject o = new JSONObject();

        writeVersion(o, VERSION);
        o.put(KEY_TIMESTAMP, p.getTimestamp());
        writeFilePath(o, KEY_THUMBNAIL_PATH, p.getThumbnailFile());
        writeFilePath(o, KEY_RENDER_OUTPUT_PATH, p.getRenderOutputFile());

        // clip list
        o.put(KEY_CLIP_LIST, marshallClipArray(p.getClipArray()));

        // video effect
        o.putOpt(KEY_VIDEO_EFFECT, p.getVideoEffect());

        // overlay
        o.putOpt(KEY_OVERLAY, marshallOverlay(p.getOverlay()));

        // audio mix
        o.putOpt(KEY_AUDIO_MIX, p.getAudioMix());

        // UI config
        o.put(KEY_UI_CONFIG, marshalUIConfig(p.getUIConfig()));
        return o;
    }

    /**
     * The clip list is required: getJSONArray throws JSONException when it is absent, and a single
     * invalid clip makes unmarshallClipArray return null, which discards the whole project.
     */
    public Project unmarshall(JSONObject o) throws JSONException {
        // clip list
        VideoBean[] vb_list = unmarshallClipArray(o.getJSONArray(KEY_CLIP_LIST));
        if (vb_list == null) {
            return null;
        }

        Project p = new Project();

        p.setVideoList(vb_list);
        p.setThumbnailFile(readFilePath(o, KEY_THUMBNAIL_PATH));
        p.setRenderOutputFile(readFilePath(o, KEY_RENDER_OUTPUT_PATH));
        // -1 stands for "no stored timestamp"; the file-based unmarshall in the base class
        // replaces any negative value with the file's modification time.
        p.setTimestamp(o.optLong(KEY_TIMESTAMP, -1));
        // optString without a fallback returns an empty string, not null, for a missing key, so
        // these setters get "" instead of null.
        p.setVideoEffect(o.optString(KEY_VIDEO_EFFECT));
        p.setOverlay(unmarshallOverlay(o.optJSONObject(KEY_OVERLAY)));
        p.setAudioMix(o.optString(KEY_AUDIO_MIX));

        // UI config
        JSONObject uiconf_obj = o.optJSONObject(KEY_UI_CONFIG);
        // Without a stored uiConfig the project's own UIConfiguration is left as it is; otherwise
        // values are written into that existing instance rather than replacing it.
        if ( uiconf_obj != null ) {
            unmarshalUIConfig( uiconf_obj , p.getUIConfig());
        }

        return p;
    }

    public static final String KEY_SRC = "src";
    public static final String KEY_DISPLAY_MATRIX = "displayMatrix";
    public static final String KEY_DURATION = "duration";

    private JSONObject marshallClip(VideoBean vb) throws JSONException {
        JSONObject o = new JSONObject();
        o.put(KEY_SRC, vb.videoFile);
        o.put(KEY_DURATION, vb.videoTimes);

        Matrix m = new Matrix();

        // The bean fills a fresh Matrix, which is never null, so every saved clip carries the 9
        // values that unmarshallClip requires.
        vb.getDisplayMatrix(m);

        writeMatrix(o, KEY_DISPLAY_MATRIX, m);

        return o;
    }

    /**
     * Returns null for a missing or wrong-sized matrix and for a duration of zero or less, while a
     * missing duration or src throws JSONException instead. Example: duration 0 → null →
     * unmarshallClipArray returns null → the project is rejected.
     */
    private VideoBean unmarshallClip(JSONObject value) throws JSONException {
        Matrix m = readMatrix(value, KEY_DISPLAY_MATRIX);
        if (m == null) {
            return null;
        }

        long duration = value.getLong(KEY_DURATION);
        if (duration <= 0) {
            return null;
        }

        String src = value.getString(KEY_SRC);

        VideoBean vb = new VideoBean();

        vb.setDisplayMatrix(m);
        vb.videoFile = src;
        vb.videoTimes = duration;

        return vb;
    }

    private JSONArray marshallClipArray(VideoBean[] vb_list) throws JSONException {
        JSONArray l = new JSONArray();

        for (VideoBean vb : vb_list) {
            l.put(marshallClip(vb));
        }

        return l;
    }

    private VideoBean[] unmarshallClipArray(JSONArray list) throws JSONException {
        // The array is sized up front; an empty clipList gives an empty array, which is accepted.
        VideoBean[] vb_list = new VideoBean[list.length()];

        for (int i=0; i<vb_list.length; i++) {
            vb_list[i] = unmarshallClip(list.getJSONObject(i));
            if (vb_list[i] == null) {
                return null;
            }
        }

        return vb_list;
    }

    public static final String KEY_TRANSFORM = "transform";
    public static final String KEY_URI = "uri";

    /**
     * Returning null makes putOpt in marshall leave the overlay key out entirely.
     */
    private JSONObject marshallOverlay(OverlayDescriptor overlay) throws JSONException {
        if (overlay == null) {
            return null;
        }

        JSONObject o = new JSONObject();

        writeMatrix(o, KEY_TRANSFORM, overlay.getTransform());

        o.put(KEY_URI, overlay.getContentURI());

        return o;
    }

    /**
     * The uri is mandatory, because getString throws when it is missing, but a missing or
     * malformed transform just gives a descriptor with a null matrix.
     */
    private OverlayDescriptor unmarshallOverlay(JSONObject o) throws JSONException {
        if (o == null) {
            return null;
        }

        String uri = o.getString(KEY_URI);

        Matrix m = readMatrix(o, KEY_TRANSFORM);

        return new OverlayDescriptor(uri, m);
    }

    // UI模式
    private static final String KEY_UI_MODE = "uiMode";
    // 自保存
    private static final String KEY_AUTO_SAVED = "autoSaved";

    /**
     * putOpt leaves out a null UI mode.
     */
    private JSONObject marshalUIConfig( UIConfiguration uiconf ) throws JSONException {
        JSONObject o = new JSONObject();

        o.putOpt(KEY_UI_MODE, uiconf.getUIMode());
        o.putOpt(KEY_AUTO_SAVED, uiconf.isAutoSaved());

        return o;
    }

    private void unmarshalUIConfig( JSONObject o, UIConfiguration uiconf ) throws JSONException {
        // Missing values fall back to an empty mode string and autoSaved false.
        uiconf.setUIMode(o.optString(KEY_UI_MODE));
        uiconf.setAutoSaved(o.optBoolean(KEY_AUTO_SAVED, false));
    }
}
