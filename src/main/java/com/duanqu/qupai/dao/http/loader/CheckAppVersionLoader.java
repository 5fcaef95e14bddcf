/*
 * Queries "/android/version" without parameters and parses replies with CheckVersionParser. Two
 * status codes are reported through onLoadError together with the response body; only the other
 * codes reach the inherited success handling.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.CheckVersionParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class CheckAppVersionLoader extends HttpLoader
{
    public CheckAppVersionLoader(TokenClient tokenClient)
    {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params)
    {
        RequestVo.Builder builder = new RequestVo.Builder("/android/version",listener);
        builder.buildParser(new CheckVersionParser());
        vo = builder.build();
    }

    @Override
    protected void onLoadSuccess(int statusCode, String response)
    {
        if(statusCode == 20504){
            // AcceptFriendsRequest handles the same two codes, but this class stops here and never
            // calls super for them.
            vo.listener.onLoadError(statusCode,response,operation);
        }else if(statusCode == 10005){
            vo.listener.onLoadError(statusCode,response,operation);
        }
        else {
            super.onLoadSuccess(statusCode, response);
        }
    }
}
