/*
 * Pages through the recommended users of one category from "/recommend/users/category", 20 per
 * page, and passes each page to the listener as FriendForm objects. The category comes from the
 * first element of init's param list and is sent with every request. reload and getUp restart at
 * page 1 and getNext advances mPage. When a page comes back empty, onSuccess sets noMoreData, and
 * the next getNext then reports no_more_data instead of sending. mGetType (0 reload, 1 getNext, 2
 * getUp) tags each reported result.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.FriendForm;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class RecommendFriendsLoader extends DataLoader {
    private LoadListenner mLoadListenner;

    /**
     * onSuccess sets this from whether the last page was empty. getUp clears it; reload leaves it
     * unchanged.
     */
    private boolean noMoreData;

    private int mGetType = 0;

    // -1:没初始化，1:已经初始化完成
    int mInit = -1;

    private int mPage = 1;

    private String apiName = "/recommend/users/category";

    /**
     * Category sent as "type". It stays null if init received a null or empty param list.
     */
    private String type;

    public RecommendFriendsLoader(TokenManager mTokenManager) {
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
        if (noMoreData) {
            // mGetType still holds the kind of the previous call here, because only the else
            // branch sets it to 1.
            onLoadError(null, mGetType, R.string.no_more_data);
        } else {
            mGetType = 1;
            // Incremented before sending, so the first getNext after reload requests page 2 and
            // onSuccess reports page 2.
            mPage++;
            RequestParams params = new RequestParams();
            params.put("type", type);
            params.put("pageSize", "20");
            params.put("page", "" + mPage);
            sendReqData(params);
            super.getNext();
        }
    }

    @Override
    public void getUp() {
        mGetType = 2;
        mPage = 1;
        // Clears the end-of-data flag so that getNext can fetch again after a refresh.
        noMoreData = false;
        RequestParams params = new RequestParams();
        params.put("page", "" + mPage);
        params.put("type", type);
        params.put("pageSize", "20");
        sendReqData(params);
        super.getUp();
    }

    @Override
    public int init(LoadListenner loadListenner, List<Object> param, Object identity) {
        mInit = 1;
        this.mLoadListenner = loadListenner;
        if (param != null && param.size() > 0) {
            // The cast throws ClassCastException if the first element is not a String.
            type = (String) param.get(0);
        }
        return mInit;
    }

    @Override
    public void reload() {
        mGetType = 0;
        mPage = 1;
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("pageSize", "20");
        params.put("page", "" + mPage);
        sendReqData(params);
        super.reload();
    }

    private void sendReqData(RequestParams params) {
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

            // Example: a page with 0 items sets noMoreData, so the next getNext sends nothing; any
            // non-empty page clears the flag. The empty list is still delivered through onLoadEnd.
            if (list.size() <= 0) {
                noMoreData = true;
            } else {
                noMoreData = false;
            }
            onLoadEnd(list, mPage, mGetType);
        }

    }

    @Override
    public void onFailure(int code, Throwable maybeThrowable, String serResult) {
        onLoadError(maybeThrowable, mGetType, R.string.slow_network);
    }

}
