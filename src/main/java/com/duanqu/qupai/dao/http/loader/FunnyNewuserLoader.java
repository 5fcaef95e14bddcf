/*
 * Sets up a GET request to /funny/tips/new whose response body goes to FunnyNewUserParser. init
 * reads none of its arguments except the load listener, and leaves the built RequestVo in the
 * inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.FunnyNewUserParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class FunnyNewuserLoader extends HttpLoader {

    public FunnyNewuserLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        // The elements list and progress listener are never read, so an empty or null list still
        // gives a complete request.
        vo = new RequestVo.Builder("/funny/tips/new", listennr).
                requestType(RequestType.GET).
                buildParser(new FunnyNewUserParser()).
                build();
    }
}
