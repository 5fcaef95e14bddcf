/*
 * Requests one page of MV entries of a given type with a GET to /mv/list and parses the reply with
 * DownloadIMVParser. The three query values come from the caller's list by position.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.DownloadIMVParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 下载UGC mv视频列表
 */
public class DownloadIMVLoader extends HttpLoader {

    public DownloadIMVLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listenner, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // Positions are fixed: 0 is the type id, 1 the MV version and 2 the page, so the list
        // needs at least three elements.
        requestParams.put("typeId", String.valueOf(params.get(0)));
        requestParams.put("mvVersion", String.valueOf(params.get(1)));
        // Each value is turned into a string, so an Integer 3 becomes "3" and a null becomes
        // "null".
        requestParams.put("page", String.valueOf(params.get(2)));
        RequestVo.Builder builder = new RequestVo.Builder("/mv/list", listenner);
        builder.buildParser(new DownloadIMVParser());
        builder.requestType(RequestType.GET);
        builder.buildParams(requestParams);
        vo = builder.build();
    }

}
