/*
 * Turns a JSON response into a list of SubstanceForm through the inherited parserJsonArray, which
 * may throw fastjson's JSONException.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.SubstanceForm;

import java.util.List;

public class ProfileParser extends HttpParser<List<SubstanceForm>> {

    @Override
    public List<SubstanceForm> parseJSON(String response) throws JSONException {
        return parserJsonArray(SubstanceForm.class, response);
    }
}
