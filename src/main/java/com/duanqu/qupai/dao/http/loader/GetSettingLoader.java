/*
 * Sets up a parameterless GET request to /setting/get whose response is parsed by
 * GetSettingParser. The built RequestVo is stored in the inherited vo field.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.GetSettingParser;
import com.duanqu.qupai.services.TokenClient;

import java.util.List;

public class GetSettingLoader extends HttpLoader {

    public GetSettingLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    public void init(LoadListenner listennr, ProgressListener progressListener, List<Object> elements) {
        // The builder is configured in separate statements, and vo is only assigned after build(),
        // so no half-built request is ever stored. The elements list is ignored.
        RequestVo.Builder builder = new RequestVo.Builder("/setting/get", listennr);

        builder.buildParser(new GetSettingParser());

        builder.requestType(RequestType.GET);

        vo = builder.build();
    }
}
