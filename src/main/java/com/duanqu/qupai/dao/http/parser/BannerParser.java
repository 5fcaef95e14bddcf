/*
 * Parses a JSON array in the response text into a BannerForm list, one per entry; null gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.BannerForm;

import java.util.List;

public class BannerParser extends HttpParser<List<BannerForm>> {

    @Override
    public List<BannerForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(BannerForm.class, str);
    }
}
