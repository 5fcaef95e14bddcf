/*
 * Parses the JSON array response into DynamicMessageForm items through fastjson, one per element;
 * null text returns null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.DynamicMessageForm;

import java.util.List;

public class MsgDynParser extends HttpParser<List<DynamicMessageForm>> {
    @Override
    public List<DynamicMessageForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(DynamicMessageForm.class, str);
    }
}
