/*
 * Passes the response to the inherited parserJsonObject with String.class, so the result is a
 * String, not a bean.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;

public class DeleteCommentParser extends HttpParser<String>{

    @Override
    public String parseJSON(String response) throws JSONException {
        return parserJsonObject(String.class,response);
    }
}
