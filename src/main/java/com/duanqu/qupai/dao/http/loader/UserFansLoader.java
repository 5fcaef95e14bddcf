/*
 * Builds a GET to /user/fans for the user whose id is the first argument, and parses the list with
 * FollowFansParser. Only that argument is read, and the progress listener is not used.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FollowFansParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserFansLoader extends HttpLoader {

    public UserFansLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        RequestVo.Builder builder=new RequestVo.Builder("/user/fans", listener);
        // The uid goes in through the RequestParams key-value constructor as given, without the
        // string conversion the follow-list loader applies.
        vo= builder.buildParser(new FollowFansParser()).requestType(RequestType.GET).buildParams(new RequestParams("uid", args.get(0))).build();
    }

}
