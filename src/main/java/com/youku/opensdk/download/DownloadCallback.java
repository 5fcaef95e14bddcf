/*
 * Receives download events: before start, progress values, completion, and failure with its
 * exception.
 */
package com.youku.opensdk.download;

public interface DownloadCallback {
    public void onPreDownload();
    public void onPostDownload();
    public void onFailed(Exception ex);

    public void doDownloading(int progress);
}
