package sdk.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

/**
 * One pass after another while the service has changes pending: the rows of the downloads table
 * are merged into the service's list by id (new rows inserted, known rows updated, vanished rows
 * deleted), which starts the downloads that are due. When no change is pending it ends; the
 * service then stops if no download is active, and an alarm wakes it for the next retry.
 */
public class SchedulerThread extends Thread {

    private final DownloadService mService;

    public SchedulerThread(DownloadService service) {
        super("DownloadScheduler");
        mService = service;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) mService.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        boolean keepService = false;
        long wakeUp = Long.MAX_VALUE;
        for (;;) {
            synchronized (mService) {
                if (mService.mScheduler != this) {
                    throw new IllegalStateException("multiple SchedulerThreads in DownloadService");
                }
                if (!mService.mPending) {
                    mService.mScheduler = null;
                    if (wakeUp != Long.MAX_VALUE) {
                        scheduleAlarm(wakeUp);
                    }
                    if (!keepService) {
                        mService.stopSelf();
                    }
                    return;
                }
                mService.mPending = false;
            }

            boolean networkAvailable = isNetworkAvailable();
            long now = System.currentTimeMillis();
            keepService = false;
            wakeUp = Long.MAX_VALUE;

            Cursor cursor = mService.getContentResolver().query(DownloadContract.CONTENT_URI,
                    null, null, null, "_id");
            if (cursor == null) {
                continue;
            }
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int arrayPos = 0;
            cursor.moveToFirst();
            while (!cursor.isAfterLast() || arrayPos < mService.mDownloads.size()) {
                if (cursor.isAfterLast()) {
                    // the row is gone
                    mService.deleteDownload(arrayPos);
                    continue;
                }
                int id = cursor.getInt(idColumn);
                if (arrayPos < mService.mDownloads.size()
                        && ((DownloadInfo) mService.mDownloads.get(arrayPos)).mId < id) {
                    mService.deleteDownload(arrayPos);
                    continue;
                }
                if (arrayPos == mService.mDownloads.size()
                        || ((DownloadInfo) mService.mDownloads.get(arrayPos)).mId != id) {
                    mService.insertDownload(cursor, arrayPos, networkAvailable, true, now);
                } else {
                    mService.updateDownload(cursor, arrayPos, networkAvailable, true, now);
                }
                if (mService.needsScan(arrayPos) && mService.isScannerAvailable()) {
                    mService.scanFile(cursor, arrayPos);
                }
                if (mService.isDownloadActive(arrayPos)) {
                    keepService = true;
                }
                long delay = mService.getDelay(arrayPos, now);
                if (delay > 0) {
                    wakeUp = Math.min(wakeUp, now + delay);
                }
                arrayPos++;
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    private void scheduleAlarm(long at) {
        AlarmManager alarms = (AlarmManager) mService.getSystemService(Context.ALARM_SERVICE);
        if (alarms != null) {
            PendingIntent wake = PendingIntent.getService(mService, 0,
                    new Intent(mService, DownloadService.class), PendingIntent.FLAG_IMMUTABLE);
            alarms.set(AlarmManager.RTC_WAKEUP, at, wake);
        }
    }
}
