/*
 * Builds a POST to /user/unfollow for the user whose id is the first argument. It mirrors the
 * follow loader and differs only in its path.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserUnFollowLoader extends HttpLoader {

    public UserUnFollowLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        vo = new RequestVo.Builder("/user/unfollow", listener).requestType(RequestType.POST).buildParams(fillParams(args)).build();

    }

    private RequestParams fillParams(List<Object> args) {
        RequestParams requestparams = new RequestParams();
        // Same string conversion as the follow loader: 7 becomes "7", and null becomes "null".
        requestparams.put("uid", args.get(0)+"");
        return requestparams;
    }
}
