package com.duanqu.qupai.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.duanqu.qupai.dao.local.database.SQLiteHelperOrm;

/**
 * The resource provider at "<package>.provider" (ProviderUris) over the app's database: the
 * resource table "videoEditResource" (resourceType 1 music, 5 font, 6 filter, 7 MV, 8 paster,
 * 9 the music of an MV) and the paster category table "diy_category".
 * <p>
 * recommend: 0 recommended by the server, 1 downloaded by the user, 2 built in, 3 no longer
 * recommended, 4 removed by the user (never listed again). isLocal: 0 not downloaded, 1
 * downloaded, 2 downloading, 3 a category downloaded in part, 4 downloading by itself.
 * <p>
 * Selections: "notify" with [type, id] (or [id] for a category) addresses one row; "imv_music"
 * with MV ids addresses the music of those MVs. Other calls give the ids as selectionArgs with no
 * selection. Every change notifies the list URI of the kind it touched.
 */
public class RecommendMusicProvider extends ContentProvider {

    public static final String AUTHORITY = "com.duanqu.qupai.provider";

    static final String TABLE_RESOURCE = "videoEditResource";
    static final String TABLE_CATEGORY = "diy_category";

    static final int ROOT = 100;
    static final int MUSIC = 1;
    static final int MUSIC_NEW = 2;
    static final int DIY_NEW = 5;
    static final int MV = 20;
    static final int MV_LOCK = 21;
    static final int FONT = 36;
    static final int FONT_ID = 37;
    static final int FONT_NEW = 38;
    static final int FONT_LOCK = 39;
    static final int FILTER_LOCAL = 60;
    static final int DIY = 200;
    static final int DIY_CATEGORY = 201;
    static final int DIY_CATEGORY_ALL = 202;
    static final int DIY_CATEGORY_DOWNLOAD = 203;
    static final int DIY_ID = 204;
    static final int DIY_CONTENT = 205;
    static final int DIY_DOWNLOAD = 206;
    static final int DIY_LOCK = 209;
    static final int DIY_CATEGORY_WITH_ID = 244;
    static final int DIY_WITH_ID = 507;

