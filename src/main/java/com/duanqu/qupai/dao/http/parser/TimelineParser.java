/*
 * Converts a response into one HomeForm through parserJsonObject; HomeLoader attaches this parser
 * to the TIMELINE request.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.HomeForm;

public class TimelineParser extends HttpParser<HomeForm>{
    @Override
    public HomeForm parseJSON(String response) throws JSONException {

        return parserJsonObject(HomeForm.class, response);
    }
}
