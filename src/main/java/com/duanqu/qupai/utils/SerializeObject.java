package com.duanqu.qupai.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a serializable object in a file: the sign-in, cached lists, the upload queue.
 */
public class SerializeObject {

    private static final String TAG = "SerializeObject";

    /**
     * Writes the object to the file, replacing what it held. Returns false on failure.
     */
    public static boolean WriteSettings(Object object, File file) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "failed to write " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The object the file holds, or null when it is missing or unreadable.
     */
    public static Object ReadSetting(File file) {
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (IOException e) {
            Log.e(TAG, "failed to read " + file, e);
            return null;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "unknown class in " + file, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
