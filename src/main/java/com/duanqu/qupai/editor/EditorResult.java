/*
 * Wraps a Bundle that carries the results of an editor export: output path, thumbnails, size,
 * duration, timestamp, render time, content type and the IDs of the assets used. Setters write
 * straight into the bundle under fixed keys, and getters read the same keys back. A result built
 * on one side can travel as the RESULT_KEY extra of an Intent and be read by the Intent
 * constructor on the other side. fromProject fills all the asset lists from a Project in one call.
 */
package com.duanqu.qupai.editor;

import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class EditorResult {

    public static final String XTRA_PATH = "path";
    public static final String XTRA_VIDEO_SIZE = "video_size";
    public static final String XTRA_THUMBNAIL = "thumbnail";
    public static final String XTRA_THUMBNAIL_WITHOUT_ANIMATION = "thumbnail_without_animation";
    public static final String XTRA_THUMBNAIL_SHARE_BLUR = "thumbnail_share_blur";
    public static final String XTRA_DURATION = "duration";
    public static final String XTRA_TIMESTAMP = "timestamp";

    public static final String RESULT_KEY = "qupai.edit.result";

    private static final String XTRA_CONTENT_TYPE = "content_type";

    private static final String XTRA_MV_LIST = "mv_list";
    private static final String XTRA_MUSIC_LIST = "music_list";
    private static final String XTRA_COLOR_EFFECT_LIST = "color_effect_list";
    private static final String XTRA_PASTER_LIST = "paster_list";
    private static final String XTRA_FONT_LIST = "font_list";
    private static final String XTRA_RENDER_TIME = "render_time";

    private final Bundle _Bundle;

    public EditorResult(Bundle bundle) {

        _Bundle = bundle;
    }

    public EditorResult(Intent intent) {

        // If the intent has no extra under RESULT_KEY, _Bundle is null, and every getter and
        // setter then throws NullPointerException.
        _Bundle = intent.getBundleExtra(RESULT_KEY);
    }

    public EditorResult() {

        _Bundle = new Bundle();
    }

    public Bundle get() {

        return _Bundle;
    }

    public void setDurationNano(long duration_nano) {

        int duration_sec;
        // Truncates to whole seconds, for example 2,900,000,000 ns stores 2; a value above
        // Integer.MAX_VALUE seconds would wrap in the int cast.
        duration_sec = (int)TimeUnit.NANOSECONDS.toSeconds(duration_nano);
        _Bundle.putInt(XTRA_DURATION, duration_sec);
    }

    public void setRenderTimeNano(long time) {

        _Bundle.putLong(XTRA_RENDER_TIME, time);
    }

    public long getRenderTimeNano() {
        // Returns 0 when no render time was set.
        return _Bundle.getLong(XTRA_RENDER_TIME, 0L);
    }

    public void setExportThumbnailShareBlur(String thumb) {
        _Bundle.putString(XTRA_THUMBNAIL_SHARE_BLUR, thumb);
    }
    public void setExportThumbnail(String[] thumb) {

        _Bundle.putStringArray(XTRA_THUMBNAIL, thumb);
    }
    public void setExportThumbnailWithoutAnimation(String[] thumb) {
        _Bundle.putStringArray(XTRA_THUMBNAIL_WITHOUT_ANIMATION, thumb);
    }

    public void setExportPath(String thumb) {

        _Bundle.putString(XTRA_PATH, thumb);
    }

    public void setTimestamp(long timestamp) {

        _Bundle.putLong(XTRA_TIMESTAMP, timestamp);
    }

    public void setTimestamp() {

        setTimestamp(System.currentTimeMillis());
    }

    public int getContentType() {

        // Returns 0 when no content type was set.
        return _Bundle.getInt(XTRA_CONTENT_TYPE);
    }

    public void setContentType(int type) {

        _Bundle.putInt(XTRA_CONTENT_TYPE, type);
    }

    public void setVideoSize(int width, int height) {

        // Stored as a two-element array with width at index 0 and height at index 1.
        int[]size = new int[]{width, height};
        _Bundle.putIntArray(XTRA_VIDEO_SIZE, size);
    }

    public int[] getVideoSize() {

        // Returns null when setVideoSize was never called.
        return _Bundle.getIntArray(XTRA_VIDEO_SIZE);
    }

    public String getPath() {

        return _Bundle.getString(XTRA_PATH);
    }

    public String getThumbnailShareBlur() {
        return _Bundle.getString(XTRA_THUMBNAIL_SHARE_BLUR);
    }

    public String[] getThumbnail() {

        return _Bundle.getStringArray(XTRA_THUMBNAIL);
    }

    public int getDuration() {

        // Returns whole seconds as stored by setDurationNano, or 0 if unset.
        return _Bundle.getInt(XTRA_DURATION);
    }

    public long getTimestamp() {

        return _Bundle.getLong(XTRA_TIMESTAMP);
    }

    public void setUsedMV(AssetID asset_id) {

        int[] mv_list;

        // A null asset stores a null array, which getUsedMVList returns as is and isWithMV reads
        // as no MV.
        if (asset_id == null){

            mv_list = null;
        }else{

            mv_list = new int[]{
                    asset_id.id
            };
        }
        _Bundle.putIntArray(XTRA_MV_LIST, mv_list);
    }

    @SuppressWarnings("unused")
    public void setUsedColorEffect(AssetID effect_id) {


        int[] filter_list;

        if (effect_id == null){

            filter_list = null;
        }else{

            filter_list = new int[]{
                    effect_id.id
            };
        }

        _Bundle.putIntArray(XTRA_COLOR_EFFECT_LIST, filter_list);
    }

    @SuppressWarnings("unused")
    public void setUsedPaster(List<DIYOverlayDescriptor> dods) {

        // Each overlay adds one paster entry: 1 for a text-only overlay, otherwise its id cast to
        // int. A font is collected only when fontId is not -1. Example: a text-only overlay with
        // font 5 and an overlay with id 12 and fontId -1 give pasters [1, 12] and fonts [5].
        int [] paster_list = null;
        List<Integer> font_list = null;

        // A null or empty list leaves both arrays null, so both keys are stored as null.
        if (dods != null && dods.size() != 0){

            paster_list = new int[dods.size()];
            font_list = new ArrayList<Integer>();

            for (int i = 0; i < dods.size(); i++){

                DIYOverlayDescriptor dod = dods.get(i);

                paster_list[i] = dod.isTextOnly ? 1 : (int)dod.id;
                if (dod.fontId != -1)
                font_list.add((int)dod.fontId);
            }
        }

        int [] fonts = null;
        // Stays null, not an empty array, when no overlay names a font.
        if (font_list != null && font_list.size() > 0){

            fonts = new int[font_list.size()];

            for (int i = 0; i < font_list.size(); i++){
                fonts[i] = font_list.get(i);
            }
        }
        _Bundle.putIntArray(XTRA_FONT_LIST, fonts);
        _Bundle.putIntArray(XTRA_PASTER_LIST, paster_list);
    }

    @SuppressWarnings("unused")
    public void setUsedMusic(AssetID asset_id) {

        int [] music_list = null;

        if (asset_id == null){

            // Only assets of type 1 are recorded; an asset of any other type stores a null list,
            // as a null asset does.
            music_list = null;
        }else if (asset_id.type  == 1){ // sound asset type

            music_list = new int[]{
                    asset_id.id
            };
        }
        _Bundle.putIntArray(XTRA_MUSIC_LIST, music_list);
    }

    @SuppressWarnings("unused")
    public void fromProject(Project proj) {
        AssetID mv = proj.getResolvedMV();
        setUsedMV(mv);

        AssetID music = proj.getResolvedAudioMix();
        setUsedMusic(music);

        AssetID filter = proj.getColorEffect();
        setUsedColorEffect(filter);
        setUsedPaster(proj.getDIYOverlays());
    }

    public int[] getUsedMVList() {

        return _Bundle.getIntArray(XTRA_MV_LIST);
    }

    public int[] getUsedMusicList() {

        return _Bundle.getIntArray(XTRA_MUSIC_LIST);
    }

    public int[] getUsedColorEffectList() {

        return _Bundle.getIntArray(XTRA_COLOR_EFFECT_LIST);
    }

    public int[] getUsedPasterList() {

        return _Bundle.getIntArray(XTRA_PASTER_LIST);
    }

    public int[] getUsedFontList(){
        return _Bundle.getIntArray(XTRA_FONT_LIST);
    }

    public boolean isWithMV(){
        int[] list = getUsedMVList();
        // True only when an MV list was stored with at least one entry.
        return list != null && list.length > 0;
    }
}
