package com.duanqu.qupai.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a resource package (NAME.zip) into the folder, showing the progress on the bar, and
 * unpacks it into the resources folder as NAME. The result is true when both steps succeeded;
 * the caller's onPostExecute takes it from there. A list that reuses the row tags its bar with the
 * item it shows; once the tag differs from the one at the start, the row's views are left alone.
 */
public abstract class DownloadMusic extends AsyncTask<Void, Integer, Boolean> {

    private static final String TAG = "DownloadMusic";
    private static final int TIMEOUT = 30 * 1000;

    private final ProgressBar _Progress;
    private final View _Button;
    private final String _Url;
    private final File _Zip;
    private final Context _Context;
    private final Object _Tag;

    public DownloadMusic(ProgressBar progress, View button, String url, String folder, String fileName,
            Context context) {
        _Progress = progress;
        _Button = button;
        _Url = url;
        _Zip = new File(folder, fileName);
        _Context = context.getApplicationContext();
        _Tag = progress == null ? null : progress.getTag();
    }

    /** False once the bar's row was bound to another item than the one this download is for. */
    protected boolean isBound() {
        Object tag = _Progress == null ? null : _Progress.getTag();
        return tag == null ? _Tag == null : tag.equals(_Tag);
    }

    @Override
    protected void onPreExecute() {
        if (_Progress != null) {
            _Progress.setProgress(0);
            _Progress.setVisibility(View.VISIBLE);
        }
        if (_Button != null) {
            _Button.setEnabled(false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            download();
            if (isCancelled()) {
                return false;
            }
            File unzipRoot = FileUtil.getResourcesUnzipPath(_Context);
            if (unzipRoot == null) {
                return false;
            }
            String name = _Zip.getName().replace(".zip", "");
            UnzipMusicTask.unzip(_Zip, new File(unzipRoot, name));
            return true;
        } catch (IOException e) {
            Log.e(TAG, "failed to get " + _Url, e);
            return false;
        }
    }

    private void download() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(_Url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            int total = conn.getContentLength();
            _Zip.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(_Zip);
            try {
                byte[] buffer = new byte[8192];
                int done = 0;
                int n;
                while ((n = in.read(buffer)) > 0 && !isCancelled()) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        publishProgress((int) (100L * done / total));
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (_Progress != null && isBound()) {
            _Progress.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!isBound()) {
            return;
        }
        if (_Progress != null) {
            _Progress.setVisibility(View.GONE);
        }
        if (_Button != null) {
            _Button.setEnabled(!result);
        }
    }
}
