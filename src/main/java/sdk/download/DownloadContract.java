package sdk.download;

import android.net.Uri;

/**
 * The table of the download provider: where it is (set from the host package by DownloadService),
 * its status codes and their classes. A row is one download; its status runs 190 (pending), 192
 * (running), 193 (waiting to retry), then a final 2xx (success) or 4xx/5xx (failure).
 */
public final class DownloadContract {

    public static final String TABLE = "downloads";

    public static volatile Uri CONTENT_URI;

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_RUNNING_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_BAD_REQUEST = 400;
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_HTTP_DATA_ERROR = 495;

    /** control: the app paused the download. */
    public static final int CONTROL_PAUSED = 1;

    private DownloadContract() {
    }

    public static void setAuthority(String authority) {
        CONTENT_URI = Uri.parse("content://" + authority + "/" + TABLE);
    }

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        return status >= 400 && status < 600;
    }

    public static boolean isStatusCompleted(int status) {
        return isStatusSuccess(status) || isStatusError(status);
    }
}
