/*
 * Reads the response text as one SubstanceForm object using fastjson; null text returns null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.SubstanceForm;

public class SubstanceParser extends HttpParser<SubstanceForm> {
    @Override
    public SubstanceForm parseJSON(String str) throws JSONException {
        return parserJsonObject(SubstanceForm.class, str);
    }
}
