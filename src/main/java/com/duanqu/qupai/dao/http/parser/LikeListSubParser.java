/*
 * Parses the response text as a single LikeListSubForm object through fastjson; null text yields
 * null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.LikeListSubForm;

public class LikeListSubParser extends HttpParser<LikeListSubForm> {
    @Override
    public LikeListSubForm parseJSON(String str) throws JSONException {
        return parserJsonObject(LikeListSubForm.class, str);
    }
}
