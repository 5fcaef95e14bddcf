/*
 * Loads pages of FriendForm users from "/opt/all/users" for the cid given at construction, sending
 * cid with each request. getUp and reload both restart at page 1, reload with mGetType 0 and getUp
 * with 2. getNext advances the page with mGetType 1. onSuccess parses an array, and an empty page
 * sets noMoreData, so the next getNext reports no_more_data without a request. A failed parse is
 * reported as server_error unless code is 10101.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class OperationLoader extends DataLoader {

    private LoadListenner mLoadListenner;
    private boolean noMoreData;
    private String apiName = "/opt/all/users";
    private int mGetType = 0;
    private int mPage = 1;
    private long cid;

    public OperationLoader(TokenManager mTokenManager, long cid) {
        super(mTokenManager);
        this.cid = cid;
    }

    @Override
    public void getNext() {
        if (noMoreData) {
            onLoadError(null, mGetType, R.string.no_more_data);
        } else {
            mGetType = 1;
            RequestParams params = new RequestParams();
            // From page 1, getNext asks for page 2, and the counter stays advanced if that request
            // fails.
            mPage++;
            params.put("page", mPage + "");
            params.put("cid", cid + "");
            sendReqData(params);
        }

        super.getNext();
    }

    @Override
    public void getUp() {
        mGetType = 2;
        mPage = 1;
        // Only getUp clears noMoreData. After an empty page, a reload leaves getNext stopped until
        // getUp runs or a non-empty response arrives.
        noMoreData = false;

        RequestParams params = new RequestParams();
        // mPage goes in as an int here, while getNext sends it as a string.
        params.put("page", mPage);
        params.put("cid", cid + "");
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
        // mPage is reset before the check, so page "1" is always sent.
        mPage = 1;
        RequestParams params = new RequestParams();
        if (mPage != 0) {
            params.put("page", "1");
        }
        params.put("cid", cid + "");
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
        List<FriendForm> userListForm = parserJsonArray(FriendForm.class, content);
        if (userListForm != null) {
            if (userListForm != null && userListForm.size() > 0) {
                noMoreData = false;
            } else {
                noMoreData = true;
            }
        } else {
            // When code is 10101, a failed parse is dropped without telling the listener.
            if (code != 10101) {
                onLoadError(userListForm, mGetType, R.string.server_error);
            }
            return ;
        }
        // The listener gets the requested page number and the kind of load, even for an empty
        // list.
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
