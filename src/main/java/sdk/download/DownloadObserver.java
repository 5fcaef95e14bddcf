package sdk.download;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Wakes the scheduler of the service whenever a row of the downloads table changes.
 */
public class DownloadObserver extends ContentObserver {

    private final DownloadService mService;

    public DownloadObserver(DownloadService service) {
        super(new Handler());
        mService = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        mService.startScheduler();
    }
}
