/*
 * Parses the JSON array response into a SubstanceForm list, while SubstanceParser handles a single
 * object; null text gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.SubstanceForm;

import java.util.List;

public class SubstanceListParser extends HttpParser<List<SubstanceForm>> {
    @Override
    public List<SubstanceForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(SubstanceForm.class, str);
    }
}
