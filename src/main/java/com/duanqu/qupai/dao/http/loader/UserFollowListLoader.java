/*
 * Builds a GET to /user/follows for one user's follow list. It uses FollowFansParser, the same
 * parser as the fans list. The caller passes the user id as the first argument.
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

public class UserFollowListLoader extends HttpLoader {

    public UserFollowListLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        vo = new RequestVo.Builder("/user/follows", listener).buildParser(new FollowFansParser()).requestType(RequestType.GET).buildParams(fillParams(args)).build();
    }
    private RequestParams fillParams(List<Object> args) {
        RequestParams requestparams = new RequestParams();
        // The id is turned into a string by concatenation, so 7 becomes "7". An empty args list
        // throws IndexOutOfBoundsException.
        requestparams.put("uid", args.get(0)+"");
        return requestparams;
    }

}
