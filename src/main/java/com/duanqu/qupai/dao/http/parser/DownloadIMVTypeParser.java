/*
 * Converts a JSON array response to a list of IMVTypeForm, element by element; null text produces
 * null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.IMVTypeForm;

import java.util.List;

public class DownloadIMVTypeParser extends HttpParser<List<IMVTypeForm>> {

    @Override
    public List<IMVTypeForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(IMVTypeForm.class, str);
    }
}
