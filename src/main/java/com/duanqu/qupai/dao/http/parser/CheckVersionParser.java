/*
 * Reads the response text as a single AndroidVersionModel object with fastjson; null text returns
 * null rather than throwing.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.utils.update.AndroidVersionModel;

public class CheckVersionParser extends HttpParser<AndroidVersionModel> {

    @Override
    public AndroidVersionModel parseJSON(String str) throws JSONException {
        return parserJsonObject(AndroidVersionModel.class, str);
    }
}
