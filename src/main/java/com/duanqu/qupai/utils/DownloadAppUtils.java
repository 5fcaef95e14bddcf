package com.duanqu.qupai.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

/**
 * Downloads an app's installer through the system download manager; its notification shows the given
 * title and description.
 */
public class DownloadAppUtils extends AsyncTask<Void, Void, Long> {

    private final Activity _Activity;
    private final String _Url;
    private final String _Title;
    private final String _Description;

    public DownloadAppUtils(Activity activity, String url, String title, String description) {
        _Activity = activity;
        _Url = url;
        _Title = title;
        _Description = description;
    }

    @Override
    protected Long doInBackground(Void... params) {
        Uri uri = Uri.parse(_Url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(_Title);
        request.setDescription(_Description);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) _Activity.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
