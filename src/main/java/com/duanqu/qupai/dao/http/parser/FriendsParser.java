/*
 * Parses a JSON array response into a list of FamiliarForm through fastjson; null text yields null
 * instead.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.FamiliarForm;

import java.util.List;

public class FriendsParser extends HttpParser<List<FamiliarForm>> {
    @Override
    public List<FamiliarForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(FamiliarForm.class, str);
    }
}
