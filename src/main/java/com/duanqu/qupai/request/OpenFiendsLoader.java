/*
 * Loads a friend list from "/user/open/friends", filtered by the openType and listType fixed at
 * construction. Both are sent with every request together with the page. getUp restarts at page 1,
 * getNext advances the page, and reload resends the current page, so the constructor's page is
 * what the first reload fetches. The response is parsed as a single OpenFriendListFrom object
 * rather than an array. It is handed to the LoadListenner with the page and mGetType.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.OpenFriendListFrom;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class OpenFiendsLoader extends DataLoader {

    private LoadListenner mLoadListenner;
    private int state;
    /**
     * Assigned only false, in getUp, and onSuccess never sets it, so getNext always sends a
     * request.
     */
    private boolean noMoreData;
    private String apiName = "/user/open/friends";
    private int mGetType = 0;
    private int mPage = 1;
    private String openType;
    private String listType;

    public OpenFiendsLoader(TokenManager mTokenManager, int page, String openType, String listType) {
        super(mTokenManager);
        mPage = page;
        this.openType = openType;
        this.listType = listType;
    }

    @Override
    public void getNext() {
        if (noMoreData) {
            onLoadError(null, mGetType, R.string.no_more_data);
        } else {
            mGetType = 1;
            RequestParams params = new RequestParams();
            // For example, a loader constructed with page 3 requests page 4 on its first getNext.
            mPage++;
            state = 2;
            params.put("page", mPage + "");
            params.put("openType", openType + "");
            params.put("listType", listType);
            sendReqData(params);
        }
        super.getNext();
    }

    @Override
    public void getUp() {
        mGetType = 2;
        state = 1;
        noMoreData = false;
        mPage = 1;
        RequestParams params = new RequestParams();
        params.put("openType", openType + "");
        params.put("page", mPage + "");
        params.put("listType", listType);
        sendReqData(params);

        super.getUp();
    }

    @Override
    public int init(LoadListenner loadListenner, List<Object> viewDataList,
            Object model) {
        mLoadListenner = loadListenner;
        return 0;
    }

    @Override
    public void reload() {
        RequestParams params = new RequestParams();
        params.put("openType", openType + "");
        // Sends the current page, not page 1. mPage and mGetType keep their values, so the result
        // is reported with the previous kind of load.
        params.put("page", mPage + "");
        params.put("listType", listType);

        state = 0;

        sendReqData(params);
        super.reload();
    }

    private void sendReqData(RequestParams params) {
        sendReqData(params, apiName, 0);
    }

    private void onLoadEnd(Object o, int pageInfo, int loadType) {
        try {
            mLoadListenner.onLoadEnd(o, pageInfo, loadType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadError(Object o, int errorCode, int errorinfo) {
        try {
            mLoadListenner.onLoadError(o, errorCode, errorinfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLoadListener(LoadListenner loadListener) {
        mLoadListenner = loadListener;
    }

    @SuppressWarnings("static-access")
    @Override
    public void onSuccess(String content, int code) {
        OpenFriendListFrom list = parserJsonObject(OpenFriendListFrom.class, content);
        // A null parse is always reported as server_error. There is no 10101 exception here and no
        // empty-list check.
        if (list == null) {
            onLoadError(list, mGetType, R.string.server_error);
            return;
        }
        onLoadEnd(list, mPage, mGetType);
    }

    @Override
    public void onFailure(int statusCode, Throwable error, String content) {
        // The listener is called directly, outside the catching wrapper used by the other paths.
        mLoadListenner.onLoadError(null, mGetType, R.string.slow_network);
    }

    @Override
    public void onCancel() {

    }
}
