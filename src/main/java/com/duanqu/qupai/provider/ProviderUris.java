package com.duanqu.qupai.provider;

import android.content.Context;
import android.net.Uri;

/**
 * The content URIs of the resource provider, under the authority "<package>.provider". Paths
 * name the resource kind (music, mv, font, filter, diy = pasters) and a view of it (new, lock,
 * local, download, all, category ...).
 */
public class ProviderUris {

    public final Uri AUTHORITY_URI;

    public final Uri MUSIC;
    public final Uri MUSIC_NEW;

    public final Uri MV;
    public final Uri MV_LOCK;

    public final Uri FONT;
    public final Uri FONT_NEW;
    public final Uri FONT_LOCK;

    public final Uri FILTER_LOCAL;

    public final Uri DIY;
    public final Uri DIY_ID;
    public final Uri DIY_LOCK;
    public final Uri DIY_DOWNLOAD;
    public final Uri PASTER_NEW;
    public final Uri DIY_CATEGORY;
    public final Uri DIY_CATEGORY_ALL;
    public final Uri DIY_CATEGORY_DOWNLOAD;
    public final Uri DIY_CONTENT;

    public ProviderUris(Context context) {
        AUTHORITY_URI = Uri.parse("content://" + getAuthority(context));

        MUSIC = Uri.withAppendedPath(AUTHORITY_URI, "music");
        MUSIC_NEW = Uri.withAppendedPath(MUSIC, "new");

        MV = Uri.withAppendedPath(AUTHORITY_URI, "mv");
        MV_LOCK = Uri.withAppendedPath(MV, "lock");

        FONT = Uri.withAppendedPath(AUTHORITY_URI, "font");
        FONT_NEW = Uri.withAppendedPath(FONT, "new");
        FONT_LOCK = Uri.withAppendedPath(FONT, "lock");

        FILTER_LOCAL = Uri.withAppendedPath(AUTHORITY_URI, "filter/local");

        DIY = Uri.withAppendedPath(AUTHORITY_URI, "diy");
        DIY_ID = Uri.withAppendedPath(DIY, "id");
        DIY_LOCK = Uri.withAppendedPath(DIY, "lock");
        DIY_DOWNLOAD = Uri.withAppendedPath(DIY, "download");
        PASTER_NEW = Uri.withAppendedPath(DIY, "new");
        DIY_CATEGORY = Uri.withAppendedPath(DIY, "category");
        DIY_CATEGORY_ALL = Uri.withAppendedPath(DIY_CATEGORY, "all");
        DIY_CATEGORY_DOWNLOAD = Uri.withAppendedPath(DIY_CATEGORY, "download");
        DIY_CONTENT = Uri.withAppendedPath(DIY_CATEGORY, "group/content");
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }
}
