/*
 * Reads the response text as a single NoticeForm object with fastjson; null text yields null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.NoticeForm;

public class MsgParser extends HttpParser<NoticeForm> {
    @Override
    public NoticeForm parseJSON(String str) throws JSONException {
        return parserJsonObject(NoticeForm.class, str);
    }
}
