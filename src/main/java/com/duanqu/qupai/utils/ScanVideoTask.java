/*
 * Checks in the background whether shared storage holds at least one usable video, then records
 * the answer in AppGlobalSetting. doInBackground queries the MediaStore video table, newest
 * modified first, and stops at the first row that passes the duration, type and file checks.
 * onPostExecute stores the boolean on every run, and only on the first run sends a tracking event
 * for it.
 */
package com.duanqu.qupai.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import com.duanqu.qupai.tracking.UmengTrackingAgent;

import java.io.File;

/**
 * 扫描视频
 */
public class ScanVideoTask extends AsyncTask<Void, Integer, Boolean> {

    // where duration between 2s and about 10mins
    // and format = mp4/3gp
    private String[] mediaColumns = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED
    };
    /**
     * Used both for the content query on the worker thread and for the settings and tracking calls
     * in onPostExecute.
     */
    private Context mContext;

    public ScanVideoTask(Context context) {
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Without mounted external storage, the scan is skipped and the result is false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Cursor cursor = null;
            try {
                // A query that throws SQLiteException leaves cursor null, and the task then
                // reports false.
                cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        mediaColumns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }

            if (cursor == null) {
                return false;
            }
            try {
            if (cursor.moveToNext()) {
                do {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a projected column
                    // is missing; the indices 3, 2 and 0 pick DURATION, MIME_TYPE and DATA from
                    // mediaColumns.
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(mediaColumns[3]));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(mediaColumns[2]));
                    String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(mediaColumns[0]));
                    // File.lastModified returns 0 for a path that does not exist, so rows whose
                    // file is gone are rejected, as are rows with no path at all.
                    long generatedModified = videoPath == null ? 0 : new File(videoPath).lastModified();

                    // Duration is in milliseconds, so the range 2000 to 600499 accepts clips from
                    // 2 s to just over 10 min: 600000 passes and 600500 fails.
                    if (duration <= 600499
                            && duration >= 2000
                            && ("video/mp4".equals(mimeType) || "video/3gpp".equals(mimeType))
                            && generatedModified != 0
                            ) {
                        return true;
                    }
                }  while (cursor.moveToNext());
            }
            } finally {
                // Also runs on the early return, so the cursor is closed whether or not a match
                // was found.
                cursor.close();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {

        final AppGlobalSetting sp = new AppGlobalSetting(mContext);
        if(success){
            sp.saveGlobalConfigItem("Qupai_has_video_exist_in_storage_pref", true);
            // Qupai_first_use_qupai_for_count defaults to true and is set to false after the event
            // is sent, so only the first completed scan is tracked, in either branch.
            if(sp.getBooleanGlobalItem("Qupai_first_use_qupai_for_count", true)) {
                UmengTrackingAgent.getInstance(mContext).sendEvent("import_videoyes");
                sp.saveGlobalConfigItem("Qupai_first_use_qupai_for_count", false);
            }

        }else{
            sp.saveGlobalConfigItem("Qupai_has_video_exist_in_storage_pref", false);
            if(sp.getBooleanGlobalItem("Qupai_first_use_qupai_for_count", true)) {
                UmengTrackingAgent.getInstance(mContext).sendEvent("import_videono");
                sp.saveGlobalConfigItem("Qupai_first_use_qupai_for_count", false);
            }
        }
    }


}
