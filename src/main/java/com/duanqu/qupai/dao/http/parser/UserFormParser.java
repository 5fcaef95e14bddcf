/*
 * Maps a JSON object response onto one UserForm through the inherited parserJsonObject helper.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.duanqu.qupai.bean.UserForm;

public class UserFormParser extends HttpParser<UserForm> {

	@Override
	public UserForm parseJSON(String value) throws JSONException {
		return parserJsonObject(UserForm.class, value);
	}

}
