/*
 * Fetches the private-message dialog list from "/message/dialog" and hands it to the listener set
 * by init, parsed into DialogForm objects. reload and getUp send the same empty request and differ
 * only in the request kind they store in mGetType (0 or 2). onSuccess and onFailure read that
 * field when reporting. Nothing pages through the list: every result is reported as page 0.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.DialogForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class PrivateMessageListLoader extends DataLoader {

    private LoadListenner mLoadListenner;

    private int mGetType = 0;

    // -1:没初始化，1:已经初始化完成
    int mInit = -1;

    private String apiName = "/message/dialog";

    public PrivateMessageListLoader(TokenManager mTokenManager) {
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
    public void getUp() {
        mGetType = 2;
        RequestParams params = new RequestParams();
        sendReqData(params, 0);
        super.getUp();
    }

    @Override
    public int init(LoadListenner loadListenner, List<Object> param, Object identity) {
        // Marks the loader as initialised and returns 1, the value mInit holds at that point.
        mInit = 1;
        this.mLoadListenner = loadListenner;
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
    public void onSuccess(String serResult, int code) {
        // When parsing yields null, server_error is reported unless code is 10101; for 10101 the
        // listener hears nothing. An empty list still counts as a success.
        List<DialogForm> list = parserJsonArray(DialogForm.class, serResult);
        if (list == null) {
            if (code != 10101)
                onLoadError(list, mGetType, R.string.server_error);
        } else {
            onLoadEnd(list, 0, mGetType);
        }

    }

    @Override
    public void onFailure(int code, Throwable maybeThrowable, String serResult) {
        // The throwable, which may be null, is passed to the listener as the result object.
        onLoadError(maybeThrowable, mGetType, R.string.slow_network);
    }

}
