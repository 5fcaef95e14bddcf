/*
 * Reads the response as a single NewFunnyUserForm object using fastjson binding; null text gives
 * null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.NewFunnyUserForm;

public class FunnyNewUserParser extends HttpParser<NewFunnyUserForm> {
    @Override
    public NewFunnyUserForm parseJSON(String str) throws JSONException {
        return parserJsonObject(NewFunnyUserForm.class, str);
    }
}
