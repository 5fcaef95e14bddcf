/*
 * Prepares the content-report request: init turns the first list element into a "cid" form field
 * and stores a POST RequestVo for /content/report in the inherited vo field, with no parser
 * attached.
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

/**
 *  举报内容
 */
public class ReportVideoLoader extends HttpLoader {

    public ReportVideoLoader(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> parames) {
        RequestParams  childParam= new RequestParams();
        // String.valueOf sends a null element as the text "null"; an empty list throws
        // IndexOutOfBoundsException.
        childParam.put("cid", String.valueOf(parames.get(0)));
        RequestVo.Builder build = new RequestVo.Builder("/content/report", listener);
        vo = build.requestType(RequestType.POST).buildParams(childParam).build();
    }
}
