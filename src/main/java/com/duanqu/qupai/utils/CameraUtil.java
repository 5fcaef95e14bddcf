package com.duanqu.qupai.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the photos taken for the avatar go: the camera writes the original, the crop writes the
 * final picture that is uploaded.
 */
public class CameraUtil {

    private static final File BASE_DIR = new File(Environment.getExternalStorageDirectory(), "qupai/Camera");

    public static final File IMAGE_ORIGI_FILE_DIR = new File(BASE_DIR, "original");
    public static final File IMAGE_FINAL_FILE_DIR = new File(BASE_DIR, "final");
    public static final File IMAGE_CROP_TEMP_FILE = new File(BASE_DIR, "crop_temp.jpg");

    /**
     * A new file name from the current time, e.g. IMG_20240101_120000.jpg; makes the photo
     * directories when missing.
     */
    public static String getPhotoFileName() {
        IMAGE_ORIGI_FILE_DIR.mkdirs();
        IMAGE_FINAL_FILE_DIR.mkdirs();
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date());
    }
}
