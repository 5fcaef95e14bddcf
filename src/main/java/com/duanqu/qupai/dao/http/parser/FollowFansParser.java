/*
 * Parses a JSON array response into FollowFansForm items with fastjson, one per element, in order;
 * null text returns null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.FollowFansForm;

import java.util.List;

public class FollowFansParser extends HttpParser<List<FollowFansForm>> {
    @Override
    public List<FollowFansForm> parseJSON(String str) throws JSONException, org.json.JSONException {
        return parserJsonArray(FollowFansForm.class, str);
    }
}
