/*
 * Posts the "do not let others see" setting for one user to /setting/nototherlook; the form comes
 * from fillParams and no parser is attached.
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

/**
 * 设置不让别人看
 */
public class SettingNotOtherLook extends HttpLoader{

    public SettingNotOtherLook(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestVo.Builder builder = new RequestVo.Builder("/setting/nototherlook", listener);
        vo = builder.requestType(RequestType.POST).buildParams(fillParams(params)).build();
    }

    /**
     * Index 0 becomes "uid" and index 1 "isNotOtherLook", each via concatenation with "", so a
     * null entry is sent as "null" and Boolean false as "false".
     */
    private RequestParams fillParams(List<Object> params) {
        RequestParams childParam = new RequestParams();
        childParam.put("uid", params.get(0)+"");
        childParam.put("isNotOtherLook",params.get(1)+"");
        return childParam;
    }
}
