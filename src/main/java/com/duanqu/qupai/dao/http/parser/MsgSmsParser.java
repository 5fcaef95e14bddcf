/*
 * Converts the JSON array in the response into DialogRelationForm objects via fastjson; null text
 * returns null instead.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.DialogRelationForm;

import java.util.List;

public class MsgSmsParser extends HttpParser<List<DialogRelationForm>> {
    @Override
    public List<DialogRelationForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(DialogRelationForm.class, str);
    }
}
