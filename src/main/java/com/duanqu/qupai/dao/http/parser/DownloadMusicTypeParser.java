/*
 * Parses a JSON array response into a MusicItemForm list, one element per entry, through fastjson;
 * null text gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.MusicItemForm;

import java.util.List;

public class DownloadMusicTypeParser extends HttpParser<List<MusicItemForm>> {
    @Override
    public List<MusicItemForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(MusicItemForm.class, str);

    }
}
