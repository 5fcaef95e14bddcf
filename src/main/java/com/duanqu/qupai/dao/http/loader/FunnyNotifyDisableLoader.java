/*
 * Sets up a GET request to /funny/notify/disable carrying one uid parameter, taken from the first
 * entry of the caller's element list. init builds the parameters through fillParams and stores the
 * finished RequestVo in the inherited vo field. No parser is attached.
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

public class FunnyNotifyDisableLoader extends HttpLoader {

    public FunnyNotifyDisableLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        vo = new RequestVo.Builder("/funny/notify/disable", listennr).
                buildParams(fillParams(elements)).
                requestType(RequestType.GET).
                build();
    }

    private RequestParams fillParams(List<Object> elements) {
        RequestParams params = new RequestParams();
        // Concatenating with "" turns any entry into text, e.g. a Long 42 becomes "42" and a null
        // entry becomes "null". An empty list throws IndexOutOfBoundsException here.
        params.put("uid", elements.get(0) + "");
        return params;
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        // Hands the code and body to HttpLoader unchanged.
        super.onLoadSuccess(code, content);
    }
}
