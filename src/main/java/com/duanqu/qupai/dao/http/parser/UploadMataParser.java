/*
 * Maps a response string to a single UploadMata object with the inherited parserJsonObject, which
 * may throw fastjson's JSONException.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.UploadMata;

public class UploadMataParser extends HttpParser<UploadMata>{
    @Override
    public UploadMata parseJSON(String response) throws JSONException {
        return parserJsonObject(UploadMata.class,response);
    }
}
