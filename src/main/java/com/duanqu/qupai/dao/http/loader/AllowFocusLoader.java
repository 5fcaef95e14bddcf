/*
 * Sends a request with no parameters to "/setting/follow" and parses replies with
 * AllowFocusParser. On failure it tells the listener first, then runs the inherited failure
 * handling.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.AllowFocusParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class AllowFocusLoader extends HttpLoader
{

    public AllowFocusLoader(TokenClient tokenClient)
    {
        super(tokenClient);
    }

    @Override
    protected void onLoadFailed(int statusCode, Throwable throwable, String response)
    {
        // The listener gets onLoadError with the failure's status code and a null body before
        // super.onLoadFailed runs.
        vo.listener.onLoadError(statusCode, null, operation);
        super.onLoadFailed(statusCode, throwable, response);
    }

    @Override
    protected void onLoadSuccess(int statusCode, String response)
    {
        // Delegates unchanged, so every status code goes to the inherited handling.
        super.onLoadSuccess(statusCode, response);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params)
    {
        // params is never read, so any list is accepted here.
        RequestVo.Builder builder = new RequestVo.Builder("/setting/follow", listener);
        builder.buildParser(new AllowFocusParser());
        vo = builder.build();
    }

}
