/*
 * Holds one shared async HTTP client and turns relative request paths into absolute URLs using
 * three base addresses read from string resources. initialize must run before the first request;
 * until then the bases are null, and Java string concatenation puts the text 'null' in front of a
 * relative path. Every GET and POST that carries parameters passes them through asText, so number
 * and boolean values are sent as text.
 */
package com.duanqu.qupai.dao.http.client;

import com.duanqu.qupai.R;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpClient {

    /**
     * Set only by initialize; get and post choose among the three bases by BaseAddress.
     */
    private static String BASE_URL;
    private static String BASE_UPLOAD_URL;
    private static String BASE_LIVE_URL;

    private static final String TAG = HttpClient.class.getSimpleName();
    /**
     * Created once when the class loads, so every loader shares its limit of five connections.
     */
    private static AsyncHttpClient client = getInstance();

    public static void initialize(Context context) {
        // 根据资源文件初始化地址
        Resources resource = context.getResources();
            BASE_URL = resource.getString(R.string.base_url);
            BASE_UPLOAD_URL = resource.getString(R.string.base_upload_url);
            BASE_LIVE_URL = resource.getString(R.string.base_live_url);
    }


    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * A base that fails to parse is raised as AssertionError, so callers need not catch a checked
     * exception.
     */
    public static URL getBaseURL() {
        try {
            return new URL(BASE_URL);
        } catch (MalformedURLException e) {
            throw new AssertionError(e);
        }
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // A path that already starts with 'http' is returned as given, untrimmed. Any other path
        // is trimmed and appended, so ' /all/user/tags' becomes BASE_URL + '/all/user/tags'.
        if (!relativeUrl.trim().startsWith("http")) {
            return BASE_URL + relativeUrl.trim();
        }
        return relativeUrl;
    }

    /**
     * Same rule as getAbsoluteUrl, applied against the upload base.
     */
    private static String getUploadUrl(String relativeUrl) {
        if (!relativeUrl.trim().startsWith("http")) {
            return BASE_UPLOAD_URL + relativeUrl.trim();
        }
        return relativeUrl;
    }
    /**
     * 获取LIVE服务器地址
     * @param relativeUrl
     * @return
     *
     */
    private static String getLiveUrl(String relativeUrl) {
        if (!relativeUrl.trim().startsWith("http")) {
            return BASE_LIVE_URL + relativeUrl.trim();
        }
        return relativeUrl;
    }

    private static AsyncHttpClient getInstance() {
        // Each request runs in its own context over the shared one: in the one shared context a
        // request read the connection of another, already released ("Connection has been shut down").
        AsyncHttpClient ch = new AsyncHttpClient() {
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                    String contentType, ResponseHandlerInterface handler, Context context) {
                return super.sendRequest(client, new BasicHttpContext(httpContext), request, contentType, handler, context);
            }
        };
        //最大链接数
        ch.setMaxConnections(5);
        //请求延时时间，和重试次数0
        ch.setMaxRetriesAndTimeout(0,0);
        //设置超时时间60秒钟
        ch.setTimeout(60 * 1000);
        return ch;
    }

    /**
     * Always resolves against the NORMAL base and sends no parameters.
     */
    public static RequestHandle get(String url, AsyncHttpResponseHandler responseHandler) {
        return client.get(getAbsoluteUrl(url), responseHandler);
    }


    //通过区分地址请求服务器
    public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler,BaseAddress bAddress) {
        String absoluteUrl;
        // NORMAL and UPLOAD pick their own bases; any other value, null included, falls through to
        // the live base.
        if(bAddress == BaseAddress.NORMAL){
            absoluteUrl = getAbsoluteUrl(url);
        }else if(bAddress == BaseAddress.UPLOAD){
            absoluteUrl = getUploadUrl(url);
        }else{
            absoluteUrl = getLiveUrl(url);
        }
        Log.d(TAG, absoluteUrl);
        // Parameters are converted before sending; null params pass through as null.
        return client.post(absoluteUrl, asText(params), responseHandler);
    }

    /*get请求*/
    public static RequestHandle get(String url, RequestParams params,
                              AsyncHttpResponseHandler responseHandler,BaseAddress bAddress) {
        String absoluteUrl;
        if(bAddress == BaseAddress.NORMAL){
            absoluteUrl = getAbsoluteUrl(url);
        }else if(bAddress == BaseAddress.UPLOAD){
            absoluteUrl = getUploadUrl(url);
        }else{
            absoluteUrl = getLiveUrl(url);
        }
        Log.d(TAG, absoluteUrl);
        return client.get(absoluteUrl, asText(params), responseHandler);
    }

    /**
     * The loaders put numbers and flags as objects (RequestParams.put(String, Object)); this version
     * of the library sends only the text ones among those, so the others are turned into text here.
     */
    private static RequestParams asText(RequestParams params) {
        if (params == null) {
            return null;
        }
        try {
            // Reads the library's private map of object-valued parameters by reflection; if the
            // field cannot be found or read, the failure becomes an AssertionError.
            Field field = RequestParams.class.getDeclaredField("urlParamsWithObjects");
            field.setAccessible(true);
            Map<?, ?> objects = (Map<?, ?>) field.get(params);
            for (Map.Entry<?, ?> e : objects.entrySet()) {
                // Each Number or Boolean entry moves to the text parameters, so put("page", 2) is
                // sent as the text pair page=2. Other object values stay in the map.
                if (e.getValue() instanceof Number || e.getValue() instanceof Boolean) {
                    objects.remove(e.getKey());
                    params.put((String) e.getKey(), e.getValue().toString());
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return params;
    }
}
