/*
 * Parses response text as one FollowFansNumForm object through fastjson; null text gives null, and
 * no org.json parsing runs here.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.FollowFansNumForm;

public class FollowFansNumParser extends HttpParser<FollowFansNumForm> {
    @Override
    public FollowFansNumForm parseJSON(String str) throws JSONException, org.json.JSONException {
        return parserJsonObject(FollowFansNumForm.class, str);
    }
}
