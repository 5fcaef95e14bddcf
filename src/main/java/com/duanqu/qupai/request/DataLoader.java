package com.duanqu.qupai.request;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.duanqu.qupai.dao.http.parser.ResponseData;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the loaders of the older screens. A subclass builds its parameters and calls
 * sendReqData; the reply envelope is read here and its data part and code reach onSuccess, a
 * transport failure reaches onFailure. The user's token goes along with every request; a reply
 * saying the token is no longer valid invalidates it.
 */
public abstract class DataLoader {

    private static final String TAG = "DataLoader";

    /** sendReqData: the request is a GET. */
    public static final int GET = 0;
    /** sendReqData: the request is a POST. */
    public static final int POST = 1;

    /**
     * Told when a load starts, ends and fails. The ints are what each loader passes: mostly the
     * kind of load (0 reload, 1 next page, 2 first page) and, on error, a message string id.
     */
    public interface LoadListenner {
        void onLoadStart(int type);

        void onLoadEnd(Object data, Object page, int type);

        void onLoadError(Object data, int type, int message);
    }

    /**
     * Upload progress in percent for the item with the given key.
     */
    public interface ProgressListener {
        void onProgressUpdate(String key, int progress);
    }

    private final TokenManager serviceToken;
    private final com.duanqu.qupai.token.TokenManager userToken;
    /**
     * The answer handlers of the requests under way: async-http holds a handler only weakly, and a
     * screen may keep its loader in no field, so a collection could drop the answer.
     */
    private static final Set<AsyncHttpResponseHandler> IN_FLIGHT =
            Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

    private RequestHandle requestHandle;
    private boolean cancelled;

    protected DataLoader(TokenManager tokenManager) {
        this.serviceToken = tokenManager;
        this.userToken = null;
    }

    protected DataLoader(com.duanqu.qupai.token.TokenManager tokenManager) {
        this.serviceToken = null;
        this.userToken = tokenManager;
    }

    /**
     * Takes the listener and the loader's arguments; answers 0.
     */
    public int init(LoadListenner listener, List<Object> params, Object extra) {
        setLoadListener(listener);
        return 0;
    }

    public void setLoadListener(LoadListenner listener) {
    }

    public void setProgressListener(ProgressListener listener) {
    }

    /**
     * The first load; subclasses send their request and call this too.
     */
    public void reload() {
        cancelled = false;
    }

    /**
     * The next page.
     */
    public void getNext() {
        cancelled = false;
    }

    /**
     * The first page again.
     */
    public void getUp() {
        cancelled = false;
    }

    /**
     * Drops the request under way; its reply is not delivered and onCancel follows.
     */
    public void cancel() {
        cancelled = true;
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
        onCancel();
    }

    /**
     * The data part of a reply with its code (200 success). It comes for every code, the
     * token-invalid codes included, after the token was invalidated.
     */
    public abstract void onSuccess(String content, int code);

    /**
     * The request did not complete or the reply was no envelope.
     */
    public abstract void onFailure(int statusCode, Throwable error, String content);

    public abstract void onCancel();

    private String getToken() {
        if (serviceToken != null) {
            return serviceToken.getToken();
        }
        return userToken == null ? null : userToken.getToken();
    }

    private void invalidateToken() {
        if (serviceToken != null) {
            serviceToken.invalidateToken(2);
        } else if (userToken != null) {
            userToken.invalidateToken();
        }
    }

    /**
     * Sends params to the api path of the normal base address, with type GET or POST.
     */
    protected void sendReqData(RequestParams params, String api, int type) {
        if (params == null) {
            params = new RequestParams();
        }
        String token = getToken();
        if (token != null) {
            params.put("token", token);
        }
        cancelled = false;
        final AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onFinish() {
                IN_FLIGHT.remove(this);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (cancelled) {
                    return;
                }
                ResponseData response = null;
                try {
                    response = content == null ? null : JSON.parseObject(content, ResponseData.class);
                } catch (JSONException e) {
                    Log.w(TAG, "reply is no envelope", e);
                }
                if (response == null) {
                    DataLoader.this.onFailure(statusCode, null, content);
                    return;
                }
                int code = response.getCode();
                if (code == 10101 || code == 10002) {
                    invalidateToken();
                }
                DataLoader.this.onSuccess(response.getData(), code);
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                if (!cancelled) {
                    DataLoader.this.onFailure(statusCode, error, content);
                }
            }
        };
        IN_FLIGHT.add(handler);
        if (type == POST) {
            requestHandle = HttpClient.post(api, params, handler, BaseAddress.NORMAL);
        } else {
            requestHandle = HttpClient.get(api, params, handler, BaseAddress.NORMAL);
        }
    }

    protected <T> List<T> parserJsonArray(Class<T> clazz, String content) {
        try {
            return content == null ? null : JSON.parseArray(content, clazz);
        } catch (JSONException e) {
            Log.w(TAG, "unreadable list", e);
            return null;
        }
    }

    protected <T> T parserJsonObject(Class<T> clazz, String content) {
        try {
            return content == null ? null : JSON.parseObject(content, clazz);
        } catch (JSONException e) {
            Log.w(TAG, "unreadable object", e);
            return null;
        }
    }
}
