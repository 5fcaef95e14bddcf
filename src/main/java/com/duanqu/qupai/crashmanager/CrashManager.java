package com.duanqu.qupai.crashmanager;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Records uncaught exceptions: each one is written to a report file under
 * CrashManagerConstants.FILES_PATH (the app and device description, then the stack trace), after
 * which the handler that was installed before goes on as usual.
 */
public class CrashManager {

    private static final String TAG = "CrashManager";

    public static final String REPORT_SUFFIX = ".stacktrace";

    /**
     * Installs the recording handler once; loadFromContext must have run.
     */
    public static void registerHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof ExceptionHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(current));
    }

    /**
     * The reports written so far, oldest first by name.
     */
    public static File[] getReports() {
        File dir = new File(CrashManagerConstants.FILES_PATH);
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        java.util.Arrays.sort(files);
        return files;
    }

    static File saveReport(Throwable ex) {
        Date now = new Date();
        Writer trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));

        File file = new File(CrashManagerConstants.FILES_PATH, "crash_" + now.getTime() + REPORT_SUFFIX);
        FileWriter out = null;
        try {
            out = new FileWriter(file);
            out.write("Package: " + CrashManagerConstants.APP_PACKAGE + "\n");
            out.write("Version: " + CrashManagerConstants.APP_VERSION + " (" + CrashManagerConstants.APP_VERSION_CODE + ")\n");
            out.write("Android: " + CrashManagerConstants.ANDROID_VERSION + "\n");
            out.write("Manufacturer: " + CrashManagerConstants.PHONE_MANUFACTURER + "\n");
            out.write("Model: " + CrashManagerConstants.PHONE_MODEL + "\n");
            out.write("Date: " + now + "\n");
            out.write("Thread: " + Thread.currentThread().getName() + "\n\n");
            out.write(trace.toString());
            return file;
        } catch (IOException e) {
            Log.e(TAG, "failed to write crash report", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static class ExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler _Previous;

        ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
            _Previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            saveReport(ex);
            if (_Previous != null) {
                _Previous.uncaughtException(thread, ex);
            }
        }
    }
}
