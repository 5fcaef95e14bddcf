/*
 * Parses the response text as one OpenFriendListFrom object through fastjson binding; null text
 * returns null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.OpenFriendListFrom;

public class OpenFriendListParser extends HttpParser<OpenFriendListFrom> {
    @Override
    public OpenFriendListFrom parseJSON(String str) throws JSONException {
        return parserJsonObject(OpenFriendListFrom.class, str);
    }
}
