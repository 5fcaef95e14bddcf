/*
 * Sends one private message to "/message/send" when reload is called, with the text and recipient
 * id fixed at construction. getNext and getUp only delegate to the base class and send nothing.
 * The outcome goes to the listener given by init or setLoadListener. A 200 status is reported as
 * success with the code itself as the result, and 10101 gets no callback. Any other status, or any
 * failure, is reported as an error.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SendPersonalMsgLoader extends DataLoader {

    private LoadListenner mLoadListenner;

    private int mGetType = 0;

    /**
     * Never changed, so every success is reported as page 1.
     */
    private int mPage = 1;

    private String apiName = "/message/send";

    private String sendContent;

    private Long recUid;

    public SendPersonalMsgLoader(TokenManager mTokenManager, Long recUid, String sendContent) {
        super(mTokenManager);
        this.sendContent = sendContent;
        this.recUid = recUid;
    }

    @Override
    public void getNext() {
        super.getNext();
    }

    @Override
    public void getUp() {
        super.getUp();
    }

    @Override
    public int init(LoadListenner loadListenner, List<Object> param, Object identity) {
        this.mLoadListenner = loadListenner;
        return 0;
    }

    @Override
    public void reload() {
        RequestParams params = new RequestParams();

        params.put("messageText", sendContent);
        // recUid passes through String.valueOf, so a null id is sent as the text "null".
        params.put("recUid", String.valueOf(recUid));
        mGetType = 0;
        sendReqData(params);
        super.reload();
    }

    private void sendReqData(RequestParams params) {
        // Passes 1 as the third argument, as OptPlayLoader does, while the list loaders pass 0.
        sendReqData(params, apiName, 1);

    }

    private void onLoadEnd(Object object, int page, int getType) {
        try {
            mLoadListenner.onLoadEnd(object, page, getType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadError(Object object, int getWay, int msgId) {
        try {
            mLoadListenner.onLoadError(object, getWay, msgId);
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

        if (code == 200) {
            onLoadEnd(code, mPage, mGetType);
        } else if (code != 10101) {
            // The status code is passed as the result object of the error, so the listener can
            // read which code came back.
            onLoadError(code, mGetType, R.string.server_error);
        }

    }

    @Override
    public void onFailure(int code, Throwable maybeThrowable,
                          String serResult) {
        // Every transport failure reports slow_network with a null result, tagged with request
        // kind 0 from reload.
        onLoadError(null, mGetType, R.string.slow_network);
    }


}
