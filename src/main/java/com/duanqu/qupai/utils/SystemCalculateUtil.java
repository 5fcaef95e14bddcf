package com.duanqu.qupai.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * Figures about the device and the running process for the live debug card and the bit rate
 * choice.
 */
public class SystemCalculateUtil {

    /** Network types of getNetworkType. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE_UNKNOWN = 2;
    public static final int NETWORK_2G = 3;
    /** 3G or a faster mobile network. */
    public static final int NETWORK_3G = 4;
    public static final int NETWORK_UNKNOWN = 5;

    /** Operators of getPhoneOperator. */
    public static final int OPERATOR_UNKNOWN = 0;
    public static final int OPERATOR_MOBILE = 1;
    public static final int OPERATOR_UNICOM = 2;
    public static final int OPERATOR_TIETONG = 3;
    public static final int OPERATOR_TELECOM = 4;

    private long _LastFlowTotal = -1;
    private long _LastFrameTotal = -1;

    private static long sLastProcessTime = -1;
    private static long sLastTotalTime = -1;

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_MOBILE_UNKNOWN;
            default:
                return NETWORK_3G;
        }
    }

    /**
     * The SIM's operator, from its mobile country and network code.
     */
    public static int getPhoneOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return OPERATOR_UNKNOWN;
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46007")) {
            return OPERATOR_MOBILE;
        }
        if (op.equals("46001") || op.equals("46006")) {
            return OPERATOR_UNICOM;
        }
        if (op.equals("46020")) {
            return OPERATOR_TIETONG;
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return OPERATOR_TELECOM;
        }
        return OPERATOR_UNKNOWN;
    }

    /**
     * A byte count in the largest unit that keeps it at 1 or more, e.g. "1.50MB".
     */
    public static String flowUnitTrans(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", bytes / 1024f);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fGB", bytes / (1024f * 1024 * 1024));
    }

    public static int getCurrentPID() {
        return Process.myPid();
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The share of CPU time the process used since the previous call, in percent; the first
     * call gives 0. -1 when /proc can't be read.
     */
    public static synchronized float getProcessCpuUtilization(int pid) {
        try {
            long process = readProcessTime(pid);
            long total = readTotalTime();
            float usage = 0;
            if (sLastTotalTime >= 0 && total > sLastTotalTime) {
                usage = 100f * (process - sLastProcessTime) / (total - sLastTotalTime);
            }
            sLastProcessTime = process;
            sLastTotalTime = total;
            return usage;
        } catch (IOException e) {
            return -1;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static long readProcessTime(int pid) throws IOException {
        String[] f = readFirstLine("/proc/" + pid + "/stat").split(" ");
        return Long.parseLong(f[13]) + Long.parseLong(f[14]) + Long.parseLong(f[15]) + Long.parseLong(f[16]);
    }

    private static long readTotalTime() throws IOException {
        String[] f = readFirstLine("/proc/stat").trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < f.length; i++) {
            total += Long.parseLong(f[i]);
        }
        return total;
    }

    private static String readFirstLine(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line = reader.readLine();
            if (line == null) {
                throw new IOException("empty " + path);
            }
            return line;
        } finally {
            reader.close();
        }
    }

    /**
     * The proportional set size of the process in bytes.
     */
    public static long getPssMemory(int pid, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        if (infos == null || infos.length == 0 || infos[0] == null) {
            return 0;
        }
        return infos[0].getTotalPss() * 1024L;
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback, or null.
     */
    public static String getIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return null;
    }

    /**
     * Bytes per second over the interval since the previous call; the first call gives 0.
     */
    public long calculateFlowVelocity(long total, float intervalSeconds) {
        long velocity = _LastFlowTotal < 0 ? 0 : (long) ((total - _LastFlowTotal) / intervalSeconds);
        _LastFlowTotal = total;
        return velocity;
    }

    /**
     * Frames per second over the interval since the previous call; the first call gives 0.
     */
    public long calculateFps(long totalFrames, float intervalSeconds) {
        long fps = _LastFrameTotal < 0 ? 0 : (long) ((totalFrames - _LastFrameTotal) / intervalSeconds);
        _LastFrameTotal = totalFrames;
        return fps;
    }
}
