/*
 * Pages through channel search results from /search/channel for a keyword given to init,
 * optionally sorted by an orderby value. init stores the listener and parameters; reload and getUp
 * request page 1, and getNext requests the page after mPage. Each call records in mGetType which
 * operation a response belongs to (0 reload, 1 next, 2 up). Responses arrive in onSuccess or
 * onFailure and go to the listener with the current page and that operation code. noMoreData is
 * set when a page comes back empty, and it stops getNext from sending requests until getUp or
 * setOrderby clears it.
 */
package com.duanqu.qupai.request;

import android.text.TextUtils;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.ActionForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ChannelContentLoader extends DataLoader {

    private String apiName = "/search/channel";

    private LoadListenner mLoadListenner;
    private int mGetType = 0;
    int mInit = -1;
    
    private int mPage = 1;

    private String keyword;
    private String orderby;
    private boolean noMoreData;

    public ChannelContentLoader(TokenManager mTokenManager) {
        super(mTokenManager);
    }

    /**
     * Listener exceptions, including a call made before any listener is set, are caught and
     * printed so they don't propagate into the response handling.
     */
    private void onLoadEnd(Object object, int page, int operation) {
        try {
            mLoadListenner.onLoadEnd(object, page, operation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoadError(Object object, int type, int messageId) {
        try {
            mLoadListenner.onLoadError(object, type, messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getNext() {
        super.getNext();
        // mGetType is set before the noMoreData check so that the error callback reports this as a
        // next-page operation.
        mGetType = 1;
        if (noMoreData) {
            onLoadError(null, mGetType, R.string.no_more_data);
            return;
        }
        // The page counter advances before the request; for example, after a first page the next
        // call asks for page 2.
        mPage++;
        RequestParams params = new RequestParams();
        params.put("page", mPage + "");
        params.put("tag", keyword);
        if (!TextUtils.isEmpty(orderby)) {
            params.put("by", orderby);
        }
        sendReqData(params);
    }

    @Override
    public int init(LoadListenner loadListenner, List<Object> params,
            Object extraParams) {
        mLoadListenner = loadListenner;
        // Element 0 is the search keyword. A second element is used as the sort order only when
        // the list has exactly two elements; other sizes leave orderby unchanged.
        if (params != null && params.size() > 0) {
            keyword = (String) params.get(0);// keyword
            if (params.size() == 2) {
                orderby = (String) params.get(1);
            }
        }
        mInit = 1;
        return 0;
    }

    @Override
    public void getUp() {
        super.getUp();
        mGetType = 2;
        mPage = 1;
        // Restarts paging: the counter goes back to 1 and the end-of-data flag is cleared before
        // page 1 is requested.
        noMoreData = false;
        RequestParams params = new RequestParams();
        params.put("page", "1");
        params.put("tag", keyword);
        if (!TextUtils.isEmpty(orderby)) {
            params.put("by", orderby);
        }
        sendReqData(params);
    }

    public void reload() {
        super.reload();
        mGetType = 0;
        RequestParams params = new RequestParams();
        params.put("page", "1");
        params.put("tag", keyword);
        if (!TextUtils.isEmpty(orderby)) {
            params.put("by", orderby);
        }
        sendReqData(params);
    }

    private void sendReqData(RequestParams params) {
        super.sendReqData(params, apiName, 1);
    }

    @Override
    public void setLoadListener(LoadListenner loadListenner) {
        mLoadListenner = loadListenner;
    }

    @Override
    public void onCancel() {
    }

    /**
     * Changing the sort order clears the end-of-data flag and rewinds the counter to 1; no request
     * is sent here.
     */
    public void setOrderby(String orderby) {
        this.orderby = orderby;
        noMoreData = false;
        mPage = 1;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void onSuccess(String content, int code) {
        // A null parse result is reported as a server error, except when code is 10101, where
        // nothing is reported.
        List list = parserJsonArray(ActionForm.class, content);
        if (list == null) {
            if (code != 10101) {
                onLoadError(list, mGetType, R.string.server_error);
            }
        } else {

            // An empty page marks the end of results, so the next getNext reports no_more_data
            // without a request; the empty list is still delivered to the listener.
            if (list.size() > 0) {
                noMoreData = false;
            } else {
                noMoreData = true;
            }
            onLoadEnd(list, mPage, mGetType);
        }
    }

    @Override
    public void onFailure(int statusCode, Throwable error, String content) {
        error.printStackTrace();
        // The HTTP status code is passed as the error object, together with the slow-network
        // message.
        onLoadError(statusCode, mGetType, R.string.slow_network);
    }

}
