/*
 * Turns a JSON response body into a list of OpenFriend objects by handing it to the inherited
 * parserJsonArray helper.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.OpenFriend;

import java.util.List;

public class SyncOpenFriendsParser extends HttpParser<List<OpenFriend>> {
    @Override
    public List<OpenFriend> parseJSON(String value) throws JSONException {
        return parserJsonArray(OpenFriend.class, value);
    }
}