    public static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, null, ROOT);
        MATCHER.addURI(AUTHORITY, "music", MUSIC);
        MATCHER.addURI(AUTHORITY, "music/new", MUSIC_NEW);
        MATCHER.addURI(AUTHORITY, "mv", MV);
        MATCHER.addURI(AUTHORITY, "mv/lock", MV_LOCK);
        MATCHER.addURI(AUTHORITY, "font", FONT);
        MATCHER.addURI(AUTHORITY, "font/new", FONT_NEW);
        MATCHER.addURI(AUTHORITY, "font/lock", FONT_LOCK);
        MATCHER.addURI(AUTHORITY, "font/#", FONT_ID);
        MATCHER.addURI(AUTHORITY, "filter/local", FILTER_LOCAL);
        MATCHER.addURI(AUTHORITY, "diy", DIY);
        MATCHER.addURI(AUTHORITY, "diy/id", DIY_ID);
        MATCHER.addURI(AUTHORITY, "diy/new", DIY_NEW);
        MATCHER.addURI(AUTHORITY, "diy/lock", DIY_LOCK);
        MATCHER.addURI(AUTHORITY, "diy/download", DIY_DOWNLOAD);
        MATCHER.addURI(AUTHORITY, "diy/#", DIY_WITH_ID);
        MATCHER.addURI(AUTHORITY, "diy/category", DIY_CATEGORY);
        MATCHER.addURI(AUTHORITY, "diy/category/all", DIY_CATEGORY_ALL);
        MATCHER.addURI(AUTHORITY, "diy/category/download", DIY_CATEGORY_DOWNLOAD);
        MATCHER.addURI(AUTHORITY, "diy/category/group/content", DIY_CONTENT);
        MATCHER.addURI(AUTHORITY, "diy/category/#", DIY_CATEGORY_WITH_ID);
    }

    /**
     * Listed rows: those still recommended, and the others only while downloaded (or
     * downloading); never those the user removed.
     */
    private static final String LISTED = "recommend <> 4 AND (recommend = 0 OR isLocal <> 0)";

    private static final String RESOURCE_ORDER = "recommend = 0 DESC, downloadTime DESC, _id";

    private static final String CATEGORY_ORDER = "recommend = 0 DESC, priority, downloadTime DESC";

    private SQLiteHelperOrm _Helper;

    @Override
    public boolean onCreate() {
        _Helper = new SQLiteHelperOrm(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = TABLE_RESOURCE;
        String where;
        String[] args = null;
        String order = RESOURCE_ORDER;
        switch (MATCHER.match(uri)) {
            case MUSIC:
                where = "resourceType IN (1, 9) AND " + LISTED;
                break;
            case MUSIC_NEW:
                where = "resourceType = 1 AND isNew = 1 AND recommend <> 4";
                break;
            case MV:
                where = "resourceType = 7 AND " + LISTED;
                break;
            case FONT:
                where = "resourceType = 5 AND recommend <> 4";
                break;
            case FONT_ID:
                where = "resourceType = 5 AND ID = ?";
                args = new String[]{String.valueOf(ContentUris.parseId(uri))};
                break;
            case FONT_NEW:
                where = "resourceType = 5 AND isNew = 1 AND recommend <> 4";
                break;
            case FILTER_LOCAL:
                where = "resourceType = 6 AND isLocal = 1";
                order = "_id";
                break;
            case DIY:
                where = "resourceType = 8 AND recommend <> 4";
                break;
            case DIY_NEW:
                where = "resourceType = 8 AND isNew = 1 AND recommend <> 4";
                break;
            case DIY_WITH_ID:
                where = "resourceType = 8 AND ID = ?";
                args = new String[]{String.valueOf(ContentUris.parseId(uri))};
                break;
            case DIY_DOWNLOAD:
                // Single pasters downloaded from a category that is not downloaded as a whole.
                where = "resourceType = 8 AND isLocal = 1 AND recommend <> 4 AND category_id NOT IN"
                        + " (SELECT ID FROM " + TABLE_CATEGORY + " WHERE isLocal IN (1, 3))";
                order = "downloadTime DESC";
                break;
            case DIY_CATEGORY_ALL:
                where = "resourceType = 8 AND category_id = ?";
                args = firstArg(selectionArgs);
                order = "_id";
                break;
            case DIY_CONTENT:
                // The group of category 200 is the fonts.
                args = firstArg(selectionArgs);
                if ("200".equals(args[0])) {
                    where = "resourceType = 5 AND recommend <> 4";
                    args = null;
                } else {
                    where = "resourceType = 8 AND category_id = ? AND recommend <> 4";
                }
                order = "_id";
                break;
            case DIY_CATEGORY:
                table = TABLE_CATEGORY;
                where = LISTED;
                order = CATEGORY_ORDER;
                break;
            case DIY_CATEGORY_WITH_ID:
                table = TABLE_CATEGORY;
                where = "ID = ?";
                args = new String[]{String.valueOf(ContentUris.parseId(uri))};
                order = null;
                break;
            case DIY_CATEGORY_DOWNLOAD:
                table = TABLE_CATEGORY;
                where = "isLocal IN (1, 3) AND recommend <> 4";
                order = CATEGORY_ORDER;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            order = sortOrder;
        }
        Cursor c = _Helper.getReadableDatabase().query(table, projection, where, args, null, null, order);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        String table;
        Uri notify;
        switch (match) {
            case MUSIC:
            case MV:
            case FONT:
            case DIY:
                table = TABLE_RESOURCE;
                notify = uri;
                break;
            case DIY_CATEGORY:
                table = TABLE_CATEGORY;
                notify = uri;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long row = _Helper.getWritableDatabase().insert(table, null, values);
        if (row < 0) {
            return null;
        }
        notifyChange(notify);
        Long id = values.getAsLong("ID");
        return ContentUris.withAppendedId(uri, id != null ? id : row);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = _Helper.getWritableDatabase();
        int count;
        Uri notify;
        switch (MATCHER.match(uri)) {
            case ROOT:
            case MUSIC:
            case MV:
            case FONT:
            case DIY:
                // [type, id]
                count = db.update(TABLE_RESOURCE, values, "resourceType = ? AND ID = ?", selectionArgs);
                notify = MATCHER.match(uri) == ROOT ? kindUri(selectionArgs[0]) : uri;
                break;
            case DIY_CATEGORY:
                // [category id]
                count = db.update(TABLE_CATEGORY, values, "ID = ?", firstArg(selectionArgs));
                notify = Uri.withAppendedPath(uri, selectionArgs[0]);
                break;
            case MV_LOCK: {
                ContentValues unlock = new ContentValues();
                unlock.put("lock", 0);
                count = db.update(TABLE_RESOURCE, unlock, "resourceType = 7", null);
                notify = kindUri("7");
                break;
            }
            case FONT_LOCK: {
                ContentValues unlock = new ContentValues();
                unlock.put("lock", 0);
                count = db.update(TABLE_RESOURCE, unlock, "resourceType = 5 AND ID = ?", firstArg(selectionArgs));
                notify = kindUri("5");
                break;
            }
            case DIY_LOCK: {
                ContentValues unlock = new ContentValues();
                unlock.put("isLocked", 0);
                count = db.update(TABLE_CATEGORY, unlock, "ID = ?", firstArg(selectionArgs));
                unlock = new ContentValues();
                unlock.put("lock", 0);
                count += db.update(TABLE_RESOURCE, unlock, "resourceType = 8 AND category_id = ?",
                        firstArg(selectionArgs));
                notify = categoryUri();
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            notifyChange(notify);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = _Helper.getWritableDatabase();
        if (selectionArgs == null || selectionArgs.length == 0) {
            return 0;
        }
        int count;
        switch (MATCHER.match(uri)) {
            case MUSIC:
                // "imv_music": the music rows of the given MVs
                count = db.delete(TABLE_RESOURCE, ("imv_music".equals(selection) ? "resourceType = 9"
                        : "resourceType = 1") + " AND ID IN (" + placeholders(selectionArgs.length) + ")", selectionArgs);
                break;
            case MV:
                count = db.delete(TABLE_RESOURCE, "resourceType = 7 AND ID IN ("
                        + placeholders(selectionArgs.length) + ")", selectionArgs);
                break;
            case FONT:
                count = db.delete(TABLE_RESOURCE, "resourceType = 5 AND ID IN ("
                        + placeholders(selectionArgs.length) + ")", selectionArgs);
                break;
            case DIY:
                count = db.delete(TABLE_RESOURCE, "resourceType = 8 AND ID IN ("
                        + placeholders(selectionArgs.length) + ")", selectionArgs);
                break;
            case DIY_CATEGORY:
                // the category and its pasters
                count = db.delete(TABLE_CATEGORY, "ID = ?", firstArg(selectionArgs));
                db.delete(TABLE_RESOURCE, "resourceType = 8 AND category_id = ?", firstArg(selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private static String[] firstArg(String[] selectionArgs) {
        return new String[]{selectionArgs[0]};
    }

    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

    private Uri categoryUri() {
        return Uri.parse("content://" + AUTHORITY + "/diy/category");
    }

    /**
     * The list URI of a resource type.
     */
    private Uri kindUri(String type) {
        final String path;
        switch (Integer.parseInt(type)) {
            case 1:
            case 9:
                path = "music";
                break;
            case 5:
                path = "font";
                break;
            case 6:
                path = "filter/local";
                break;
            case 7:
                path = "mv";
                break;
            default:
                path = "diy";
                break;
        }
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
