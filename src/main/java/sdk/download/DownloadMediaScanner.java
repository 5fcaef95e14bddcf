package sdk.download;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Connects the service to the media scanner. Once connected, the connection becomes the
 * service's scanner (its scanFile(String, String) is what the service calls), and the scheduler
 * runs again for the downloads that wait for a scan.
 */
public class DownloadMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private final DownloadService mService;
    private final MediaScannerConnection mConnection;

    public DownloadMediaScanner(DownloadService service) {
        mService = service;
        mConnection = new MediaScannerConnection(service, this);
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        synchronized (mService) {
            mService.mScanner = mConnection;
        }
        mService.startScheduler();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
    }
}
