/*
 * Checks a mobile verification code with a POST to /mobile/code/valid. The request is sent without
 * a token, and the reply is parsed with LoginFormParser. Four result codes are turned into error
 * callbacks before base success handling can run.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.LoginFormParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class VerifyVCodeLoader extends HttpLoader {

    public VerifyVCodeLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        // Codes 20106, 20105, 20406 and 10006 go to onLoadError with no throwable. Every other
        // code, for example 200, takes the base success path.
        if(code==20106||code==20105||code==20406||code==10006){
            vo.listener.onLoadError(code, null, operation);
        }else{
            super.onLoadSuccess(code, content);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public void init(LoadListenner listener, ProgressListener progress,
                     List<Object> args) {
        RequestParams requestParams = new RequestParams();
        // args order: country code, mobile number, code, register flag, edition. At least five
        // items are needed.
        requestParams.put("countryCode", args.get(0));
        requestParams.put("mobile", args.get(1));
        requestParams.put("code", args.get(2));
        // The register flag is sent in its String.valueOf form, so Boolean true becomes "true".
        requestParams.put("isRegister", String.valueOf(args.get(3)));
        requestParams.put("edition", args.get(4));

        RequestVo.Builder builder = new RequestVo.Builder("/mobile/code/valid", listener);
        builder.buildParams(requestParams);
        builder.buildParser(new LoginFormParser());
        builder.requestType(RequestType.POST);
        builder.isNeedToken(false);
        vo = builder.build();
    }
}
