/*
 * Keeps an in-memory list of DownloadInfo objects in step with the rows of the download content
 * provider, and starts a DownloadThread for each download that is ready and due. onCreate points
 * the provider at an authority and database named after the app package and registers an observer
 * on the content URI. It then trims finished rows, deletes rows older than a day and removes files
 * in the download cache directory that no row references, before starting the scheduler thread.
 * insertDownload, updateDownload and deleteDownload take a cursor row and a list index, so
 * mDownloads must stay aligned with the order in which rows are walked. Binding is refused; the
 * service is driven only by start requests.
 */
package sdk.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class DownloadService extends Service {

    /**
     * DownloadInfo entries addressed by index in provider row order; the list is raw, so every
     * read casts.
     */
    ArrayList mDownloads;

    SchedulerThread mScheduler;
    private DownloadObserver mObserver;
    
    boolean mPending;
    
    boolean mScanning;
    
    DownloadMediaScanner mMediaScanner;

    static boolean sSomeFlag = false;

    /**
     * Returns -1 for a completed download, 0 to start now, or the milliseconds until its restart
     * time. Only status 193 with at least one failure can wait: a restart time of 5000 at now 3000
     * gives 2000, while a restart time of 2000 gives 0.
     */
    long getDelay(
    		int index,
    		long now
    				) {
        long delay;

        final DownloadInfo download = ((DownloadInfo) mDownloads.get(index));
        if (DownloadContract.isStatusCompleted(download.mStatus)) {
            delay = -1;
        } else if (download.mStatus != 193) {
            delay = 0;
        } else if (download.mNumFailed == 0) {
            delay = 0;
        } else {
            final long last = download.restartTime();
            delay = (last <= now) ? 0 : (last - now);
        }

        return delay;
    }

    /**
     * Deletes each file in the download cache directory, other than lost+found and recovery, whose
     * path is not stored in any row's _data column.
     */
    private void deleteOrphanedFiles() {
        File to = Environment.getDownloadCacheDirectory();
        File[] toList = to.listFiles();

        if (toList != null) {
            HashSet originalPaths = new HashSet();
            for (int i = 0; i < toList.length; ++i) {
            	final String fileName = toList[i].getName();
                if (fileName.equals("lost+found") || fileName.equalsIgnoreCase("recovery")) {
                    continue;
                }
                originalPaths.add(toList[i].getPath());
            }

            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(
                		DownloadContract.CONTENT_URI, new String[] { "_data" }, null,null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Paths still known to the provider are taken out of the set, leaving only
                        // unreferenced files for deletion.
                        originalPaths.remove(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            for (Iterator iter = originalPaths.iterator(); iter.hasNext();) {
                File f = new File((String) iter.next());
                f.delete();
            }
        }
    }

    private boolean isValid(String path) {
        return true;
    }

    /**
     * Calls scanFile(path, mimeType) on mScanner through reflection while holding the service
     * lock. On success it marks the download scanned in memory and, when a cursor is given, writes
     * scanned=1 to the row at the cursor's _id. A null scanner or any exception returns false.
     */
    boolean scanFile(Cursor cursor, int index) {
    	
        final DownloadInfo download = (DownloadInfo) mDownloads.get(index);

        synchronized (this) {
            if (mScanner != null) {
                try {
                    Method method = mScanner.getClass().getMethod(
                            "scanFile", String.class, String.class );
                    method.invoke(mScanner, download.mFileName, download.mMimeType);
                    download.mMediaScanned = true;

                    if (cursor != null) {
                        ContentValues values = new ContentValues();
                        values.put("scanned", 1);
                        getContentResolver().update(
                                ContentUris.withAppendedId(
                                		DownloadContract.CONTENT_URI,
                                        cursor.getLong(cursor.getColumnIndexOrThrow(
                                                "_id"))), values, null, null);
                    }
                    return true;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Builds a DownloadInfo from the cursor's current row, inserts it at index, and starts a
     * thread for it when it is ready and due.
     */
    final void insertDownload(Cursor cursor, 
    		int index,
    		boolean isNetworkAvailable,
    		boolean gotUpdate,
    		long now) {
        int statusColumn = cursor.getColumnIndexOrThrow("status");
        int failedColumn = cursor.getColumnIndexOrThrow(
                "numfailed");
        int method = cursor.getInt(cursor.getColumnIndexOrThrow(
                "method"));
        // The method column packs two values: the low 28 bits become the method and the bits above
        // become flags, so 0x30000005 gives method 5 and flags 3.
        DownloadInfo download = new DownloadInfo(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("uri")),
                cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow("hint")),
                cursor.getString(cursor.getColumnIndexOrThrow("_data")),
                cursor.getString(cursor.getColumnIndexOrThrow("mimetype")),
                cursor.getInt(cursor.getColumnIndexOrThrow(
                        "destination")),
                cursor.getInt(cursor.getColumnIndexOrThrow("visibility")),
                cursor.getInt(cursor.getColumnIndexOrThrow("control")),
                cursor.getInt(statusColumn),
                cursor.getInt(failedColumn),
                0xfffffff & method,
                method >> 28,
                cursor.getLong(cursor.getColumnIndexOrThrow(
                        "lastmod")),
                cursor.getLong(cursor.getColumnIndexOrThrow(
                        "createmod")),
                cursor.getString(cursor.getColumnIndexOrThrow("extras")),
                cursor.getString(cursor.getColumnIndexOrThrow("cookiedata")),
                cursor.getString(cursor.getColumnIndexOrThrow("useragent")),
                cursor.getString(cursor.getColumnIndexOrThrow("referer")),
                cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")),
                cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")),
                cursor.getString(cursor.getColumnIndexOrThrow("etag")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_1")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_2")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_3")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_4")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_5")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_6")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_7")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_8")),
                cursor.getString(cursor.getColumnIndexOrThrow("data_9")),
                cursor.getLong(cursor.getColumnIndexOrThrow("data_10")),
                cursor.getInt(cursor.getColumnIndexOrThrow("iswebicon")),
                cursor.getInt(cursor.getColumnIndexOrThrow(
                        "scanned")) == 1);

        mDownloads.add(index, download);
        
        if (download.isReadyToStart(isNetworkAvailable, gotUpdate) && download.isDueForStart(now)) {
            if (download.mHasActiveThread) {
                // A download already flagged with a running thread must not get a second one.
                throw new IllegalStateException("Multiple threads on same download on insert");
            }
            // Status 192 is stored before the thread starts; the provider is written only when the
            // value changes.
            if (download.mStatus != 192) {
                download.mStatus = 192;
                ContentValues values = new ContentValues();
                values.put("status", download.mStatus);
                getContentResolver().update(ContentUris.withAppendedId(
                		DownloadContract.CONTENT_URI, download.mId), values, null, null);
            }

            DownloadThread thread = new DownloadThread(this, download);
            // The flag is set before start, so a later insert or update for the same entry sees a
            // running thread.
            download.mHasActiveThread = true;
            thread.start();
            download.mPendingStart = false;
        }
    }

    /**
     * Refreshes the entry at index from the cursor row in place; string fields go through
     * readString, so unchanged values keep their old String objects.
     */
    final void updateDownload(Cursor cursor,
    		int index,
    		boolean isNetworkAvailable,
    		boolean gotUpdate,
    		long now) {
        DownloadInfo download = (DownloadInfo) mDownloads.get(index);
        final int statusColumn = cursor.getColumnIndexOrThrow("status");
        final int failedColumn = cursor.getColumnIndexOrThrow("numfailed");
        download.mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        download.mUri = readString(download.mUri, cursor, "uri");
        download.mNoIntegrity = cursor.getInt(cursor.getColumnIndexOrThrow("no_integrity")) == 1;
        download.mHint = readString(download.mHint, cursor, "hint");
        download.mFileName = readString(download.mFileName, cursor, "_data");
        download.mMimeType = readString(download.mMimeType, cursor, "mimetype");

        download.mDestination = cursor.getInt(cursor.getColumnIndexOrThrow(
                "destination"));
        download.mVisibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));

        // mControl is written under the download's own monitor, so code locking that object sees a
        // consistent value.
        synchronized (download) {
            download.mControl = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "control"));
        }
        
        download.mStatus = cursor.getInt(statusColumn);
        download.mNumFailed = cursor.getInt(failedColumn);
        final int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        download.mMethod = 0xfffffff & method;
        download.mMethodFlags = method >> 28;
        download.mLastMod = cursor.getLong(cursor.getColumnIndexOrThrow(
                "lastmod"));
        download.mCreateMod = cursor.getLong(cursor.getColumnIndexOrThrow(
                "createmod"));

        download.mCookies = readString(download.mCookies, cursor, "cookiedata");
        download.mExtras = readString(download.mExtras, cursor, "extras");
        download.mUserAgent = readString(download.mUserAgent, cursor, "useragent");
        download.mReferer = readString(download.mReferer, cursor, "referer");
        download.mTotalBytes = cursor.getInt(cursor.getColumnIndexOrThrow(
                "total_bytes"));
        download.mCurrentBytes = cursor.getInt(cursor.getColumnIndexOrThrow(
                "current_bytes"));

        download.mETag = readString(download.mETag, cursor, "etag");

        // Unlike insertDownload, the due check here is isDueForRestart, and status 192 is written
        // to the provider even if it is already set.
        if (!download.isReadyToStart(isNetworkAvailable, gotUpdate)) {
            return;
        } else if (download.isDueForRestart(now)) {
            if (download.mHasActiveThread) {
                throw new IllegalStateException("Multiple threads on same download on update");
            }
            download.mStatus = 192;
            ContentValues values = new ContentValues();
            values.put("status", download.mStatus);
            getContentResolver().update(ContentUris.withAppendedId(
            		DownloadContract.CONTENT_URI, download.mId), values, null, null);

            DownloadThread thread = new DownloadThread(this, download);
            download.mHasActiveThread = true;
            thread.start();
            download.mPendingStart = false;
        }
        return;
    }

    /**
     * A download with status 192 is only marked 490 in memory and its file is kept. Otherwise its
     * file is deleted when the destination is non-zero and a file name is set. The entry leaves
     * the list in both cases, which shifts later indexes down by one.
     */
    void deleteDownload(
    		int index
    				) {
        DownloadInfo download = (DownloadInfo) mDownloads.get(index);
        if (download.mStatus == 192) {
            download.mStatus = 490;
        } else if (download.mDestination != 0 &&
                        download.mFileName != null) {
            new File(download.mFileName).delete();
        }
        mDownloads.remove(index);
    }

    private void deleteOldDownloads() {
    	
        // The cutoff is 24 hours (86,400,000 ms) before now; rows whose data_10 is older are
        // deleted together with their files.
        final long end = System.currentTimeMillis() - 86400000L;

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    DownloadContract.CONTENT_URI,
                    new String[] {
                            "_id",
                            "_data"
                    },
                    "data_10 < '" + end + "'",
                    null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final int idIndex = cursor
                            .getColumnIndexOrThrow("_id");
                    // The row is deleted first, then the file at its _data path if that path is
                    // set and the file exists.
                    getContentResolver().delete(
                            ContentUris.withAppendedId(DownloadContract.CONTENT_URI,
                                    cursor.getLong(idIndex)), null, null);
                    final String path = cursor.getString(cursor
                            .getColumnIndex("_data"));
                    final File file = path == null ? null : new File(path);
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                }
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Keeps at most 1000 rows with status 200 or above, deleting the oldest by lastmod first: with
     * 1003 such rows recyclableRow is 3, so the first three rows in the cursor are deleted.
     */
    private void trimDownloads() {

        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(
                    DownloadContract.CONTENT_URI,
                    new String[] {
                            "_id"
                    },
                    "status >= '200'",
                    null, "lastmod");

            if (cursor == null) {
                return;
            }

            if (cursor.moveToFirst()) {
                int recyclableRow = cursor.getCount() - 1000;
                final int index = cursor
                        .getColumnIndexOrThrow("_id");
                while (recyclableRow > 0) {
                    getContentResolver().delete(
                            ContentUris.withAppendedId(DownloadContract.CONTENT_URI,
                                    cursor.getLong(index)), null, null);
                    // Stops early if the cursor runs out before the count reaches zero.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    recyclableRow--;
                }

            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    final boolean isDownloadActive(int index) {
        DownloadInfo download = (DownloadInfo) mDownloads.get(index);
        return download.isActive();
    }

    final boolean isScannerAvailable() {
        return mScanner != null;
    }
    
  /**
   * True only for an unscanned download with destination 0, a success status and a MIME type that
   * isValid rejects.
   */
  final boolean needsScan(int index) {
      final DownloadInfo download = (DownloadInfo) mDownloads.get(index);
      return (!download.mMediaScanned && download.mDestination == 0 &&
              DownloadContract.isStatusSuccess(download.mStatus) &&
              !isValid(download.mMimeType));
  }
    
  /**
   * Marks work pending and creates the scheduler thread only when none has been created; the lock
   * keeps two callers from creating two threads.
   */
  final void startScheduler() {
      synchronized (this) {
          mPending = true;
          if (mScheduler == null) {
              mScheduler = new SchedulerThread(this);
              mScheduler.start(); 
          }
      }
  }

    /**
     * Returns the column's value but reuses the existing String when the text is unchanged. With
     * no old value it reads the column directly. Otherwise it copies the column into mCopyBuffer
     * and, if the lengths match, compares characters from the end, returning a new String from the
     * copy on the first difference or the old instance when all match. A length mismatch reads the
     * column directly.
     */
    private String readString(String readInstance, Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndexOrThrow(columnName);
        String output;

        if (readInstance == null) {
            output = cursor.getString(index);
        } else {
            if (mCopyBuffer == null) {
                mCopyBuffer = new CharArrayBuffer(128);
            }
            cursor.copyStringToBuffer(index, mCopyBuffer);

            final int readSize = mCopyBuffer.sizeCopied;

            if (readSize == readInstance.length()) {
                if (mDataBuffer == null || mDataBuffer.sizeCopied < readSize) {
                    mDataBuffer = new CharArrayBuffer(readSize);
                }
                char[] readBuffer = mDataBuffer.data;
                char[] copyBuffer = mCopyBuffer.data;
                readInstance.getChars(0, readSize, readBuffer, 0);

                for (int i = readSize - 1; i >= 0; --i) {
                    if (readBuffer[i] != copyBuffer[i]) {
                        output = new String(copyBuffer, 0, readSize);
                        return output;
                    }
                }
                output = readInstance;
            } else {
                output = cursor.getString(index);
            }
        }
        return output;
    }

    /**
     * Scratch buffers kept between readString calls so that comparing a column does not allocate
     * each time.
     */
    CharArrayBuffer mDataBuffer; 
    CharArrayBuffer mCopyBuffer;

    /**
     * Object whose scanFile(String, String) is called reflectively; onCreate sets it to null.
     */
    Object mScanner;

    @Override
    public IBinder onBind(Intent i) {
        // Binding always throws; clients start the service instead.
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // Creates the list through a reflective factory call when that class is present; any
            // failure leaves mDownloads null, and a plain ArrayList is used instead.
            Class<?> clazz = Class.forName("com.google.android.collect.Lists");
            Method method = clazz.getMethod("newArrayList");
            mDownloads = (ArrayList) method.invoke(null);
        } catch (Exception ex) {
        }
        if (mDownloads == null) {
            mDownloads = new ArrayList();
        }

        mObserver = new DownloadObserver(this);
        String PAC = getPackageName();
        
        // Authority and database name come from the package, so package com.example yields
        // sdk.download.com.example and com.example.downloads.db; both are set before any provider
        // call below.
        String authority = "sdk.download."+PAC;
        DownloadContract.setAuthority(authority);
        DownloadProvider.setUriMatcher(authority);
        DownloadProvider.setDbName(PAC +".downloads.db");
        getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, true, mObserver);
        mScanner = null;
        mScanning = false;
        mMediaScanner = new DownloadMediaScanner(this);
        // Cleanup runs before the scheduler starts: trim finished rows, drop day-old rows, then
        // delete unreferenced cache files.
        trimDownloads();
        deleteOldDownloads();
        deleteOrphanedFiles();
        startScheduler();
    }

    @Override
    public void onDestroy() {
        // Stops the change notifications registered in onCreate.
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Each start request marks work pending and creates the scheduler only if none has been
        // created yet.
        startScheduler();
    }

}
