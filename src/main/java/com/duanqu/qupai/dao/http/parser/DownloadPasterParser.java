/*
 * Parses a JSON array response into DIYOverlayCategory entries with fastjson, keeping array order;
 * null text yields null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.DIYOverlayCategory;

import java.util.List;

public class DownloadPasterParser extends HttpParser<List<DIYOverlayCategory>> {
    @Override
    public List<DIYOverlayCategory> parseJSON(String str) throws JSONException {
        return parserJsonArray(DIYOverlayCategory.class, str);
    }
}
