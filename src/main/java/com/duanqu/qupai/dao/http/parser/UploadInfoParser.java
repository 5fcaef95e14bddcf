/*
 * Maps a JSON object response onto one UploadInfoForm through the inherited parserJsonObject
 * helper.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.UploadInfoForm;

public class UploadInfoParser extends HttpParser<UploadInfoForm> {

	@Override
	public UploadInfoForm parseJSON(String value) throws JSONException {
		return parserJsonObject(UploadInfoForm.class, value);
	}

}
