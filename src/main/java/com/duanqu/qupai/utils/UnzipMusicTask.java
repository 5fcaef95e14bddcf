package com.duanqu.qupai.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.duanqu.qupai.assetstore.AssetStoreComponent;
import com.duanqu.qupai.provider.ProviderUris;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded music package into its folder in the background; on success the music
 * list of the resource provider is told that it changed, so screens showing it reload.
 */
public class UnzipMusicTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "UnzipMusicTask";

    /** Injected by the asset store component. */
    ProviderUris _Uris;

    private final Context _Context;
    private final File _Zip;
    private final File _Dest;

    public UnzipMusicTask(Context context, File zip, File dest) {
        _Context = context.getApplicationContext();
        _Zip = zip;
        _Dest = dest;
        AssetStoreComponent.get(context).inject(this);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            unzip(_Zip, _Dest);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "failed to unpack " + _Zip, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            _Context.getContentResolver().notifyChange(_Uris.MUSIC, null);
        }
    }

    /**
     * Unpacks the zip into the folder; entries that would land outside it are refused.
     */
    public static void unzip(File zip, File dest) throws IOException {
        dest.mkdirs();
        String root = dest.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
