/*
 * Builds the request for a user's center data at /subscriber/center, keyed by uid, and parses the
 * response with UserDetailParser. No request type or address is set here, so whatever the builder
 * uses when none is given applies.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.UserDetailParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UserCenterLoader extends HttpLoader {

    public UserCenterLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        
        com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();
        // The uid is made a string by concatenation, so 42 becomes "42" and a null entry becomes
        // "null".
        requestParams.put("uid", args.get(0)+"");
        vo = new RequestVo.Builder("/subscriber/center", listener)
                .buildParams(requestParams).buildParser(new UserDetailParser()).build();
    }

}
