/*
 * Identifies the current process and whether this app is in the foreground, using /proc and the
 * ActivityManager. The process name comes first from the process's cmdline file and, if that
 * cannot be read, from the running-process list. The foreground check consults the top task first
 * and falls back to the process importance.
 */
package com.duanqu.qupai.android.os;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.duanqu.qupai.utils.StringUtil;
import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class ProcessUtil {

    private static final String TAG = "ProcessUtil";

    public static String getProcessName(Context context) {

        int pid = Process.myPid();

        String ret = getCommandLine(pid);

        // Falls back to the ActivityManager lookup only when reading /proc fails; that lookup may
        // also yield null if the pid is not listed.
        if(ret == null)
            ret = getProcessName(context, pid);

        return ret;
    }

    public static String getProcessShortName(Context context) {

        String ret = getProcessName(context);

        if(ret != null) {

            String packageName = context.getPackageName();
            String prefix = packageName + ":";
            // The prefix includes the colon, so only secondary processes of this package are
            // shortened, and the colon itself is kept: "com.example.app:remote" becomes ":remote",
            // while the main process name is returned unchanged.
            if(ret.startsWith(prefix)) {

                ret = ret.substring(packageName.length());

            }
        }

        return ret;
    }

    public static String getProcessName(Context context, int pid) {

        RunningAppProcessInfo proc_info = getProcessInfo(context, pid);

        return proc_info == null ? null : proc_info.processName;
    }

    public static String getCommandLine(int pid) {

        File cmdLineFile = new File("/proc/" + pid + "/cmdline");

        byte[] data;

        try {

            data = Files.toByteArray(cmdLineFile);

        } catch (IOException unknown) {

            Log.e(TAG, "failed to read cmdline", unknown);

            return null;
        }

        return StringUtil.decodeString(data, Charsets.UTF_8);
    }

    /**
     * Scans the running processes in order and returns the first entry with the given pid, or null
     * when none matches.
     */
    public static RunningAppProcessInfo getProcessInfo(Context context,
                                                       int       pid) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        RunningAppProcessInfo ret = null;

        for (RunningAppProcessInfo proc_info : am.getRunningAppProcesses()) {

            if(proc_info.pid == pid) {

                ret = proc_info;

                break;
            }
        }

        return ret;
    }

    public static RunningAppProcessInfo getProcessInfo(Context context) {

        int pid = Process.myPid();

        return getProcessInfo(context, pid);
    }

    private static RunningTaskInfo getTopTask(Context context) {

        ActivityManager am = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for at most one task, the most recent, which is treated as the top one.
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);

        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public static boolean isCurrentTop(Context context, boolean defVal) {

        boolean ret;

        RunningTaskInfo task = getTopTask(context);

        if(task != null) {

            final String packageName = context.getPackageName();
            final String topPackageName = task.topActivity.getPackageName();

            if(!packageName.equals(topPackageName))
                return false;

            // Before Lollipop, a matching top-activity package is taken as proof of being in
            // front; from Lollipop on, the code goes on to check the process importance instead.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                return true;
        }

        RunningAppProcessInfo proc = getProcessInfo(context);

        // defVal is returned when this process is absent from the running list, whether or not a
        // top task was found.
        ret = proc == null ? defVal :

                proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        return ret;
    }
}
