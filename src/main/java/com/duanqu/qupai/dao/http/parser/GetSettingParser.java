/*
 * Binds the response text to one SettingModel object with fastjson; a null body returns null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.SettingModel;

public class GetSettingParser extends HttpParser<SettingModel> {
    @Override
    public SettingModel parseJSON(String str) throws JSONException {
        return parserJsonObject(SettingModel.class, str);
    }
}
