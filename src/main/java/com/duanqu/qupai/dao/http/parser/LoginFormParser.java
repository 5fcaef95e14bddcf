/*
 * Binds the response text to a single LoginForm through fastjson; null text returns null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.LoginForm;

public class LoginFormParser extends HttpParser<LoginForm> {
    @Override
    public LoginForm parseJSON(String str) throws JSONException {
        return parserJsonObject(LoginForm.class, str);
    }
}
