/*
 * Posts a phone binding to "/mobile/binding" with isNeedToken set to false. It sends country code,
 * mobile number, code, token and edition, read in that order from params. Six status codes go to
 * onLoadError with a null body. No parser is set, and every other code goes to
 * super.onLoadSuccess.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class BindPhoneLoader extends HttpLoader
{

    public BindPhoneLoader(TokenClient tokenClient)
    {
        super(tokenClient);
    }

    @Override
    protected void onLoadSuccess(int statusCode, String response)
    {
        // Each listed code has its own branch, and all of them behave the same. To add a code, add
        // a branch; any code not listed falls through to the parent.
        if(statusCode == 20104){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 20106){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 20105){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 20406){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 10006){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 20402){
            vo.listener.onLoadError(statusCode,null,operation);
        }else{
            super.onLoadSuccess(statusCode, response);
        }
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params)
    {
        // The list must hold at least five elements, indexes 0 to 4, or get throws
        // IndexOutOfBoundsException.
        RequestParams requestParams = new RequestParams();
        requestParams.put("countryCode",params.get(0));
        requestParams.put("mobile",params.get(1));
        requestParams.put("code",params.get(2));
        // This token is an ordinary form field taken from index 3, separate from the builder's
        // isNeedToken setting below.
        requestParams.put("token",params.get(3));
        requestParams.put("edition",params.get(4));
        RequestVo.Builder builder = new RequestVo.Builder("/mobile/binding",listener);
        builder.buildParams(requestParams);
        builder.isNeedToken(false);
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }
}
