/*
 * Parses the JSON array response into NearByHomeForm objects with fastjson, keeping their order;
 * null text gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.NearByHomeForm;

import java.util.List;

public class NearByHomeParser extends HttpParser<List<NearByHomeForm>> {
    @Override
    public List<NearByHomeForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(NearByHomeForm.class, str);
    }
}
