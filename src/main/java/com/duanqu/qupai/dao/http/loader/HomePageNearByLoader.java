/*
 * Sets up a GET request to /near/home parsed by NearByHomeParser, with optional longitude and
 * latitude parameters. init stores the built RequestVo in the inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.NearByHomeParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class HomePageNearByLoader extends HttpLoader {

    public HomePageNearByLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        RequestParams params = new RequestParams();

        // Coordinates are added only for a non-empty list, and then two entries are needed, so a
        // one-element list throws at get(1). An empty list yields a request with no parameters.
        if (elements.size()>0){
            // String.valueOf gives text such as "120.15" for a Double, or "null" for a null entry.
            params.put("longitude", String.valueOf(elements.get(0)));

            params.put("latitude", String.valueOf(elements.get(1)));
        }

        RequestVo.Builder builder = new RequestVo.Builder("/near/home", listennr);

        builder.buildParser(new NearByHomeParser());

        builder.requestType(RequestType.GET);

        builder.buildParams(params);

        vo = builder.build();
    }
}
