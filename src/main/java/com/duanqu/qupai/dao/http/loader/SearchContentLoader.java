/*
 * Prepares a content search: init puts the first list element under "key" and stores a POST
 * RequestVo for /search/content whose response goes through SearchContentParser.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.SearchContentParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 *  搜索作品
 */
public class SearchContentLoader extends HttpLoader {

    public SearchContentLoader(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> parames) {
        RequestParams childParam = new RequestParams();
        // The element is passed as is rather than converted with String.valueOf, and the list must
        // hold at least one element or get throws IndexOutOfBoundsException.
        childParam.put("key",parames.get(0));

        RequestVo.Builder build = new RequestVo.Builder("/search/content",listener);
        vo =  build.buildParams(childParam).buildParser(new SearchContentParser()).requestType(RequestType.POST).build();
    }
}
