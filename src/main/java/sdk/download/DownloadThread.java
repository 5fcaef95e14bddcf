package sdk.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one download: fetches its URI over HTTP into its file (the row's _data, else the hint,
 * else the download cache directory), reports the bytes to the row as they come, and writes the
 * final status. A failure of the connection is retried later (193) until MAX_RETRIES; an HTTP
 * error ends the download with that code. A download cancelled (490) or paused by the app stops
 * at the next block.
 */
public class DownloadThread extends Thread {

    private static final int BUFFER_SIZE = 4096;
    private static final long PROGRESS_INTERVAL = 1500;
    private static final int TIMEOUT = 20000;
    private static final int MAX_REDIRECTS = 5;

    private final DownloadService mService;
    private final DownloadInfo mInfo;

    public DownloadThread(DownloadService service, DownloadInfo info) {
        super("DownloadThread-" + info.mId);
        mService = service;
        mInfo = info;
    }

    private File target(URL url) {
        if (!TextUtils.isEmpty(mInfo.mFileName)) {
            return new File(mInfo.mFileName);
        }
        if (!TextUtils.isEmpty(mInfo.mHint)) {
            Uri hint = Uri.parse(mInfo.mHint);
            return new File("file".equals(hint.getScheme()) ? hint.getPath() : mInfo.mHint);
        }
        String name = new File(url.getPath()).getName();
        return new File(Environment.getDownloadCacheDirectory(),
                TextUtils.isEmpty(name) ? "download-" + mInfo.mId : name);
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        int finalStatus = DownloadContract.STATUS_HTTP_DATA_ERROR;
        int numFailed = mInfo.mNumFailed;
        int retryAfter = 0;
        int redirects = mInfo.mMethodFlags;
        String fileName = mInfo.mFileName;
        String mimeType = mInfo.mMimeType;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        File file = null;
        int current = 0;
        int total = mInfo.mTotalBytes;
        String eTag = mInfo.mETag;
        try {
            URL url = new URL(mInfo.mUri);
            for (;;) {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setInstanceFollowRedirects(false);
                if (mInfo.mUserAgent != null) {
                    conn.setRequestProperty("User-Agent", mInfo.mUserAgent);
                }
                if (mInfo.mCookies != null) {
                    conn.setRequestProperty("Cookie", mInfo.mCookies);
                }
                if (mInfo.mReferer != null) {
                    conn.setRequestProperty("Referer", mInfo.mReferer);
                }
                int code = conn.getResponseCode();
                if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null
                        && redirects < MAX_REDIRECTS) {
                    url = new URL(url, conn.getHeaderField("Location"));
                    conn.disconnect();
                    redirects++;
                    continue;
                }
                if (code == 503) {
                    // the server asks to come back later
                    retryAfter = conn.getHeaderFieldInt("Retry-After", 0) * 1000;
                    throw new IOException("service unavailable");
                }
                if (code != 200) {
                    finalStatus = code >= 400 && code < 600 ? code : DownloadContract.STATUS_BAD_REQUEST;
                    return;
                }
                break;
            }
            file = target(url);
            fileName = file.getPath();
            if (mimeType == null) {
                mimeType = conn.getContentType();
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                finalStatus = DownloadContract.STATUS_FILE_ERROR;
                return;
            }
            total = conn.getContentLength();
            eTag = conn.getHeaderField("ETag");

            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            long lastReport = SystemClock.elapsedRealtime();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                synchronized (mInfo) {
                    if (mInfo.mStatus == DownloadContract.STATUS_CANCELED) {
                        finalStatus = DownloadContract.STATUS_CANCELED;
                        return;
                    }
                    if (mInfo.mControl == DownloadContract.CONTROL_PAUSED) {
                        finalStatus = DownloadContract.STATUS_RUNNING_PAUSED;
                        return;
                    }
                }
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport > PROGRESS_INTERVAL) {
                    ContentValues values = new ContentValues();
                    values.put("current_bytes", current);
                    values.put("total_bytes", total);
                    mService.getContentResolver().update(rowUri(), values, null, null);
                    lastReport = now;
                }
            }
            if (!mInfo.mNoIntegrity && total >= 0 && current != total) {
                throw new IOException("connection closed before the end");
            }
            finalStatus = DownloadContract.STATUS_SUCCESS;
        } catch (IOException e) {
            numFailed++;
            finalStatus = numFailed < DownloadInfo.MAX_RETRIES
                    ? DownloadContract.STATUS_RUNNING_PAUSED : DownloadContract.STATUS_HTTP_DATA_ERROR;
        } finally {
            close(in);
            close(out);
            if (conn != null) {
                conn.disconnect();
            }
            if (file != null && (finalStatus == DownloadContract.STATUS_CANCELED
                    || DownloadContract.isStatusError(finalStatus))) {
                file.delete();
            }
            mInfo.mHasActiveThread = false;
            ContentValues values = new ContentValues();
            values.put("status", finalStatus);
            values.put("_data", fileName);
            values.put("mimetype", mimeType);
            values.put("lastmod", System.currentTimeMillis());
            values.put("numfailed", DownloadContract.isStatusSuccess(finalStatus) ? 0 : numFailed);
            values.put("method", retryAfter | (redirects << 28));
            values.put("current_bytes", current);
            values.put("total_bytes", total);
            values.put("etag", eTag);
            if (finalStatus != DownloadContract.STATUS_CANCELED) {
                mService.getContentResolver().update(rowUri(), values, null, null);
            }
        }
    }

    private Uri rowUri() {
        return ContentUris.withAppendedId(DownloadContract.CONTENT_URI, mInfo.mId);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
