/*
 * Updates the device token record for the user: init posts token, clientId, platform and numberId
 * to /user/device/update without the user token and parses the reply with UploadInfoParser;
 * onLoadSuccess adds nothing to the base behaviour.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.UploadInfoParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 更新用户的设备token
 */
public class UpdateDeviceInfoLoader extends HttpLoader {


    public UpdateDeviceInfoLoader(TokenClient client) {
        super(client);
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        super.onLoadSuccess(code, content);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> parames) {
        // Order is token, clientId, platform, numberId; only platform is converted with
        // String.valueOf, so an Integer 1 is sent as "1", and the other three go in as given.
        RequestParams requestParams = new RequestParams();
        requestParams.put("token",parames.get(0));
        requestParams.put("clientId",parames.get(1));
        requestParams.put("platform",String.valueOf(parames.get(2)));
        requestParams.put("numberId", parames.get(3));
        RequestVo.Builder builder = new RequestVo.Builder("/user/device/update", listener);
        builder.buildParams(requestParams);
        builder.requestType(RequestType.POST);
        // isNeedToken(false) leaves the auth token out, as the third-party login loader also does.
        builder.isNeedToken(false);
        builder.buildParser(new UploadInfoParser());
        this.vo = builder.build();
    }
}
