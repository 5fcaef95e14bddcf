package com.duanqu.qupai.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.duanqu.qupai.dao.bean.VideoEditResources;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;

/**
 * Where the app keeps its files, and file operations. Files that belong to the app alone (the
 * saved sign-in, the cached lists, the upload queue) stay in its internal storage; what the
 * user keeps or that is large (music, saved videos, downloads) goes to the shared storage, for
 * which the path getters give null while it isn't mounted.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    public static final String DEFAULT_SDPATH = Environment.getExternalStorageDirectory()
            + File.separator + "qupai";
    public static final String MUSIC_PATH = DEFAULT_SDPATH + File.separator + "music";
    private static final String DONE_VIDEO_PATH = DEFAULT_SDPATH + File.separator + "video";
    private static final String LOG_PATH = DEFAULT_SDPATH + File.separator + "log";

    /** Prefixes of the unpacked store resources by resource type (1 music, 2 overlay). */
    private static final String SHOP_MUSIC_NAME = "Shop_Music_";
    private static final String SHOP_OVERLAY_NAME = "Shop_Overlay_";

    public static boolean checkExtenExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static String sharedDir(String path) {
        if (!checkExtenExternalStorageMounted()) {
            return null;
        }
        File dir = new File(path);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    private static String privateFile(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /** The file that keeps the signed-in user's login form. */
    public static String getDEFAULT_SAVE_USERINFO_PATH(Context context) {
        return privateFile(context, "userinfo");
    }

    /** The file that keeps the cached MV list of one type. */
    public static String getDEFAULT_SAVE_IMV_PATH(Context context, int typeId) {
        return privateFile(context, "imv_" + typeId);
    }

    /** The file that keeps the user's queue of videos not uploaded yet. */
    public static String getDEFAULT_SAVE_UNUPLOAD_PATH(Context context, long uid) {
        return privateFile(context, "unupload_" + uid);
    }

    public static String getDEFAULT_MUSIC_PATH(Context context) {
        return sharedDir(MUSIC_PATH);
    }

    /** The folder the guide videos are copied to. */
    public static String getDEFAULT_GUIDE_PATH(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getDoneVideoPath() {
        return sharedDir(DONE_VIDEO_PATH);
    }

    public static String getLogDir() {
        return sharedDir(LOG_PATH);
    }

    /** The folder store resources are downloaded to, or null. */
    public static File getResourcesDownloadPath(Context context) {
        String path = sharedDir(DEFAULT_SDPATH + File.separator + "download");
        return path == null ? null : new File(path);
    }

    /** The folder downloaded store resources are unpacked to, or null. */
    public static File getResourcesUnzipPath(Context context) {
        File dir = context.getExternalFilesDir("resources");
        if (dir != null) {
            dir.mkdirs();
        }
        return dir;
    }

    public static int getVersion(Context context) {
        return DataUtils.getVersionCode(context);
    }

    /** Free bytes on the shared storage. */
    public static long SDFreeSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static boolean isFileExist(String dir, String name) {
        return dir != null && new File(dir, name).exists();
    }

    /**
     * Whether the store resource of the type (1 music, 2 overlay) is unpacked in the music
     * folder.
     */
    public static boolean isFileDownloaded(Context context, int type, long id) {
        String dir = getDEFAULT_MUSIC_PATH(context);
        if (dir == null) {
            return false;
        }
        String prefix = type == 2 ? SHOP_OVERLAY_NAME : SHOP_MUSIC_NAME;
        return new File(dir, prefix + id).isDirectory();
    }

    /** The extension of the path without the dot, "" when it has none. */
    public static String getFileFormat(String path) {
        int slash = path.lastIndexOf(File.separatorChar);
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /** The video id of a video address: its file name without the extension. */
    public static String getVideoVid(String url) {
        if (url == null) {
            return null;
        }
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dest = new File(to);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            in = new FileInputStream(from);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "failed to copy " + from + " to " + to, e);
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Reads the UTF-8 text of the stream into the writer and closes the stream.
     */
    public static void copy(InputStream in, Writer out) {
        Reader reader = null;
        try {
            reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to read stream", e);
        } finally {
            close(reader);
            close(in);
        }
    }

    /** The UTF-8 text of the file, or null when it can't be read. */
    public static String readString(File file) {
        InputStream in;
        try {
            in = new FileInputStream(file);
        } catch (IOException e) {
            return null;
        }
        StringWriter sw = new StringWriter();
        Reader reader = null;
        try {
            reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                sw.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to read " + file, e);
            return null;
        } finally {
            close(reader);
            close(in);
        }
        return sw.toString();
    }

    public static boolean makeDirectory(File dir) {
        return dir.mkdirs() || dir.isDirectory();
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDirectory(f);
            }
        }
        return dir.delete();
    }

    /** Deletes the file or the folder at the path (a path or a file: address). */
    public static boolean deleteFD(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        return file.exists() && deleteDirectory(file);
    }

    /** Deletes the local files of the resources; true when all of them went. */
    public static boolean deleteSelectFiles(List<VideoEditResources> resources, Context context) {
        boolean ok = true;
        for (VideoEditResources res : resources) {
            String path = res.getLocalPath();
            if (path != null && !deleteFD(path) && new File(path).exists()) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Copies the asset folder with its subfolders to the destination folder.
     */
    public static void copyDirectiory(Context context, String assetDir, String dest) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            new File(dest).mkdirs();
            for (String name : names) {
                String from = assetDir + "/" + name;
                File to = new File(dest, name);
                String[] children = assets.list(from);
                if (children != null && children.length > 0) {
                    copyDirectiory(context, from, to.getAbsolutePath());
                } else {
                    InputStream in = assets.open(from);
                    OutputStream out = new FileOutputStream(to);
                    try {
                        copy(in, out);
                    } finally {
                        close(in);
                        close(out);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "failed to copy assets " + assetDir, e);
        }
    }

    /** Tells the media scanner about the new file, so galleries show it. */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{file.getAbsolutePath()}, null, null);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
