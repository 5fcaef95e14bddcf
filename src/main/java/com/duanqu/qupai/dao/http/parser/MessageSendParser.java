/*
 * Parses the response as one MessageForm object using fastjson; a null body gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.MessageForm;

public class MessageSendParser extends HttpParser<MessageForm> {
    @Override
    public MessageForm parseJSON(String str) throws JSONException {
        return parserJsonObject(MessageForm.class, str);
    }
}
