/*
 * Downloads one video over HTTP into a resumable temporary file on a background thread, then
 * copies the finished file into the disc cache and reports start, progress and end to a listener.
 * onPreExecute resets the byte counter and signals start; doInBackground runs convertAndDown,
 * which checks free space, gets the total length from the cache or by probing, resumes from the
 * temporary file's current size with a Range request, and streams chunks while publishing
 * percentages. onPostExecute turns the result into a load state and hands the listener either the
 * cached file path or an error code. The volatile stopped and userCanceled flags are read inside
 * the read loop, so another thread can end the transfer between chunks.
 */
package com.duanqu.qupai.widget.video;

import android.os.AsyncTask;
import android.util.Log;

import com.duanqu.qupai.app.AppConfig;
import com.duanqu.qupai.cache.CacheManager;
import com.duanqu.qupai.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoDownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * A response is accepted when its content type contains "video/" or equals the generic binary
     * type exactly.
     */
    private static final String CONTENTTYPE_VIDEO = "video/";
    private static final String CONTENTTYPE_UNKOWN = "application/octet-stream";

    /**
     * 本地存储空间不足的错误信息
     */
    public static final String ERROR_NOCACHE = "1";

    /**
     * 取不到文件长度
     */
    public static final String ERROR_NOLENGTH = "2";
    /**
     * Set when convertAndDown catches any exception.
     */
    public static final String ERROR_EXCEPTION = "3";
    /**
     * Set when the stream ends, or the loop breaks, before the byte count reaches the expected
     * length.
     */
    public static final String ERROR_NOALL = "4";
    /**
     * 文件类型不匹配
     */
    public static final String ERROR_NOTYPE = "5";
    /**
     * 范围不匹配
     */
    public static final String ERROR_NORANGE = "6";
    public static final String ERROR_NOMD = "7";
    //用户主动停止
    public static final String ERROR_STOPPED = "8";
    public static final String ERROR_UNKOWN = "9";


    public static final String TAG = VideoDownloadAsyncTask.class.getSimpleName();
    /**
     * Written from another thread and read between chunks; onPostExecute also uses it to report
     * ERROR_STOPPED in place of the real result.
     */
    private volatile boolean stopped;

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * 断点续传下载视频到临时文件，下载完成后复制到本地缓存
     */
    private boolean convertAndDown() {

        final int buffer_size = 1024;
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        HttpURLConnection httpConnection = null;
        try {

            // The free-size value divided by 1024 * 1024 must be at least 20 before any network
            // work starts.
            if (FileUtil.SDFreeSize() / (1024 * 1024) < 20) {
                error = ERROR_NOCACHE;
                return false;
            }
            //获取文件大小
            Long fileLength = CacheManager.getInstance().getVideoLength(mVid);
            if (fileLength == null || fileLength <= 0L) {
                fileLength = getVideoLength(mVideourl);
                CacheManager.getInstance().putVideoLength(mVid, fileLength);
            }
            // getVideoLength returns 0 on an exception, and -5 when the status is 200 but the
            // content type is not accepted.
            if (fileLength == 0L) {
                error = ERROR_NOLENGTH;
                return false;
            }
            if (fileLength == -5L) {
                error = ERROR_NOTYPE;
                return false;
            }

            fetchLength = System.currentTimeMillis();
            Log.d("AUTOPLAY", "获取文件长度耗时：" + (fetchLength - startTime)+"  "+fileLength);

            File tmpDicFile = new File("/mnt/sdcard/qupai/videotmp/");
            if (!tmpDicFile.exists()) {
                tmpDicFile.mkdirs();
            }

            // The size of an existing temporary file is the number of bytes already downloaded;
            // for example 400 of 1000 means the request resumes at byte 400.
            File tmpFile = new File(AppConfig.getTempFileName(mVid));
            if (tmpFile.exists()) {
                cacheCount = tmpFile.length();
            } else {
                tmpFile.createNewFile();
                cacheCount = 0L;
            }
            // A temporary file that already matches the full length is complete and only needs
            // copying into the cache.
            if (cacheCount == fileLength.longValue()) {
                copy(tmpFile);
                return true;
            }
            // A temporary file larger than the expected length cannot be a prefix of this video,
            // so it is discarded and the download restarts at zero.
            if (cacheCount > fileLength) {
                tmpFile.delete();
                tmpFile.createNewFile();
                cacheCount = 0L;
            }
            randomAccessFile = new RandomAccessFile(tmpFile, "rw");
            randomAccessFile.seek(cacheCount);

            URL url = new URL(mVideourl);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setConnectTimeout(5000);
            httpConnection.setReadTimeout(5000);
            httpConnection.setRequestMethod("GET");
            // The open-ended range asks for everything from cacheCount onward, and identity
            // encoding keeps the received byte count equal to the file length.
            httpConnection.setRequestProperty("RANGE", "bytes=" + cacheCount + "-");
            httpConnection.setRequestProperty("accept-encoding", "identity");
            httpConnection.setRequestProperty("Connection", "Keep-Alive");
            httpConnection.connect();

            if (!isContentTypeCorrected(httpConnection)) {
                error = ERROR_NOTYPE;
                return false;
            }
            // 服务器返回的 Content-Range 必须与请求的续传范围一致
            if (!isRangeCorrected(httpConnection, "bytes " + cacheCount + "-" + (fileLength - 1) + "/" + fileLength)) {
                error = ERROR_NORANGE;
                return false;
            }

            httpConnection.getContentType();
            is = httpConnection.getInputStream();
            byte[] buf = new byte[buffer_size];
            int len;

            // read returns -1 at end of stream; a break on cancel or stop keeps the partial
            // temporary file so a later task can resume from it.
            while ((len = is.read(buf)) >= 0) {
                if (userCanceled) {
                    Log.d("AUTOPLAY", " 用户取消下载 " + mVid);
                    break;
                }
                if (stopped) {
                    Log.d("AUTOPLAY", " 下载中途停止 " + mVid);
                    break;
                }
                cacheCount += len;
                // The percentage counts bytes already in the file, so a resumed download starts
                // above zero; 500 of 1000 bytes gives 50.
                Integer progress = (int) (cacheCount * 100 / fileLength);
                publishProgress(progress);
                randomAccessFile.write(buf, 0, len);
            }

            // The file is closed here, before copy reads it; the finally block closes the same
            // objects again.
            if (is != null) {
                is.close();
            }
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }

            // Only an exact byte count is treated as complete, so a loop ended early reports
            // ERROR_NOALL.
            if (cacheCount == fileLength.longValue()) {
                copy(tmpFile);
                return true;
            } else {
                error = ERROR_NOALL;
                return false;
            }
        } catch (Exception e) {
            loadState = STATE_FAILED;
            e.printStackTrace();
            error = ERROR_EXCEPTION;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Used both on the length probe and on the ranged request, so either one can reject a
     * non-video response.
     */
    private boolean isContentTypeCorrected(HttpURLConnection httpConnection) {
        String contentType = httpConnection.getContentType();
        Log.e(TAG, "erro, httpConnection.getContentType() = " + contentType);
        return contentType.contains(CONTENTTYPE_VIDEO) || CONTENTTYPE_UNKOWN.equals(contentType);
    }

    /**
     * Compares the whole Content-Range header as text, so any difference in format fails the
     * check.
     */
    private boolean isRangeCorrected(HttpURLConnection httpConnection, String range) {
        Log.e(TAG, "error httpConnection, getHeaderFields = " + httpConnection.getHeaderFields());
        final String rangeStrRestored = httpConnection.getHeaderField("Content-Range");
        Log.d(TAG, rangeStrRestored + "   range: " + range);
        return range.equals(rangeStrRestored);
    }

    /**
     * Returns the content length on status 200 with an accepted type, -5 for a wrong type, -1 for
     * any other status and 0 when an exception occurs; a length the server does not report comes
     * back from getContentLength as -1.
     */
    private long getVideoLength(String urlString) {
        long rtn = 0;
        HttpURLConnection httpConnection = null;
        try {
            URL url = new URL(urlString);
            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("accept-encoding", "identity");
            httpConnection.connect();
            Log.e(TAG, "erro, httpConnection.getContentLength() = " + httpConnection.getContentLength());
            final int responseCode = httpConnection.getResponseCode();
            if (responseCode == 200) {
                if (isContentTypeCorrected(httpConnection)) {
                    rtn = httpConnection.getContentLength();
                } else {
                    rtn = -5;
                }
            } else {
                rtn = -1;
                Log.e(TAG, "error happens, responseCode = " + responseCode);
            }
        } catch (Exception e) {
            cacheCount = 0L;
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
            cacheCount = 0L;
        }
        return rtn;
    }

    private DownLoaderListener mDownLoaderListener;
    /**
     * 下载的总长度
     */
    private long cacheCount = 0L;

    public static final int STATE_NOT_LOAD = 0; // 没有下载过
    public static final int STATE_LAODED = 1; // 加载了数据
    public static final int STATE_FAILED = 2; // 加载失败
    public static final int STATE_LOADING = 3; // 加载中

    /**
     * Written on the background thread in doInBackground and in the catch block, and again on the
     * main thread in onPostExecute.
     */
    public int loadState = STATE_NOT_LOAD;

    private String mVid = null;
    private String mVideourl = null;
    private long startTime = 0l;
    private long endTime = 0l;
    /**
     * Holds the time the length became known, not a length; onPostExecute subtracts it to log the
     * transfer time alone.
     */
    private long fetchLength = 0l;


    public VideoDownloadAsyncTask(String url, String vid, DownLoaderListener listener) {
        mVid = vid;
        mVideourl = url;
        this.mDownLoaderListener = listener;
        Log.d("VIDEOURL", url);
    }

    @Override
    protected void onPreExecute() {
        cacheCount = 0L;
        startTime = System.currentTimeMillis();
        Log.d("AUTOPLAY", " 视频开始下载 " + mVid);
        if (mDownLoaderListener != null) {
            mDownLoaderListener.onDownLoadStart(mVid);
        }
        super.onPreExecute();
    }

    protected int requestCount = 0;
    public volatile boolean userCanceled = false;

    /**
     * The flag ends the read loop at the next chunk; after cancel, AsyncTask calls onCancelled in
     * place of onPostExecute, so the listener gets no end callback.
     */
    public void cancelTask() {
        userCanceled = true;
        cancel(true);
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        loadState = STATE_LOADING;
        return convertAndDown();
    }

    /**
     * Error code from the constants above, sent to the listener when the result is false.
     */
    private String error;
    /**
     * Absolute path of the cached copy, set only by copy and sent to the listener on success.
     */
    private String outfile;

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        loadState = result ? STATE_LAODED : STATE_FAILED;
        cacheCount = 0L;
        endTime = System.currentTimeMillis();
        Log.d("AUTOPLAY", "下载总耗时：" + (endTime - startTime));
        Log.d("AUTOPLAY", "下载耗时：" + (endTime - fetchLength));

        if (mDownLoaderListener != null) {
            // A stop request turns even a finished download into a failure with ERROR_STOPPED.
            if (stopped) {
                result = false;
                error = ERROR_STOPPED;
            }

            mDownLoaderListener.onDownLoadEnd(result, mVid, result ? outfile : error);
        }
    }

    private void copy(File src) throws IOException {
        // The destination file comes from the disc cache under the video id with ".mp4" appended,
        // and its directory is created if missing.
        File file = CacheManager.getInstance().getDiscCache().get(mVid + ".mp4");
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        outfile = file.getAbsolutePath();
        File tmp = new File(outfile);
        copyFile(tmp, src);
    }

    /**
     * FileOutputStream truncates any existing destination; the temporary file is deleted and the
     * result registered in the cache only when the copy finishes without an exception.
     */
    private void copyFile(File out, File src) throws IOException {
        if (!out.exists()) {
            out.createNewFile();
        }
        FileOutputStream outputStream = new FileOutputStream(out);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(src);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
        } finally {
            try {
                outputStream.close();
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
        }
        src.delete();
        CacheManager.getInstance().getDiscCache().put(mVid, out);
    }

    @Override
    protected void onProgressUpdate(Integer[] values) {
        super.onProgressUpdate(values);
        if (mDownLoaderListener != null) {
            mDownLoaderListener.onDownLoadProgress(mVid, values[0]);
        }
    }

    /**
     * AsyncTask runs these callbacks on the main thread from onPreExecute, onProgressUpdate and
     * onPostExecute.
     */
    public interface DownLoaderListener {

        public void onDownLoadStart(String mVid);

        public void onDownLoadEnd(Boolean result, String mVid, String outfile);

        public void onDownLoadProgress(String mVid, int progress);
    }

}
