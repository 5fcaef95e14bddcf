/*
 * Sets up a request to /like/relation/users/v3 with a single cid parameter from the first element,
 * parsed by LikeListSubParser. No requestType is set, so the builder default applies. The
 * RequestVo is stored in the inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.LikeListSubParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class LikeUserList extends HttpLoader {

    public LikeUserList(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        RequestParams params = new RequestParams();

        // Concatenation stringifies the entry, with null giving "null". An empty list throws
        // IndexOutOfBoundsException.
        params.put("cid", elements.get(0) + "");

        vo = new RequestVo.Builder("/like/relation/users/v3", listennr).buildParams(params).buildParser(new LikeListSubParser()).build();
    }
}
