/*
 * Posts the "do not see others" setting to /setting/notlookother; it has the same shape as the
 * nototherlook loader and differs only in path and in the flag field name.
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
 * 设置不看别人
 */
public class SettingNotlookOther extends HttpLoader{

    public SettingNotlookOther(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestVo.Builder builder = new RequestVo.Builder("/setting/notlookother", listener);
        vo = builder.requestType(RequestType.POST).buildParams(fillParams(params)).build();
    }

    /**
     * Expects [uid, flag]; for example [7L, true] gives uid=7 and isNotLookOther=true, both as
     * text. An empty or single-element list throws IndexOutOfBoundsException.
     */
    private RequestParams fillParams(List<Object> params) {
        RequestParams childParam = new RequestParams();
        childParam.put("uid", params.get(0) + "");
        childParam.put("isNotLookOther",params.get(1)+"");
        return childParam;
    }
}
