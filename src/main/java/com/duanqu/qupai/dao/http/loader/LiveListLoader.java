/*
 * Fetches one of two live lists from the LIVE base address and parses either with LiveListParser.
 * The choice comes from whichUrl, set by setUrlType, which init reads when it builds the request.
 * The RequestVo is stored in the inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.LiveListParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

/**
 * 接去直播list 和 推荐直播 list
 */
public class LiveListLoader extends HttpLoader {

    /**
     * Defaults to 0 as an int field, so without a setUrlType call init requests /live/list. It is
     * read only in init, so a later setUrlType call has no effect until init runs again.
     */
    private int whichUrl;

    /**
     * 请求类型
     *
     * @param type 0 直播列表，其他 推荐列表
     */
    public void setUrlType(int type) {
        whichUrl = type;
    }

    public LiveListLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {

        String url = "";
        // Only 0 selects /live/list; any other value, e.g. 1 or -1, selects /live/list/recommend.
        // No requestType is set, so the builder default applies.
        if (whichUrl == 0) {
            url = "/live/list";
        }else{
            url = "/live/list/recommend";
        }
        vo = new RequestVo.Builder(url, listennr).
                buildParser(new LiveListParser()).
                buildAddress(BaseAddress.LIVE).
                build();
    }
}
