package sdk.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The rows of the downloads (DownloadContract): content://AUTHORITY/downloads and
 * .../downloads/ID. DownloadService names the authority and the database from its package before
 * the first call. A new row starts the service; every change is announced on the table's URI,
 * which the service watches.
 */
public class DownloadProvider extends ContentProvider {

    private static final int DOWNLOADS = 1;
    private static final int DOWNLOADS_ID = 2;

    private static UriMatcher sURIMatcher;
    private static String sDbName;

    private SQLiteOpenHelper mOpenHelper;

    public static void setUriMatcher(String authority) {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(authority, DownloadContract.TABLE, DOWNLOADS);
        matcher.addURI(authority, DownloadContract.TABLE + "/#", DOWNLOADS_ID);
        sURIMatcher = matcher;
    }

    public static void setDbName(String name) {
        sDbName = name;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name) {
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DownloadContract.TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, method INTEGER DEFAULT 0,"
                    + " no_integrity INTEGER DEFAULT 0, hint TEXT, _data TEXT, mimetype TEXT,"
                    + " destination INTEGER DEFAULT 0, visibility INTEGER DEFAULT 0,"
                    + " control INTEGER DEFAULT 0, status INTEGER DEFAULT " + DownloadContract.STATUS_PENDING + ","
                    + " numfailed INTEGER DEFAULT 0, lastmod INTEGER, createmod INTEGER, extras TEXT,"
                    + " cookiedata TEXT, useragent TEXT, referer TEXT, total_bytes INTEGER DEFAULT -1,"
                    + " current_bytes INTEGER DEFAULT 0, etag TEXT, data_1 TEXT, data_2 TEXT, data_3 TEXT,"
                    + " data_4 TEXT, data_5 TEXT, data_6 TEXT, data_7 TEXT, data_8 TEXT, data_9 TEXT,"
                    + " data_10 INTEGER, iswebicon INTEGER DEFAULT 0, scanned INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db() {
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseHelper(getContext(), sDbName);
        }
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * The selection of the URI: the whole table, or one row ANDed with the caller's selection.
     */
    private static String where(Uri uri, String selection) {
        switch (sURIMatcher.match(uri)) {
            case DOWNLOADS:
                return selection;
            case DOWNLOADS_ID:
                String row = "_id = " + ContentUris.parseId(uri);
                return selection == null ? row : row + " AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c = db().query(DownloadContract.TABLE, projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sURIMatcher.match(uri) != DOWNLOADS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues(values);
        long now = System.currentTimeMillis();
        if (!row.containsKey("lastmod")) {
            row.put("lastmod", now);
        }
        if (!row.containsKey("createmod")) {
            row.put("createmod", now);
        }
        // DownloadService removes rows whose data_10 is a day old
        if (!row.containsKey("data_10")) {
            row.put("data_10", now);
        }
        long id = db().insert(DownloadContract.TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Context context = getContext();
        context.startService(new Intent(context, DownloadService.class));
        Uri ret = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        context.getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db().update(DownloadContract.TABLE, values, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(DownloadContract.TABLE, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
