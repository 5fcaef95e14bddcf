/*
 * Builds a request to "/friends/request/accept" that carries one friend id, and reports two status
 * codes to the listener as errors. init must run before any response arrives, because
 * onLoadSuccess reads the vo that init stores.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class AcceptFriendsRequest extends HttpLoader
{

    public AcceptFriendsRequest(TokenClient tokenClient)
    {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params)
    {
        // No request type or parser is set here, so both keep whatever RequestVo.Builder uses by
        // default.
        RequestVo.Builder builder = new RequestVo.Builder("/friends/request/accept", listener);
        builder.buildParams(fillParams(params));
        vo = builder.build();
    }

    private RequestParams fillParams(List<Object> params)
    {
        RequestParams requestParams = new RequestParams();
        // String.valueOf turns the first element into text, so a Long 42 is sent as "42" and a
        // null element as "null". An empty list throws IndexOutOfBoundsException.
        requestParams.put("fid", String.valueOf(params.get(0)));
        return requestParams;
    }

    @Override
    protected void onLoadSuccess(int statusCode, String response)
    {
        // error codes are reported, and the default handling still runs afterwards
        if(statusCode == 20504){
            // Both branches pass the raw response body to the listener, where most sibling loaders
            // pass null.
            vo.listener.onLoadError(statusCode,response,operation);
        }else if(statusCode == 10005){
            vo.listener.onLoadError(statusCode,response,operation);
        }
        super.onLoadSuccess(statusCode, response);
    }
}
