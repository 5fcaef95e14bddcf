/*
 * Turns the JSON array in the response into a LiveViewerForm list, preserving element order; null
 * text gives null without parsing.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.LiveViewerForm;

import java.util.List;

public class LiveViewersParser extends HttpParser<List<LiveViewerForm>> {
    @Override
    public List<LiveViewerForm> parseJSON(String str) throws JSONException, org.json.JSONException{
        return parserJsonArray(LiveViewerForm.class, str);
    }
}
