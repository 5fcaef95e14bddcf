/*
 * Binds a third-party account by posting eight positional values to "/user/open/bind/other".
 * Status 20109 is not treated as an error: the response is parsed into a LoginForm and passed to
 * onLoadEnd. Four other codes go to onLoadError with a null body, and the rest go to the inherited
 * success path. No parser is set on the builder, so this branch is the only place here that builds
 * a typed result.
 */
package com.duanqu.qupai.dao.http.loader;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class BindThirdLoader extends HttpLoader
{

    @Override
    protected void onLoadSuccess(int statusCode, String response)
    {
        if (statusCode == 20109) {// this code still carries a login form
            // The raw body is turned into a LoginForm here with JSON.parseObject, because the
            // builder has no parser configured for this request.
            LoginForm loginForm = JSON.parseObject(response,LoginForm.class);
            vo.listener.onLoadEnd(loginForm, statusCode, operation);
        } else if (statusCode == 20402) {
            // The remaining error branches all pass null, so only the code reaches the listener.
            vo.listener.onLoadError(statusCode, null, operation);
        } else if (statusCode == 20406) {
            vo.listener.onLoadError(statusCode, null, operation);
        } else if (statusCode == 20403) {
            vo.listener.onLoadError(statusCode, null, operation);
        } else if (statusCode == 20404) {
            vo.listener.onLoadError(statusCode, null, operation);
        }
        else {
            super.onLoadSuccess(statusCode, response);
        }
    }

    public BindThirdLoader(TokenClient tokenClient)
    {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params)
    {
        RequestParams requestParams = new RequestParams();
        requestParams.put("openUid", params.get(0));
        // Only openType is converted, with String.valueOf, so a numeric type 2 goes out as "2".
        // The other seven values are put as given, and a list shorter than eight throws
        // IndexOutOfBoundsException.
        requestParams.put("openType", String.valueOf(params.get(1)));
        requestParams.put("accessToken", params.get(2));
        requestParams.put("refreshToken", params.get(3));
        requestParams.put("expiresDate", params.get(4));
        requestParams.put("openNickName", params.get(5));
        requestParams.put("algorithm", params.get(6));
        requestParams.put("expiresTime", params.get(7));
        // isNeedToken is not called here, unlike BindPhoneLoader, so the builder's default
        // applies.
        RequestVo.Builder builder = new RequestVo.Builder("/user/open/bind/other", listener);
        builder.buildParams(requestParams);
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }
}
