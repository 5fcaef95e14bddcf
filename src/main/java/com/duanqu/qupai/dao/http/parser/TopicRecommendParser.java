/*
 * Turns a JSON array response into a list of TopicRecommendForm objects through the inherited
 * parserJsonArray helper.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.TopicRecommendForm;

import java.util.List;

public class TopicRecommendParser extends HttpParser<List<TopicRecommendForm>> {

	@Override
	public List<TopicRecommendForm> parseJSON(String value)
			throws JSONException {
		return parserJsonArray(TopicRecommendForm.class, value);
	}

}
