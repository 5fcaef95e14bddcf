/*
 * Requests one page of the sound-effect list with a GET to /music/more/list, parses the results
 * with DownloadMusicParser and keeps the request in vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.DownloadMusicParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 下载UGC音效列表
 */
public class DownloadMusicLoader extends HttpLoader {

    public DownloadMusicLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listenner, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // Only the first list element is read, as the page number. String.valueOf(1) gives "1",
        // and an empty list makes get(0) throw.
        requestParams.put("page", String.valueOf(params.get(0)));
        RequestVo.Builder builder = new RequestVo.Builder("/music/more/list", listenner);
        builder.buildParser(new DownloadMusicParser());
        builder.requestType(RequestType.GET);
        builder.buildParams(requestParams);
        vo = builder.build();
    }

}
