/*
 * Builds a search request to URLHelper.SEARCH_OPENUSER with name and openType fields from params
 * and reads the reply with OpenFriendListParser.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.URLHelper;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.OpenFriendListParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class SearchUserOpenLoader extends HttpLoader {

    public SearchUserOpenLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        vo = new RequestVo.Builder(URLHelper.SEARCH_OPENUSER,listener)
                .buildParams(fillParams(params)).buildParser(new OpenFriendListParser()).build();
    }

    private RequestParams fillParams(List<Object> params){
        RequestParams rps = new RequestParams();
        // Element 0 is made text by concatenation, so a null name is sent as "null"; element 1
        // goes in unconverted. A list with fewer than two elements throws
        // IndexOutOfBoundsException before vo is assigned.
        rps.put("name", params.get(0)+"");
        rps.put("openType",params.get(1));
        return rps;
    }
}
