/*
 * Parses a JSON array response into a list of MessageForm, one per element; null text gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.MessageForm;

import java.util.List;

public class MsgSmsListParser extends HttpParser<List<MessageForm>> {
    @Override
    public List<MessageForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(MessageForm.class, str);
    }
}
