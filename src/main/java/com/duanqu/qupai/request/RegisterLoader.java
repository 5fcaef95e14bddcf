/*
 * Requests recommended users from "/recommend/users/register" and passes the parsed FriendForm
 * list to the listener. getNext sends the incremented page number. getUp and reload reset mPage to
 * 1 and send no page parameter. mGetType records which call was made (0 reload, 1 getNext, 2
 * getUp), so the listener can tell a refresh from a next-page result.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class RegisterLoader extends DataLoader {
    private LoadListenner mLoadListenner;

    private int mGetType = 0;

    private int mPage = 1;

    private String apiName = "/recommend/users/register";

    public RegisterLoader(TokenManager mTokenManager) {
        super(mTokenManager);
    }

    @Override
    public void getNext() {
        mGetType = 1;
        RequestParams params = new RequestParams();
        // Incremented before being sent, so the first getNext after reload or getUp asks for page
        // 2.
        mPage++;
        params.put("page", "" + mPage);
        sendReqData(params);
        super.getNext();
    }

    @Override
    public void getUp() {
        mGetType = 2;
        mPage = 1;
        RequestParams params = new RequestParams();
        sendReqData(params);
        super.getUp();
    }

    @Override
    public int init(LoadListenner loadListenner, List<Object> param, Object identity) {
        this.mLoadListenner = loadListenner;
        // Returns 0 and does not read param or identity.
        return 0;
    }

    /**
     * Resets mGetType and mPage to their initial values, so the listener sees the first page.
     */
    @Override
    public void reload() {
        mGetType = 0;
        mPage = 1;
        RequestParams params = new RequestParams();
        sendReqData(params);
        super.reload();
    }

    private void sendReqData(RequestParams params) {
        sendReqData(params, apiName, 0);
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
    public void setLoadListener(DataLoader.LoadListenner loadListener) {
        this.mLoadListenner = loadListener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess(String serResult, int code) {
        // The parsed list goes to onLoadEnd whatever its value and whatever the status code, so
        // server_error is never reported from here.
        List<FriendForm> list = parserJsonArray(FriendForm.class, serResult);
        onLoadEnd(list, mPage, mGetType);
    }

    @Override
    public void onFailure(int code, Throwable maybeThrowable, String serResult) {
        // Every failure reports slow_network with a null result.
        onLoadError(null, mGetType, R.string.slow_network);
    }


}
