/*
 * Parses the response as one LiveInterruptForm object with fastjson; null text gives null, and no
 * org.json parsing takes place.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.LiveInterruptForm;

public class LiveInterruptParser extends HttpParser<LiveInterruptForm>{
    @Override
    public LiveInterruptForm parseJSON(String str) throws JSONException , org.json.JSONException{
        return parserJsonObject(LiveInterruptForm.class, str);
    }
}
