/*
 * Requests "/comment/relation/list" for one content id and parses the result with CommentParser.
 * No request type is set, so the builder's default method applies, and every status code is left
 * to the parent.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.CommentParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class CommentLoader extends HttpLoader
{
    public CommentLoader(TokenClient tokenClient)
    {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params)
    {
        RequestParams requestParams = new RequestParams();
        // The id is turned into text by concatenation, so a Long 15 goes out as "15"; an empty
        // list throws IndexOutOfBoundsException.
        requestParams.put("cid", "" + params.get(0));
        RequestVo.Builder builder = new RequestVo.Builder("/comment/relation/list", listener);
        builder.buildParams(requestParams);
        builder.buildParser(new CommentParser());
        vo = builder.build();
    }
}
