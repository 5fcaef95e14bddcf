/*
 * Prepares a user search by name: init takes the query from the first list element, sends it as
 * "name" in a POST to /search/subscriber and parses the result with UserParser.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.UserParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 搜索用户列表
 */
public class SearchUserLoader extends HttpLoader {

    public SearchUserLoader(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestParams childParam = new RequestParams();
        // The element is passed unconverted, and an empty list throws IndexOutOfBoundsException
        // before any request is built.
        childParam.put("name",params.get(0));
        RequestVo.Builder builder = new RequestVo.Builder("/search/subscriber", listener);
        vo = builder.buildParams(childParam).buildParser(new UserParser()).requestType(RequestType.POST).build();
    }
}
