/*
 * Returns the response text unchanged, null included, for callers wanting the raw body.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;

public class DefaultParser extends HttpParser<String> {

    @Override
    public String parseJSON(String str) throws JSONException {
        return str;
    }
}
