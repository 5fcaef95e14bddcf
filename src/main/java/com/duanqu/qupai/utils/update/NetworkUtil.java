package com.duanqu.qupai.utils.update;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.utils.FileUtil;
import com.duanqu.qupai.utils.UserContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Plain GET requests to the normal base address (or an absolute address) that give the reply's
 * text. The signed-in user's token goes along as the "token" parameter.
 */
public class NetworkUtil {

    private static final String TAG = "NetworkUtil";
    private static final int TIMEOUT = 30 * 1000;

    /**
     * Runs the request on the calling thread (not the UI thread); the reply's text, or null on
     * failure or a status other than 200.
     */
    public static String fetchDataFromNetByGet(Context context, String path, Map<String, String> params) {
        String url = buildUrl(path, params);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            StringWriter sw = new StringWriter();
            FileUtil.copy(in, sw);
            return sw.toString();
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * synchronous false sends the request from a background thread and gives null at once
     * (for reports whose reply is not needed).
     */
    public static String fetchDataFromNetByGet(final Context context, final String path,
            final Map<String, String> params, boolean synchronous) {
        if (synchronous) {
            return fetchDataFromNetByGet(context, path, params);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchDataFromNetByGet(context, path, params);
            }
        }, TAG).start();
        return null;
    }

    private static String buildUrl(String path, Map<String, String> params) {
        String base = path.trim().startsWith("http") ? path.trim() : HttpClient.getBaseUrl() + path.trim();
        Uri.Builder builder = Uri.parse(base).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        if (UserContext.getInstance().getUserForm() != null
                && UserContext.getInstance().getUserForm().getToken() != null) {
            builder.appendQueryParameter("token", UserContext.getInstance().getUserForm().getToken());
        }
        return builder.build().toString();
    }
}
