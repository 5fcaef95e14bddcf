package com.duanqu.qupai.utils;

import com.duanqu.qupai.bean.UserProfile;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

/**
 * Static requests on the shared client of HttpClient, for callers that hold no token client: the
 * signed-in user's token (from UserContext) goes along as the "token" parameter. Relative paths
 * go to the normal base address, the upload calls to the upload base address.
 */
public class MicroChannelHttpClient {

    /** Path of the invite page; the caller appends the token. */
    private static final String INVITE_PATH = "/invite/friends?token=";

    public static String getInviteUrl() {
        return HttpClient.getBaseUrl() + INVITE_PATH;
    }

    private static RequestParams withToken(RequestParams params) {
        if (params == null) {
            params = new RequestParams();
        }
        UserProfile profile = UserContext.getInstance();
        if (profile.getUserForm() != null && profile.getUserForm().getToken() != null) {
            params.put("token", profile.getUserForm().getToken());
        }
        return params;
    }

    public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        return HttpClient.post(url, withToken(params), handler, BaseAddress.NORMAL);
    }

    public static RequestHandle getWithAuth(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        return HttpClient.get(url, withToken(params), handler, BaseAddress.NORMAL);
    }

    public static RequestHandle upload(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        return HttpClient.post(url, withToken(params), handler, BaseAddress.UPLOAD);
    }

    public static RequestHandle uploadUserInfo(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        return HttpClient.post(url, withToken(params), handler, BaseAddress.UPLOAD);
    }

    public static RequestHandle uploadByGet(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        return HttpClient.get(url, withToken(params), handler, BaseAddress.UPLOAD);
    }

    /**
     * Downloads the address (an absolute one as is) into the handler's file.
     */
    public static RequestHandle get(String url, FileAsyncHttpResponseHandler handler) {
        return HttpClient.get(url, handler);
    }
}
