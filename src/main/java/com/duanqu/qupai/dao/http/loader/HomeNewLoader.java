/*
 * Builds the home feed request to /home/page/v3 from five positional elements and parses it with
 * HomeNewFormParser. init stores the request in the inherited vo field. getNext and getUp do not
 * rebuild it: each only sets the inherited operation to NEXT or UP and then calls sendReqData, so
 * paging in either direction reuses the parameters from the last init.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.HomeNewFormParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class HomeNewLoader extends HttpLoader {

    public HomeNewLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {

        RequestParams params = new RequestParams();
        // Needs at least five entries: 0 the unlock flag, 1 and 2 the two cursors, 3 longitude and
        // 4 latitude. A shorter list throws IndexOutOfBoundsException. String.valueOf turns true
        // into "true" and null into "null".
        params.put("isUnlock", String.valueOf(elements.get(0)));
        //首页feed流游标
        params.put("cursor", elements.get(1));
        //附近feed流游标
        params.put("nearCursor", elements.get(2));

        params.put("longitude", elements.get(3));

        params.put("latitude", elements.get(4));

        RequestVo.Builder builder = new RequestVo.Builder("/home/page/v3", listennr);

        builder.buildParser(new HomeNewFormParser()).buildParams(params);

        builder.requestType(RequestType.GET);

        vo = builder.build();
    }

    @Override
    public void getNext() {
        // Assigned before sendReqData runs, so the request is tagged as a next-page load.
        operation = DataLoader.LoadType.NEXT;
        sendReqData();
    }


    @Override
    public void getUp() {
        // Same as getNext, but marks the load as UP.
        operation = DataLoader.LoadType.UP;
        sendReqData();
    }
}
