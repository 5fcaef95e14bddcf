/*
 * Builds the POST to /login/full from thirteen positional values and sends certain reply codes to
 * the listener as errors. init must run before a reply arrives, because onLoadSuccess reads the
 * listener out of vo. Each code listed in the switch ends at onLoadError with null data and never
 * reaches the base success handler.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.LoginFormParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 完备注册或者登录接口
 */
public class FullLoginLoader extends HttpLoader {

    public FullLoginLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        // 20106 and 20402 share one branch. All six listed codes call onLoadError and skip
        // super.onLoadSuccess.
        switch (code) {
            case 20106:
            case 20402:
                vo.listener.onLoadError(code, null, operation);
                break;
            case 20105:
                vo.listener.onLoadError(code, null, operation);
                break;
            case 20406:
                vo.listener.onLoadError(code, null, operation);
                break;
            case 10006:
                vo.listener.onLoadError(code, null, operation);
                break;
            case 10003:
                vo.listener.onLoadError(code, null, operation);
                break;
            // Only codes not listed above reach the base success handling.
            default:
                super.onLoadSuccess(code, content);
                break;
        }
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // The list needs thirteen elements, indices 0 through 12. platform and openType are turned
        // into strings, while the rest are passed as the objects given.
        requestParams.put("platform", String.valueOf(params.get(0)));
        requestParams.put("edition", params.get(1));
        requestParams.put("countryCode", params.get(2));
        requestParams.put("mobile", params.get(3));
        requestParams.put("code", params.get(4));
        requestParams.put("openType", String.valueOf(params.get(5)));
        requestParams.put("openUid", params.get(6));
        requestParams.put("accessToken", params.get(7));
        requestParams.put("refreshToken", params.get(8));
        requestParams.put("expiresDate", params.get(9));
        requestParams.put("openNickName", params.get(10));
        requestParams.put("avatarUrl", params.get(11));
        requestParams.put("expiresTime", params.get(12));
        RequestVo.Builder builder = new RequestVo.Builder("/login/full", listener);
        builder.buildParams(requestParams);
        // Clears the builder's token flag. No other loader shown here changes it.
        builder.isNeedToken(false);
        builder.buildParser(new LoginFormParser());
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }
}
