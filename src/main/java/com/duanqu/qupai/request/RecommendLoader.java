/*
 * Fetches interest-based user recommendations from "/recommend/users/interest" and delivers them
 * to the listener as FriendForm lists. The requests carry no parameters, so mPage is counted only
 * locally and echoed back through onLoadEnd. An empty page sets noMoreData; from then on getNext
 * reports no_more_data without sending, until getUp clears the flag. mGetType marks each call as
 * reload (0), getNext (1) or getUp (2) for the listener.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class RecommendLoader extends DataLoader {

    private LoadListenner mLoadListenner;

    private int mGetType = 0;

    // -1:没初始化，1:已经初始化完成
    int mInit = -1;

    /**
     * Only getUp resets this to 1; reload keeps the current value. For example, a reload after two
     * getNext calls reports page 3.
     */
    private int mPage = 1;

    private boolean noMoreData;

    private String apiName = "/recommend/users/interest";

    public RecommendLoader(TokenManager mTokenManager) {
        super(mTokenManager);
    }

    private void onLoadEnd(Object object, int page, int getType) {
        try {
            mLoadListenner.onLoadEnd(object, page, getType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadError(Object object, int getType, int msgId) {
        try {
            mLoadListenner.onLoadError(object, getType, msgId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNext() {
        // Set before the check, so the no_more_data error is also tagged as a getNext result.
        // super.getNext runs in both branches.
        mGetType = 1;
        if (noMoreData) {
            onLoadError(null, mGetType, R.string.no_more_data);
        } else {
            mPage++;
            RequestParams params = new RequestParams();
            sendReqData(params, 0);
        }
        super.getNext();

    }

    @Override
    public void getUp() {
        mGetType = 2;
        mPage = 1;
        noMoreData = false;
        RequestParams params = new RequestParams();
        sendReqData(params, 0);
        super.getUp();
    }

    @Override
    public int init(LoadListenner loadListenner, List<Object> param, Object identity) {
        this.mLoadListenner = loadListenner;
        mInit = 1;
        return mInit;
    }

    @Override
    public void reload() {
        mGetType = 0;
        RequestParams params = new RequestParams();
        sendReqData(params, 0);
        super.reload();
    }

    private void sendReqData(RequestParams params, int getWay) {
        sendReqData(params, apiName, 0);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void setLoadListener(DataLoader.LoadListenner loadListener) {
        this.mLoadListenner = loadListener;
    }

    @Override
    public void onSuccess(String serResult, int code) {
        List<FriendForm> list = parserJsonArray(FriendForm.class, serResult);

        if (list == null) {
            onLoadError(list, mGetType, R.string.server_error);
        } else {
            // An empty list marks the end of data but is still passed to onLoadEnd with the
            // current page.
            if (list != null && list.size() > 0) {
                noMoreData = false;
            } else {
                noMoreData = true;
            }
            onLoadEnd(list, mPage, mGetType);
        }

    }

    @Override
    public void onFailure(int code, Throwable maybeThrowable, String serResult) {
        // Every failure passes null as the result object and reports slow_network.
        onLoadError(null, mGetType, R.string.slow_network);
    }

}
