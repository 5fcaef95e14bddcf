/*
 * Builds a POST to /user/follow that follows the user whose id is the first argument. No parser or
 * address is attached here, and the progress listener is not read.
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

public class UserFollowLoader extends HttpLoader {

    public UserFollowLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        vo = new RequestVo.Builder("/user/follow", listener).requestType(RequestType.POST).buildParams(fillParams(args)).build();

    }

    private RequestParams fillParams(List<Object> args) {
        RequestParams requestparams = new RequestParams();
        // The id is sent in its string form, so 7 becomes "7". The unfollow loader sends the same
        // parameter to /user/unfollow.
        requestparams.put("uid", args.get(0)+"");
        return requestparams;
    }
}
