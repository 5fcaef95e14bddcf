/*
 * Turns a JSON array response into a list of SimpleUserForm objects by delegating to the inherited
 * parserJsonArray helper.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.dao.bean.SimpleUserForm;

import java.util.List;

public class UserFriendsParser extends HttpParser<List<SimpleUserForm>> {

	@Override
	public List<SimpleUserForm> parseJSON(String value)
			throws JSONException {
		return parserJsonArray(SimpleUserForm.class, value);
	}

}
