/*
 * Sets up a GET request to /funny/followers and parses the reply with FunnyUserListParser, the
 * same parser the /funny/list loader uses. No parameters are sent, and the built RequestVo lands
 * in the inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FunnyUserListParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class FunnyUserFollowLoader extends HttpLoader {

    public FunnyUserFollowLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        // Nothing from elements or progressListener is used, so the request is the same on every
        // init call.
        vo = new RequestVo.Builder("/funny/followers", listennr).
                requestType(RequestType.GET).
                buildParser(new FunnyUserListParser()).
                build();
    }
}
