package com.duanqu.qupai.ui.download;

import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.DIYOverlayCategory;
import com.duanqu.qupai.dao.http.parser.DownloadPasterParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Keeps the last sticker category list of the store (the server's JSON) in a file of the app's
 * cache, so that the store shows it at once on its next start.
 */
public class DataCacheProvider {

    private static final String TAG = "DataCacheProvider";
    private static final String CACHE_FILE = "paster_category_list.json";

    private File cacheFile;

    public void init(DownLoadPasterActivity activity) {
        cacheFile = new File(activity.getCacheDir(), CACHE_FILE);
    }

    public void saveDataToCache(String json) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile);
            out.write(json.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "can't write the category cache", e);
        } finally {
            close(out);
        }
    }

    /**
     * null when nothing was kept or what was kept can't be read.
     */
    public List<DIYOverlayCategory> getDataFromCache() {
        if (cacheFile == null || !cacheFile.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(cacheFile);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new DownloadPasterParser().parseJSON(bytes.toString("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "can't read the category cache", e);
        } catch (JSONException e) {
            Log.e(TAG, "bad category cache", e);
        } finally {
            close(in);
        }
        return null;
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
