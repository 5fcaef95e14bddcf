/*
 * Parses a JSON array from the response into CommentForm items in array order; null text gives
 * null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.CommentForm;

import java.util.List;

public class CommentParser extends HttpParser<List<CommentForm>> {
    @Override
    public List<CommentForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(CommentForm.class, str);
    }
}
