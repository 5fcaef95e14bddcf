/*
 * Static helpers that turn live debug values into display text: status codes become Chinese
 * labels, and epoch milliseconds become a date string.
 */
package com.duanqu.qupai.dao.http.parser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveDebugInfoParser {

    public static String parseConnectionStatus(int status) {
        String s = "";
        // 1 is connecting, 2 connected, 3 connect failed, 4 disconnected, 5 ping; 0 and unknown
        // codes give empty text.
        switch (status) {
            case 0:
                s = "";
                break;
            case 1:
                s = "开始连接";
                break;
            case 2:
                s = "连接成功";
                break;
            case 3:
                s = "连接失败";
                break;
            case 4:
                s = "断线";
                break;
            case 5:
                s = "Ping消息";
                break;
            default:
                break;
        }
        return s;
    }

    public static String parseAnchorStatus(int status) {

        String s = "";
        // 1 means the host is in the background, 2 in the foreground; other codes give empty text.
        switch (status) {
            case 1:
                s = "主播在后台";
                break;
            case 2:
                s = "主播在前台";
                break;
            default:
                break;
        }
        return s;
    }

    public static String parseTime(long time) {
        Date date = new Date(time);
        // Formats in the default time zone, so 0 gives 1970-01-01 00:00:00 only under UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }


}
