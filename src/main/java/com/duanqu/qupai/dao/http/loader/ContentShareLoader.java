/*
 * Posts a share record for a content item to "/content/share", with four text fields read by
 * position from params. Two status codes go to onLoadError with a null body, and other codes go to
 * the inherited success path. No parser is set on the builder.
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

public class ContentShareLoader extends HttpLoader
{
    public ContentShareLoader(TokenClient tokenClient)
    {
        super(tokenClient);
    }


    @Override
    protected void onLoadSuccess(int statusCode, String response)
    {
        // A code not listed here goes to super.onLoadSuccess, even if sibling loaders treat it as
        // an error.
        if(statusCode == 20408){
            vo.listener.onLoadError(statusCode,null,operation);
        }else if(statusCode == 30001){
            vo.listener.onLoadError(statusCode,null,operation);
        }else{
            super.onLoadSuccess(statusCode, response);
        }
    }

    @Override
    public void init(LoadListenner listener,
                     ProgressListener progressListener, List<Object> params)
    {
        RequestParams requestParams = new RequestParams();
        // Every value is concatenated with "", so each field is sent as text. A null element is
        // sent as the text "null", and a list shorter than four throws IndexOutOfBoundsException.
        requestParams.put("cid",""+params.get(0));
        requestParams.put("openType",""+params.get(1));
        requestParams.put("memo",""+params.get(2));
        requestParams.put("type",""+params.get(3));
        RequestVo.Builder builder = new RequestVo.Builder("/content/share",listener);
        builder.requestType(RequestType.POST);
        builder.buildParams(requestParams);
        vo = builder.build();
    }

}
