/*
 * Sends a request carrying the id cid to "/opt/play" and reports the outcome to one listener.
 * reload, getNext and getUp each record their request kind in mGetType (0, 1 or 2) before sending.
 * The shared callbacks onSuccess and onFailure read that field to tag the result, so a second call
 * made before the first reply arrives changes the tag of the first one. The listener must be set
 * through init or setLoadListener before any reply arrives.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class OptPlayLoader extends DataLoader {
    private LoadListenner mLoadListenner;

    /**
     * Request kind of the last call: 0 for reload, 1 for getNext, 2 for getUp. It is passed to the
     * listener with each result.
     */
    private int mGetType = 0;

    /**
     * Page number reported with a success. Only getNext changes it, and no request carries it.
     */
    private int mPage = 1;

    private String apiName = "/opt/play";

    private Long cid;

    public OptPlayLoader(TokenManager mTokenManager, Long cid) {
        super(mTokenManager);
        this.cid = cid;
    }

    @Override
    public void getNext() {
        mGetType = 1;
        RequestParams params = new RequestParams();
        // Advances the page that a success reports, e.g. from 1 to 2 on the first call, while the
        // request itself carries only cid.
        mPage++;
        params.put("cid", cid);
        sendReqData(params);
        super.getNext();
    }

    @Override
    public void getUp() {
        mGetType = 2;
        RequestParams params = new RequestParams();
        params.put("cid", "" + cid);
        sendReqData(params);
        super.getUp();

    }

    @Override
    public int init(LoadListenner loadListenner, List<Object> param, Object identity) {
        this.mLoadListenner = loadListenner;
        // Returns 0 whatever it is given; param and identity are not read.
        return 0;
    }

    @Override
    public void reload() {
        RequestParams params = new RequestParams();
        params.put("cid", "" + cid);
        mGetType = 0;
        sendReqData(params);
        super.reload();
    }

    private void sendReqData(RequestParams params) {
        sendReqData(params, apiName, 1);
    }

    /**
     * Wraps the listener call so that an exception thrown inside the listener is printed instead
     * of propagating into the HTTP callback.
     */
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
        // Only status 200 counts as success, and the status code itself is handed to the listener
        // as the result object. Status 10101 produces no callback at all, and any other status
        // reports server_error.
        if (code == 200) {
            onLoadEnd(code, mPage, mGetType);
        } else if (code != 10101) {
            onLoadError(null, mGetType, R.string.server_error);
        }
    }

    @Override
    public void onFailure(int code, Throwable maybeThrowable, String serResult) {
        // Every transport failure is reported as slow_network with a null result, whatever the
        // code or throwable.
        onLoadError(null, mGetType, R.string.slow_network);
    }


}
