/*
 * Fetches one video's details with a GET to /substance/detail by content id, and parses them with
 * SubstanceParser. Code 30001 is turned into an error callback, and every other code goes through
 * base success handling.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.SubstanceParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class VideoDetailLoader extends HttpLoader {

    public VideoDetailLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        vo = new RequestVo.Builder("/substance/detail", listener).requestType(com.duanqu.qupai.dao.http.client.RequestType.GET).buildParams(fillParams(args)).buildParser(new SubstanceParser()).build();
    }

    private RequestParams fillParams(List<Object> args) {
        com.loopj.android.http.RequestParams requestparams = new com.loopj.android.http.RequestParams();
        // The cid is sent through String.valueOf, so 12345 becomes "12345" and a null entry
        // becomes "null".
        requestparams.put("cid", String.valueOf(args.get(0)));
        return requestparams;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onLoadSuccess(int code, String content) {
        // Code 30001 is reported to the listener as an error, and the base success handling is
        // skipped for it.
        if (code == 30001) {
            vo.listener.onLoadError(code, null, operation);
            return;
        }
        // Every other code, including 200, reaches the base handler unchanged.
        super.onLoadSuccess(code, content);
    }
}
