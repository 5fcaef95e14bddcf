/*
 * Converts the JSON array in the response into FindTopicHotForm objects, one per element; null
 * text returns null without parsing.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.FindTopicHotForm;

import java.util.List;

public class FindTopicHotParser extends HttpParser<List<FindTopicHotForm>> {
    @Override
    public List<FindTopicHotForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(FindTopicHotForm.class, str);
    }
}
