/*
 * Parses response text into a Long with fastjson: "42" gives 42L, and null text gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;

public class AddCommentParser extends HttpParser<Long> {

    @Override
    public Long parseJSON(String str) throws JSONException {
        return parserJsonObject(Long.class, str);
    }
}
