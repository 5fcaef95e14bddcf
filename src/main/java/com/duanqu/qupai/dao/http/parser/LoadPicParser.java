/*
 * Parses the response text as one LoadPicForm object with fastjson; null text yields null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.LoadPicForm;

public class LoadPicParser extends HttpParser<LoadPicForm> {
    @Override
    public LoadPicForm parseJSON(String str) throws JSONException {
        return parserJsonObject(LoadPicForm.class, str);
    }
}
