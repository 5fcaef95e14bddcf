/*
 * Binds the response text to one NearUserForm object via fastjson; null text yields null instead.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.NearUserForm;

public class NearUserFormParser extends HttpParser<NearUserForm> {
    @Override
    public NearUserForm parseJSON(String str) throws JSONException {
        return parserJsonObject(NearUserForm.class, str);
    }
}
