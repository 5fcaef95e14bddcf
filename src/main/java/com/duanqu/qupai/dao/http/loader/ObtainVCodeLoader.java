/*
 * Requests a verification code from /mobile/code/send without an auth token, because
 * builder.isNeedToken(false) is set. The request uses a country code, mobile number, binding flag
 * and edition value taken from params. A fixed set of six response codes is reported through the
 * listener's error callback.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 获取验证码
 *
 */
public class ObtainVCodeLoader extends HttpLoader{

    public ObtainVCodeLoader(TokenClient mTokenClient) {
        super(mTokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {

        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("countryCode", params.get(0));//国家码 *
        mRequestParams.put("mobile", params.get(1));//手机号 *
        // Only the binding flag is stringified with String.valueOf; elements 0, 1 and 3 go to put
        // as they are. params needs at least four elements.
        mRequestParams.put("isBinding", String.valueOf(params.get(2)));//是否验证已经注册
        mRequestParams.put("edition", params.get(3));//接口version

        RequestVo.Builder builder = new RequestVo.Builder("/mobile/code/send", listener);
        builder.buildParams(mRequestParams);
        builder.isNeedToken(false);
        vo = builder.build();
    }

    /**
     * 错误返回
     *
     * @param code
     * @param content
     */
    @Override
    protected void onLoadSuccess(int code, String content) {
        // Codes 20104, 20106, 20107, 20108, 20110 and 10006 each call onLoadError with a null
        // message. A code not listed, e.g. 20105, reaches super.onLoadSuccess.
        if (code == 20104 || code == 20106 ||
                code == 20107 || code == 20108 || code == 20110 ||
                code == 10006) {
            vo.listener.onLoadError(code, null, operation);

        } else {
            super.onLoadSuccess(code, content);
        }
    }
}
