/*
 * Builds the home timeline request. init takes params.get(0) as the isUnlock field, pairs
 * URLHelper.TIMELINE with the listener and a TimelineParser, and stores the result in the
 * inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.URLHelper;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.TimelineParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class HomeLoader extends HttpLoader {
    public HomeLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestParams rps = new RequestParams();
        // params needs at least one element, or get(0) throws IndexOutOfBoundsException before vo
        // is set; String.valueOf turns true into "true" and a null element into "null".
        rps.put("isUnlock",String.valueOf(params.get(0)));
        RequestVo.Builder builder = new RequestVo.Builder(URLHelper.TIMELINE, listener);
        vo = builder.buildParser(new TimelineParser()).buildParams(rps).build();
    }
}
