/*
 * Turns a JSON array reply into a list of FansForm via the inherited parserJsonArray.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.FansForm;

import java.util.List;

public class FansParser extends HttpParser<List<FansForm>> {
	@Override
	public List<FansForm> parseJSON(String jsonString) throws JSONException {
		List<FansForm> form = parserJsonArray(FansForm.class, jsonString);
		return form;
	}
}
