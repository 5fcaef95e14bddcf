/*
 * Submits a completed profile to "/user/info/complete" as a POST with isNeedToken set to false. It
 * combines an avatar file, profile fields, phone verification, device data, third-party account
 * credentials, tags and edition, all read by position from params. Replies are parsed by
 * LoginFormParser. Six status codes go to onLoadError with a null body; every other code goes to
 * the inherited success path.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class CompleteUserInfoLoader extends HttpLoader
{
    public CompleteUserInfoLoader(TokenClient tokenClient)
    {
        super(tokenClient);
    }

    @Override
    protected void onLoadSuccess(int statusCode, String response)
    {
        // Each of the six codes has its own branch, and all behave the same. A code not listed
        // here goes to super.onLoadSuccess, even if other loaders treat it as an error.
        if(statusCode == 30006){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 20104){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 20403){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 10102){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 10006){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 20105){
            vo.listener.onLoadError(statusCode,null,operation);
        }
        else
        {
            super.onLoadSuccess(statusCode, response);
        }
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params)
    {
        RequestParams requestParams = new RequestParams();
        try
        {
            // The cast needs index 0 to hold a File, or it throws ClassCastException. If put
            // throws FileNotFoundException, the exception is only printed and the remaining fields
            // are still added, so the request goes out without the avatar part.
            requestParams.put("avatar", (File) params.get(0));
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        requestParams.put("avatarUrl", params.get(1));
        requestParams.put("nickName", params.get(2));
        // sex, platform and openType (indexes 3, 7 and 9) are converted with String.valueOf, so an
        // Integer 1 becomes "1". The other fields are put as given.
        requestParams.put("sex", String.valueOf(params.get(3)));
        requestParams.put("countryCode", params.get(4));
        requestParams.put("mobile", params.get(5));
        requestParams.put("code", params.get(6));
        requestParams.put("platform", String.valueOf(params.get(7)));
        requestParams.put("deviceToken", params.get(8));
        requestParams.put("openType", String.valueOf(params.get(9)));
        requestParams.put("openUid", params.get(10));
        requestParams.put("openNickName", params.get(11));
        requestParams.put("accessToken", params.get(12));
        requestParams.put("refreshToken", params.get(13));
        requestParams.put("expiresDate", params.get(14));
        requestParams.put("expiresTime", params.get(15));
        requestParams.put("tags", params.get(16));
        // The list must hold at least 18 elements, indexes 0 to 17, or get throws
        // IndexOutOfBoundsException before the builder is reached.
        requestParams.put("edition", params.get(17));

        RequestVo.Builder builder = new RequestVo.Builder("/user/info/complete", listener);
        builder.buildParams(requestParams);
        builder.buildParser(new LoginFormParser());
        builder.isNeedToken(false);
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }
}
