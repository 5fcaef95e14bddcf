/*
 * Sends the memo set for a followed user as a POST to /setting/memo, using fillParams to turn the
 * list into form fields.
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
 *  设置关注后的备注
 */
public class SettingMemo extends HttpLoader{

    public SettingMemo(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        RequestVo.Builder builder = new RequestVo.Builder("/setting/memo", listener);
        vo = builder.requestType(RequestType.POST).buildParams(fillParams(params)).build();
    }

    /**
     * Index 0, the user id, is turned to text by concatenation; index 1, the memo, is passed
     * unconverted. A list shorter than two throws IndexOutOfBoundsException.
     */
    private RequestParams fillParams(List<Object> params) {
        RequestParams childParam = new RequestParams();
        childParam.put("uid", params.get(0) + "");
        childParam.put("memo",params.get(1));
        return childParam;
    }
}
