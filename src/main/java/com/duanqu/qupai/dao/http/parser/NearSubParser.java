/*
 * Turns a JSON array response into a NearSubstanceForm list through fastjson, one per element;
 * null text returns null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.NearSubstanceForm;

import java.util.List;

public class NearSubParser extends HttpParser<List<NearSubstanceForm>> {
    @Override
    public List<NearSubstanceForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(NearSubstanceForm.class, str);
    }
}
