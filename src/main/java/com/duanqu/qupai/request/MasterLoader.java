/*
 * Pages through recommended users fetched from "/user/recommend/search" and passes each page to a
 * LoadListenner. reload and getUp restart at page 1, and getNext asks for the following page. Each
 * of them records its kind of load in mGetType (0, 2 and 1), and that value is reported with every
 * result and error. onSuccess parses the body as a SimpleUserForm array. When a page comes back
 * empty it sets noMoreData, and the next getNext then reports no_more_data instead of sending a
 * request.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.dao.bean.SimpleUserForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MasterLoader extends DataLoader {
    private LoadListenner mLoadListenner;
    /**
     * Kind of the last load: 0 for reload, 1 for getNext, 2 for getUp. It reaches the listener as
     * loadType on success and as the error code on failure.
     */
    private int mGetType = 0;
    private boolean noMoreData;

    public MasterLoader(TokenManager mTokenManager) {
        super(mTokenManager);
    }


    private String apiName = "/user/recommend/search";
    private int mPage = 1;//从第一页开始获取数据
    @Override
    public void getNext() {
        if (noMoreData) {
            // No request is sent here, and mGetType still holds the kind of the previous load.
            onLoadError(null, mGetType, R.string.no_more_data);
        } else {
            mGetType = 1;
            RequestParams params = new RequestParams();
            // The page is incremented before the request is built, so starting from page 1 the
            // first getNext asks for page 2. The counter stays advanced even if that request
            // fails.
            mPage ++;
            params.put("page", mPage + "");
            sendReqData(params);
        }

        super.getNext();
    }

    @Override
    public void getUp() {
        mGetType = 2;
        mPage = 1;
        noMoreData = false;
        RequestParams params = new RequestParams();
        // mPage goes in as an int here, while getNext sends it as a string.
        params.put("page", mPage);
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
        // mPage is at least 1 here, so page "1" is sent and the counter is reset. A following
        // getNext then requests page 2.
        if (mPage != 0) {
            params.put("page", "1");
        }
        mPage = 1;
        mGetType = 0;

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

    private void onLoadError(Object o , int errorCode, int errorinfo){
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

    @Override
    public void onSuccess(String content, int code) {
        List<SimpleUserForm> userListForm = parserJsonArray(SimpleUserForm.class, content);
        // A null list means parsing failed. It is reported as server_error unless code is 10101,
        // in which case the listener hears nothing. An empty list still reaches onLoadEnd, but it
        // sets noMoreData.
        if(userListForm != null) {
            if (userListForm != null && userListForm.size() > 0) {
                noMoreData = false;
            } else {
                noMoreData = true;
            }
        } else {
            if (code != 10101) {
                onLoadError(userListForm, mGetType, R.string.server_error);
            }
            return ;
        }
        // The listener receives the page that was requested along with the kind of load.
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
