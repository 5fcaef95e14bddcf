package com.duanqu.qupai.asset;

import android.content.Context;
import android.graphics.Typeface;

import com.duanqu.qupai.stage.TypefaceConfig;

import java.util.List;

/**
 * The assets the editor offers, by kind. A client attached with attachClient hears of changes.
 */
public abstract class AssetRepository {

    public enum Kind {
        FILTER,
        SOUND,
        MV,
        FONT,
        FONT_NEW,
        DIY,
        DIY_NEW,
        DIY_CATEGORY,
        /** every kind */
        ALL,
    }

    public abstract void attachClient(AssetRepositoryClient client);

    public abstract void detachClient(AssetRepositoryClient client);

    public abstract List<? extends AssetInfo> find(Kind kind);

    public abstract AssetInfo find(Kind kind, long id);

    /**
     * The assets of one group (paster category) of the kind.
     */
    public abstract List<? extends AssetInfo> findGroup(Kind kind, int group_id);

    public abstract List<? extends AssetGroup> getGroupList(Kind kind);

    /**
     * Marks the new items of the kind as seen.
     */
    public abstract void clearNew(Kind kind);

    public abstract AssetInfo resolveAsset(AssetID id);

    public abstract AssetBundle resolveAssetBundle(AssetID id);

    public abstract String getParameter(String key, String def_value);

    /**
     * URI of the image stored under key, else the built-in image def_value.
     */
    public abstract String getImage(String key, String def_value);

    public abstract DownloadManager getDownloadManager();

    public abstract FontResolver getFontResolver();

    public abstract RepositoryEditor getEditor();

    /**
     * Marks the asset as used; true when that changed how it shows.
     */
    public boolean onAssetUsed(AssetInfo asset) {
        final RepositoryEditor editor = getEditor();
        return editor != null && editor.onAssetUsed(asset);
    }

    public abstract void shareToWX(Context context, String title, String thumbnail_url, String share_url,
                                   String desc, int type, long id);

    /**
     * A font family that is the number of a font known to the font resolver gives that font;
     * other names give null, so the caller falls back to its own fonts.
     */
    public TypefaceConfig resolveTypeface(String font_family) {
        final FontResolver resolver = getFontResolver();
        if (resolver == null || font_family == null) {
            return null;
        }
        final long font_id;
        try {
            font_id = Long.parseLong(font_family);
        } catch (NumberFormatException e) {
            return null;
        }
        if (!resolver.isFontExit(font_id)) {
            return null;
        }
        final Typeface tf = resolver.getTypefaceByFont(font_id);
        return tf == null ? null : new TypefaceConfig(tf, false);
    }
}
