/*
 * Maps a JSON array response onto a ResourceItem list, one item per element; a null body yields
 * null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.ResourceItem;

import java.util.List;

public class DIYOverlayParser extends HttpParser<List<ResourceItem>> {
    @Override
    public List<ResourceItem> parseJSON(String str) throws JSONException {
        return parserJsonArray(ResourceItem.class, str);
    }
}
