package com.duanqu.qupai.editor;

import com.duanqu.qupai.asset.AbstractDownloadManager;
import com.duanqu.qupai.cache.core.process.FileProcessor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded asset package into its folder and reports the decompression for the asset
 * id. The result is the folder; a failed unpack throws, so the download counts as failed.
 */
public class ZIPFileProcessor implements FileProcessor {

    private final File _Dest;
    private final long _ResourceId;
    private AbstractDownloadManager.ResourceDecompressListener _Listener;

    public ZIPFileProcessor(File dest, long resource_id) {
        _Dest = dest;
        _ResourceId = resource_id;
    }

    public void setResourceDecompressListener(AbstractDownloadManager.ResourceDecompressListener l) {
        _Listener = l;
    }

    @Override
    public File process(File downloaded) throws IOException {
        if (_Listener != null) _Listener.onResourceDecompressStart(_ResourceId);
        try {
            unzip(downloaded, _Dest);
        } catch (IOException e) {
            if (_Listener != null) _Listener.onResourceDecompressFailed(_ResourceId);
            throw e;
        }
        if (_Listener != null) _Listener.onResourceDecompressCompleted(_ResourceId);
        return _Dest;
    }

    /**
     * Entries that would land outside dest are refused.
     */
    private static void unzip(File zip, File dest) throws IOException {
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("cannot create " + dest);
        }
        final String root = dest.getCanonicalPath() + File.separator;
        final InputStream in = new FileInputStream(zip);
        try {
            final ZipInputStream zin = new ZipInputStream(in);
            final byte[] buf = new byte[8192];
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                final File f = new File(dest, e.getName());
                if (!f.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry: " + e.getName());
                }
                if (e.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                final OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                try {
                    int n;
                    while ((n = zin.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
