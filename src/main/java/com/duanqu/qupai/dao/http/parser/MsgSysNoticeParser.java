/*
 * Parses a JSON array response into MsgSystemNoticeForm entries, one per array element; null text
 * yields null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.MsgSystemNoticeForm;

import java.util.List;

public class MsgSysNoticeParser extends HttpParser<List<MsgSystemNoticeForm>> {
    @Override
    public List<MsgSystemNoticeForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(MsgSystemNoticeForm.class,str);
    }
}
