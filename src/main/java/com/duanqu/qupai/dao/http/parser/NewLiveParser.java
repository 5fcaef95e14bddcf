/*
 * Parses the response as a single NewLiveForm object with fastjson, while LiveListParser handles
 * the array form; null text gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.NewLiveForm;

public class NewLiveParser extends HttpParser<NewLiveForm>{
    @Override
    public NewLiveForm parseJSON(String str) throws JSONException , org.json.JSONException{
        return parserJsonObject(NewLiveForm.class, str);
    }
}
