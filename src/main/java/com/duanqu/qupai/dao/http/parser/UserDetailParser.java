/*
 * Maps a JSON object response onto a single SubscriberDetailForm by delegating to the inherited
 * parserJsonObject helper.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.SubscriberDetailForm;

public class UserDetailParser extends HttpParser<SubscriberDetailForm> {

	@Override
	public SubscriberDetailForm parseJSON(String value)
			throws JSONException {
		return parserJsonObject(SubscriberDetailForm.class, value);
	}

}
