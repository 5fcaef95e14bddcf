/*
 * Parses the JSON array response into FunnyUserForm objects, one per array element; null text
 * returns null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.FunnyUserForm;

import java.util.List;

public class FunnyUserListParser extends HttpParser<List<FunnyUserForm>> {
    @Override
    public List<FunnyUserForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(FunnyUserForm.class, str);
    }
}
