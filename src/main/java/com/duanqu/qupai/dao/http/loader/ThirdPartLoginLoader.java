/*
 * Validates a third-party login: init packs seven positional values into a POST to
 * /login/open/valid without the user token, and onLoadSuccess intercepts some server codes before
 * the base class sees them. A successful validation is turned into a LoginForm and handed straight
 * to the listener.
 */
package com.duanqu.qupai.dao.http.loader;

import com.alibaba.fastjson.JSON;
import com.duanqu.qupai.bean.LoginForm;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.LoginFormParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ThirdPartLoginLoader extends HttpLoader {

    public ThirdPartLoginLoader(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> parames) {
        // Order is fixed: openUid, openType, accessToken, refreshToken, expiresDate, expiresTime,
        // edition; only openType is converted to text, and fewer than seven elements throw
        // IndexOutOfBoundsException.
        RequestParams requestParams = new RequestParams();
        requestParams.put("openUid", parames.get(0));
        requestParams.put("openType",String.valueOf(parames.get(1)));
        requestParams.put("accessToken",parames.get(2));
        requestParams.put("refreshToken", parames.get(3));
        requestParams.put("expiresDate",parames.get(4));
        requestParams.put("expiresTime", parames.get(5));
        requestParams.put("edition", parames.get(6));
        RequestVo.Builder builder = new RequestVo.Builder("/login/open/valid", listener);
        builder.buildParams(requestParams);
        builder.buildParser(new LoginFormParser());
        builder.isNeedToken(false); // 不传token
        builder.requestType(RequestType.POST);
        this.vo = builder.build();
    }

    /**
     * Each intercepted branch returns, so super.onLoadSuccess never runs for it: 20109 parses
     * content with fastjson and reports the LoginForm through onLoadEnd, while 20402, 20406 and
     * 10006 reach onLoadError with null content. Any other code falls through to the base
     * handling.
     */
    @Override
    protected void onLoadSuccess(int code, String content) {
        if(code == 20109){ // 第三方授权验证成功
            LoginForm loginForm = JSON.parseObject(content, LoginForm.class);
            this.vo.listener.onLoadEnd(loginForm,code,operation);
            return;
        }
        // 以下返回码直接作为错误交给监听者
        if(code == 20402){
            this.vo.listener.onLoadError(code,null,operation);
            return;
        }
        if(code == 20406){
            this.vo.listener.onLoadError(code,null,operation);
            return;
        }
        if( code == 10006){
            this.vo.listener.onLoadError(code,null,operation);
            return;
        }
        super.onLoadSuccess(code, content);
    }
}
