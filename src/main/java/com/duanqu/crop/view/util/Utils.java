/*
 * Turns a filesystem path into a file-scheme Uri by way of java.io.File.
 */
package com.duanqu.crop.view.util;

import android.net.Uri;

import java.io.File;

public class Utils {
    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
