/*
 * Requests the DIY sticker list of one category from /paster/download/list, parsed with
 * DIYOverlayParser, and keeps the request in vo.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.DIYOverlayParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 下载一个类型的diy贴纸列表
 */
public class DownloadOverlayListLoader extends HttpLoader {

    public DownloadOverlayListLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listenner, ProgressListener progressListener, List<Object> params) {
        RequestParams p = new RequestParams();
        p.put("catId", String.valueOf(params.get(0)));
        // The platform value is fixed at "1" for every call and is not taken from params.
        p.put("platform", "1");
        // No request type is set, so the builder's default applies.
        vo = new RequestVo.Builder("/paster/download/list", listenner)
                .buildParams(p).buildParser(new DIYOverlayParser()).build();
    }

}
