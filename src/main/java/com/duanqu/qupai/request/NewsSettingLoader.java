/*
 * Sends the user's five message-notification switches to "/setting/message" and reports the
 * outcome to a listener. reload(SettingModel) turns each switch into a string parameter and sends
 * them with a third argument of 1, where the paged loaders use 0. onSuccess parses the body as a
 * String and passes it on with page and type 0. The listener is set only through setLoadListener,
 * so it has to be set before reload.
 */
package com.duanqu.qupai.request;

import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.SettingModel;
import com.duanqu.qupai.services.TokenManager;
import com.loopj.android.http.RequestParams;

public class NewsSettingLoader extends DataLoader {
    private static final String TAG = "NewsSettingLoader";
    private LoadListenner newsSettingLoaderListener;
    private String apiName = "/setting/message";

    public NewsSettingLoader(TokenManager mTokenManager) {
        super(mTokenManager);
    }

    public void reload(SettingModel newsSetting) {
        RequestParams params = new RequestParams();
        // Each switch is sent as its String.valueOf text.
        params.put("atMessage", String.valueOf(newsSetting.getAtMessage()));
        params.put("commentMessage", String.valueOf(newsSetting.getCommentMessage()));
        params.put("message", String.valueOf(newsSetting.getMessage()));
        params.put("likeMessage", String.valueOf(newsSetting.getLikeMessage()));
        params.put("forwardMessage", String.valueOf(newsSetting.getForwardMessage()));
        sendReqData(params);
        super.reload();
    }

    public void sendReqData(RequestParams params) {
        sendReqData(params, apiName, 1);
    }

    @SuppressWarnings("static-access")
    @Override
    public void setLoadListener(LoadListenner loadListener) {
        newsSettingLoaderListener = loadListener;
    }

    @Override
    public void onSuccess(String content, int code) {
        String newsSetting = parserJsonObject(String.class, content);
        if (newsSetting == null) {
            // Errors carry code 0 here, while onFailure passes the HTTP status code instead of a
            // load kind.
            newsSettingLoaderListener.onLoadError(null, 0, R.string.server_error);
        } else {
            newsSettingLoaderListener.onLoadEnd(newsSetting, 0, 0);
        }
    }

    @Override
    public void onFailure(int statusCode, Throwable error, String content) {
        newsSettingLoaderListener.onLoadError(error, statusCode, R.string.slow_network);
    }

    @Override
    public void onCancel() {

    }
}
