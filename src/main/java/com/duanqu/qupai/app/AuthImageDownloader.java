package com.duanqu.qupai.app;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Image downloader for addresses that carry credentials (http://user:password@host/...): the
 * credentials are sent as a Basic Authorization header, which the platform's connection does not
 * do by itself. Other addresses load as usual.
 */
public class AuthImageDownloader extends BaseImageDownloader {

    public AuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(url, extra);
        String userInfo = Uri.parse(url).getUserInfo();
        if (userInfo != null && userInfo.length() > 0) {
            String auth = Base64.encodeToString(userInfo.getBytes("UTF-8"), Base64.NO_WRAP);
            conn.setRequestProperty("Authorization", "Basic " + auth);
        }
        return conn;
    }
}
