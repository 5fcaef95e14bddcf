/*
 * Parses the JSON array in the response into MusicListForm objects via fastjson; null text returns
 * null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.MusicListForm;

import java.util.List;

public class DownloadMusicParser extends HttpParser<List<MusicListForm>> {
    @Override
    public List<MusicListForm> parseJSON(String str) throws JSONException {
        return parserJsonArray(MusicListForm.class, str);
    }
}
