/*
 * Loads pages of system-recommended users (SystemRmdUserForm) from "/user/recommend/system" for a
 * LoadListenner. Unlike the other loaders here, its requests do not go through DataLoader's
 * sendReqData. Its own sendReqData calls MicroChannelHttpClient.getWithAuth with an anonymous
 * AsyncHttpResponseHandler, which pulls the list out of the response and reports to the listener
 * itself. mPage, mGetType and noMoreData are shared between the request methods and that handler.
 * The class also overrides onSuccess and onFailure for a plain-array response, which its own
 * sendReqData does not route to.
 */
package com.duanqu.qupai.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SystemRmdUserForm;
import com.duanqu.qupai.services.TokenManager;
import com.duanqu.qupai.utils.MicroChannelHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class NewFriendsLoader extends DataLoader {

    private LoadListenner mLoadListenner;
    private long mUid;
    private String mToken;
    private int state;
    private boolean noMoreData;
    private String apiName = "/user/recommend/system";
    private int mGetType = 0;
    private int mPage = 1;

    public NewFriendsLoader(TokenManager mTokenManager) {
        super(mTokenManager);
    }

    @Override
    public void getNext() {
        if (noMoreData) {
            // Reports no_more_data at once without a request, and mGetType keeps the kind of the
            // previous load.
            onLoadError(null, mGetType, R.string.no_more_data);
        } else {
            mGetType = 1;
            RequestParams params = new RequestParams();
            // The page advances before the request. For example, after getUp (page 1), getNext
            // asks for page 2.
            mPage++;
            state = 2;
            params.put("page", mPage + "");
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
        // page is written as the string "1", which matches the reset mPage.
        params.put("page", "1");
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
        if (mPage != 0) {
            // mPage is at least 1 here, so page "1" is sent. Unlike getUp, reload leaves mGetType
            // and noMoreData unchanged.
            params.put("page", "1");
        }
        state = 0;
        mPage = 1;
        sendReqData(params);
    }

    private void sendReqData(RequestParams params) {
        // The response is a JSON object. The list is read only when "code" is 200, as the string
        // under data.systemRmd, and then parsed. Any other code, or a missing systemRmd, gets
        // server_error. This handler sets noMoreData when the parsed list is empty.
        MicroChannelHttpClient.getWithAuth(apiName, params, new AsyncHttpResponseHandler(){


            public void onSuccess(String content){
                com.alibaba.fastjson.JSONObject jsonObject = JSONObject.parseObject(content);
                int result = jsonObject.getInteger("code");
                String list = null;
                if(result == 200) {
                    // "data" is read only when code is 200, so any other code leaves list null.
                    list = jsonObject.getJSONObject("data").getString("systemRmd");
                }
                if(list != null) {
                    System.out.println("----------------json-------------------");
                    final List<SystemRmdUserForm> userListForm = JSON.parseArray(list, SystemRmdUserForm.class);
                    // A null parse result leaves noMoreData false and still reaches onLoadEnd with
                    // null. For example, "[]" gives an empty list, and getNext then stops
                    // requesting.
                    noMoreData = userListForm != null && userListForm.isEmpty();
                    onLoadEnd(userListForm, mPage, mGetType);

                }
                else{
                    onLoadError(null, mGetType, R.string.server_error);
                }
                // The content is handed to the library's own handler only after the listener has
                // been told.
                super.onSuccess(content);
            }

            public void onFailure(int statusCode, Throwable error, String content)
            {
                // The listener is called directly rather than through the catching wrapper, so an
                // exception it throws propagates out of this callback.
                mLoadListenner.onLoadError(null,mGetType, R.string.slow_network);
                super.onFailure(statusCode, error, content);

            }
        });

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
        // The listener is also passed up to DataLoader.
        super.setLoadListener(loadListener);
    }

    @Override
    public void onSuccess(String content, int code) {
        // On this plain-array path, an empty array sets noMoreData. A null result is always
        // reported as server_error, with none of the 10101 exception the other loaders make.
        List<SystemRmdUserForm> userListForm = parserJsonArray(SystemRmdUserForm.class, content);
        if (userListForm != null) {
            if (userListForm.size() <= 0) {
                noMoreData = true;
            } else {
                noMoreData = false;
            }
        } else {
            onLoadError(userListForm, mGetType, R.string.server_error);
            return;
        }
        onLoadEnd(userListForm, mPage, mGetType);
    }

    @Override
    public void onFailure(int statusCode, Throwable error, String content) {
        onLoadError(null, mGetType, R.string.slow_network);
    }

    @Override
    public void onCancel() {

    }
}
