/*
 * Loads the paged list of mention messages from "/message/at" as AtMessageForm objects and hands
 * each page to a LoadListenner. getUp restarts at page 1, getNext requests the next page, and
 * reload sends no page parameter. Each of them sets mGetType (2, 1 and 0), which travels with the
 * result. Once a page parses as empty, noMoreData is set, and the next getNext calls onLoadEnd
 * with a null result and the current page rather than reporting an error.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.AtMessageForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MessageListLoader extends DataLoader {
    
    private LoadListenner mLoadListenner;

    private boolean noMoreData;
    private String apiName = "/message/at";
    private int mGetType = 0;
    private int mPage = 1;

    public MessageListLoader(TokenManager mTokenManager) {
        super(mTokenManager);
    }
    
    private void onLoadEnd(Object object, int pageInfo, int loadType) {
        try {
            mLoadListenner.onLoadEnd(object, pageInfo, loadType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadError(Object object, int errorCode, int errorinfo) {
        try {
            mLoadListenner.onLoadError(object, errorCode, errorinfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNext() {
        super.getNext();
        if (noMoreData) {
            mGetType = 1;
            // The load ends with a null result and mPage is not advanced, so the listener receives
            // null as the end-of-list signal.
            onLoadEnd(null, mPage, mGetType);
        } else {
            mGetType = 1;
            // From page 1, the first getNext asks for page 2.
            mPage++;
            RequestParams params = new RequestParams();
            params.put("page", mPage + "");
            sendReqData(params);
        }
    }

    @Override
    public void getUp() {
        super.getUp();
        mGetType = 2;
        mPage = 1;
        noMoreData = false;
        RequestParams params = new RequestParams();
        params.put("page", mPage);
        sendReqData(params);
    }

    int mInit = -1;
    @Override
    public int init(LoadListenner loadListenner, List<Object> viewDataList,
            Object model) {
        // init returns 1 once it has stored the listener, and mInit keeps that value.
        mInit = 1;
        mLoadListenner = loadListenner;
        return mInit;
    }

    @Override
    public void reload() {
        super.reload();
        mGetType = 0;
        RequestParams params = new RequestParams();
        // No page is sent and mPage is left unchanged, so after a reload getNext continues from
        // whatever page had been reached before.
        sendReqData(params);
    }

    private void sendReqData(RequestParams params) {
        sendReqData(params, apiName, 0);
    }

    @Override
    public void onSuccess(String content, int code) {
        List<AtMessageForm> list = parserJsonArray(AtMessageForm.class, content);
        if (list != null) {
            if (list.size() <= 0) {
                noMoreData = true;
            } else {
                noMoreData = false;
            }
        } else {
            // A failed parse is reported as server_error unless code is 10101, in which case
            // nothing is reported.
            if (code != 10101) {
                onLoadError(list, mGetType, R.string.server_error);
            }
            return ;
        }
        onLoadEnd(list, mPage, mGetType);
    }

    @Override
    public void onFailure(int statusCode, Throwable error, String content) {
        // Unlike the other failure paths, the Throwable is passed to the listener as the result
        // object.
        onLoadError(error, mGetType, R.string.slow_network);
    }

    @Override
    public void onCancel() {

    }

}
