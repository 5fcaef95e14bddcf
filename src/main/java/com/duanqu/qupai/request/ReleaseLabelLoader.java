/*
 * Fetches recommended tag strings from "/tag/recommend", with "location" fixed to "tag", and
 * reports them to the listener set by setLoadListener. Results always use 0 for both page and
 * request kind. Failures put the HTTP code in the request-kind slot.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ReleaseLabelLoader extends DataLoader {
    final static private String TAG = "ReleaseLabelLoader";
    private DataLoader.LoadListenner releaseLabelLoaderListener;
    private String apiName = "/tag/recommend";

    public ReleaseLabelLoader(TokenManager mTokenManager) {
        super(mTokenManager);
    }

    @Override
    public void reload() {
        RequestParams params = new RequestParams();
        params.put("location", "tag");
        sendReqData(params);
        super.reload();
    }

    public void sendReqData(RequestParams params) {
        sendReqData(params, apiName, 0);
    }

    @Override
    public void setLoadListener(DataLoader.LoadListenner loadListener) {
        this.releaseLabelLoaderListener = loadListener;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess(String serResult, int code) {
        List<String> labelList = null;
        // A null result is reported as server_error with no status check; an empty list still goes
        // to onLoadEnd as a success.
        labelList = parserJsonArray(String.class, serResult);
        if (labelList == null) {
            releaseLabelLoaderListener.onLoadError(null, 0, R.string.server_error);
        } else {
            releaseLabelLoaderListener.onLoadEnd(labelList, 0, 0);
        }
    }

    @Override
    public void onFailure(int code, Throwable maybeThrowable, String serResult) {
        // Here the HTTP code fills the slot where the other loaders pass their request kind, and
        // the throwable is the result object.
        releaseLabelLoaderListener.onLoadError(maybeThrowable, code, R.string.slow_network);
    }


}
