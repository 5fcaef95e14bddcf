/*
 * Requests one page of sound effects of a single type with a GET to /musicByType/list, parsed by
 * DownloadMusicTypeParser, and keeps the request in vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.DownloadMusicTypeParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 按类型下载UGC音效列表
 */
public class DownloadMusicTypeLoader extends HttpLoader {

    public DownloadMusicTypeLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listenner, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // The order differs from DownloadIMVLoader: here index 0 is the page and index 1 the type
        // id, so swapping them sends the wrong query.
        requestParams.put("page", String.valueOf(params.get(0)));
        // Both values are turned into strings, so a list of [2, 7] gives page=2 and typeId=7.
        requestParams.put("typeId", String.valueOf(params.get(1)));
        RequestVo.Builder builder = new RequestVo.Builder("/musicByType/list", listenner);
        builder.buildParser(new DownloadMusicTypeParser());
        builder.requestType(RequestType.GET);
        builder.buildParams(requestParams);
        vo = builder.build();
    }

}
