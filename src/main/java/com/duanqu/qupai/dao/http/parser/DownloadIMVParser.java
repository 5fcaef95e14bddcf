/*
 * Parses a JSON array response into IMVItemForm entries through fastjson; null text gives null
 * instead of a list.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.IMVItemForm;

import java.util.List;

public class DownloadIMVParser extends HttpParser<List<IMVItemForm>> {

    @Override
    public List<IMVItemForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(IMVItemForm.class, str);
    }
}
