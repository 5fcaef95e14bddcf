/*
 * Parses response text as one AllowFocusForm object through the shared fastjson helper; null text
 * yields null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.AllowFocusForm;

public class AllowFocusParser extends HttpParser<AllowFocusForm> {
    @Override
    public AllowFocusForm parseJSON(String str) throws JSONException {
        return parserJsonObject(AllowFocusForm.class, str);
    }
}
