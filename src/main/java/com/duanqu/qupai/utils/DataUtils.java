package com.duanqu.qupai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;

import com.duanqu.qupai.dao.bean.SubscriberForm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small conversions of data for display and for requests.
 */
public class DataUtils {

    /**
     * A tag is written "#text#"; the tag text holds no '#'.
     */
    private static final Pattern TAG = Pattern.compile("#([^#]+)#");
    private static final Pattern TAGS_ONLY = Pattern.compile("\\s*(#[^#]+#\\s*)*");

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in the default time zone.
     */
    public static String timeLongToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /**
     * The texts of the tags in the input, "#cat##dog#" gives [cat, dog].
     */
    public static List<String> getTagsList(String text) {
        List<String> tags = new ArrayList<String>();
        Matcher m = TAG.matcher(text);
        while (m.find()) {
            tags.add(m.group(1));
        }
        return tags;
    }

    public static int getTagsCount(String text) {
        return getTagsList(text).size();
    }

    /**
     * True when the input is made of tags only (spaces between them allowed).
     */
    public static boolean match(String text) {
        return TAGS_ONLY.matcher(text).matches();
    }

    /**
     * Counts above 9999 in units of ten thousand with one decimal, e.g. 12345 gives "1.2万".
     */
    public static String getLargeNumToString(long number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        return String.format(Locale.US, "%.1f万", number / 10000f);
    }

    /**
     * Counts of a million and more in units of ten thousand, smaller counts as they are.
     */
    public static String getLargeNumToMillion(long number) {
        if (number < 1000000) {
            return String.valueOf(number);
        }
        return (number / 10000) + "万";
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Line breaks become spaces, so the text stays on one line.
     */
    public static String replaceEnterToBlank(String text) {
        return text == null ? null : text.replaceAll("\r\n|\r|\n", " ");
    }

    public static String replaceRegularToBlank(String text, String regex) {
        return text == null ? null : text.replaceAll(regex, "");
    }

    /**
     * Drops punctuation and symbols, e.g. "#cat!#" gives "cat".
     */
    public static String stringFilter(String text) {
        return text == null ? null : text.replaceAll("[\\p{P}\\p{S}]", "").trim();
    }

    /**
     * The network type of SystemCalculateUtil.getNetworkType as text.
     */
    public static String parseNetworkType(Context context, int type) {
        switch (type) {
            case SystemCalculateUtil.NETWORK_NONE:
                return "none";
            case SystemCalculateUtil.NETWORK_WIFI:
                return "wifi";
            case SystemCalculateUtil.NETWORK_MOBILE_UNKNOWN:
                return "mobile";
            case SystemCalculateUtil.NETWORK_2G:
                return "2G";
            case SystemCalculateUtil.NETWORK_3G:
                return "3G";
            default:
                return "unknown";
        }
    }

    /**
     * The operator of SystemCalculateUtil.getPhoneOperator as text.
     */
    public static String parseNetOperator(Context context, int operator) {
        switch (operator) {
            case SystemCalculateUtil.OPERATOR_MOBILE:
                return "China Mobile";
            case SystemCalculateUtil.OPERATOR_UNICOM:
                return "China Unicom";
            case SystemCalculateUtil.OPERATOR_TIETONG:
                return "China Tietong";
            case SystemCalculateUtil.OPERATOR_TELECOM:
                return "China Telecom";
            default:
                return "unknown";
        }
    }

    /**
     * Total size in megabytes of the files under the folder (the settings screen shows it with "M").
     */
    public static long getFolderSize(File folder) {
        return bytesUnder(folder) / (1024 * 1024);
    }

    private static long bytesUnder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += bytesUnder(f);
        }
        return size;
    }

    /**
     * The uids of the users, comma separated.
     */
    public static String subListToString(List<SubscriberForm> users) {
        StringBuilder sb = new StringBuilder();
        for (SubscriberForm user : users) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(user.getUid());
        }
        return sb.toString();
    }

    /**
     * A value of the application's meta-data as text, "" when absent.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The column's text in the current row, or the default when the column is missing or null.
     */
    public static String getStringFromCursor(Cursor cursor, String column, String defaultValue) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getString(index);
    }
}
