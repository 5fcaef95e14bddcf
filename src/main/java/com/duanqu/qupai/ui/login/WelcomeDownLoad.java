/*
 * Downloads the splash image to a given file asynchronously and, only on success, saves its
 * version under load_pic_version so the welcome screen stops downloading that version again.
 */
package com.duanqu.qupai.ui.login;

import android.content.Context;
import android.util.Log;

import com.duanqu.qupai.utils.AppGlobalSetting;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class WelcomeDownLoad {

    public void downloadPic(String url,final File mypath,final long version,final Context context) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new FileAsyncHttpResponseHandler(mypath) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Log.e("downloadPic","onSuccess"+file.getAbsolutePath());
                AppGlobalSetting sp = new AppGlobalSetting(context);
                // Saved only after the file is written, so a failure keeps the old version and the
                // download repeats on the next launch.
                sp.saveConfigItem("load_pic_version", version);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File file) {
                Log.e("downloadPic","onFailure");
            }
        });
    }


}
