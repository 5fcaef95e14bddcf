/*
 * Fetches the list of MV types with a GET to /mv/type/list that has no parameters, and stores the
 * request, parsed by DownloadIMVTypeParser, in vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.DownloadIMVTypeParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 下载UGC mv类型列表
 */
public class DownloadIMVTypeLoader extends HttpLoader {

    public DownloadIMVTypeLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listenner, ProgressListener progressListener, List<Object> params) {
        // params is never read, so callers may pass an empty list. No RequestParams are attached.
        RequestVo.Builder builder = new RequestVo.Builder("/mv/type/list", listenner);
        builder.buildParser(new DownloadIMVTypeParser());
        builder.requestType(RequestType.GET);
        vo = builder.build();
    }

}
