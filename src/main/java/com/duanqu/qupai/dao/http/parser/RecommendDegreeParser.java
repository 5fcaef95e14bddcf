/*
 * Builds an IndexForm from the response's "type" and "data" fields through the base helper; null
 * text gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.IndexForm;

public class RecommendDegreeParser extends HttpParser<IndexForm> {


    @Override
    public IndexForm parseJSON(String str) throws JSONException {
        return parserObjectOfIndexForm(IndexForm.class, str);
    }
}
