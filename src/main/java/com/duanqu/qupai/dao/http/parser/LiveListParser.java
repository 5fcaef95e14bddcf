/*
 * Parses a JSON array response into NewLiveForm entries, one per element, via fastjson; null text
 * returns null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.NewLiveForm;

import java.util.List;

public class LiveListParser extends HttpParser<List<NewLiveForm>>{
    @Override
    public List<NewLiveForm> parseJSON(String str) throws JSONException, org.json.JSONException {
        return parserJsonArray(NewLiveForm.class,str);
    }
}
