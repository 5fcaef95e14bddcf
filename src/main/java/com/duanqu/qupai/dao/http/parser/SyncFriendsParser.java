/*
 * Binds the response text to a single SyncFriendsModel with fastjson; null text returns null
 * rather than throwing.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.SyncFriendsModel;

public class SyncFriendsParser extends HttpParser<SyncFriendsModel> {

    @Override
    public SyncFriendsModel parseJSON(String str) throws JSONException {
        return parserJsonObject(SyncFriendsModel.class, str);
    }
}
