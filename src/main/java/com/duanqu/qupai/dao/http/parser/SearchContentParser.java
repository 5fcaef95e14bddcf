/*
 * Parses a JSON array response into SearchContentForm objects via fastjson, one per element in
 * order; null text yields null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.SearchContentForm;

import java.util.List;

public class SearchContentParser extends HttpParser<List<SearchContentForm>> {
    @Override
    public List<SearchContentForm> parseJSON(String str) throws JSONException, org.json.JSONException {
        return parserJsonArray(SearchContentForm.class, str);
    }
}
