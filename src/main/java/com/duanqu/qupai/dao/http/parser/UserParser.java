/*
 * Turns a JSON array response into a list of SubscriberForm objects by delegating to the inherited
 * parserJsonArray helper.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.SubscriberForm;

import java.util.List;

public class UserParser extends HttpParser<List<SubscriberForm>> {

	@Override
	public List<SubscriberForm> parseJSON(String value)
			throws JSONException {
		return parserJsonArray(SubscriberForm.class, value);
	}

}
