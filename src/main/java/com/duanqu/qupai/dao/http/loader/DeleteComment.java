/*
 * Builds a POST to /comment/delete that carries one comment id, and stores the finished request in
 * the inherited vo field for the base loader to use.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.AddCommentParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 删除一个评论
 */
public class DeleteComment extends HttpLoader {
    public DeleteComment(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestParams requestParams = new RequestParams();
        // params must hold at least one element, or get(0) throws. The id object is passed as it
        // is, with no conversion to a string.
        requestParams.put("id", params.get(0));
        RequestVo.Builder builder = new RequestVo.Builder("/comment/delete", listener);
        builder.buildParams(requestParams).buildParser(new AddCommentParser()).requestType(RequestType.POST);
        vo = builder.build();
    }
}
