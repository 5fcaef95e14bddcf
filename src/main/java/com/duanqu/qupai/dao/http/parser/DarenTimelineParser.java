/*
 * Maps the timeline JSON reply straight onto a HomeNewForm using the inherited readValue.
 */
package com.duanqu.qupai.dao.http.parser;

import com.duanqu.qupai.dao.bean.HomeNewForm;

import org.json.JSONException;

public class DarenTimelineParser extends HttpParser<HomeNewForm> {
	@Override
	public HomeNewForm parseJSON(String jsonString) throws JSONException {
		
		HomeNewForm newForm = readValue(HomeNewForm.class,
				jsonString);
	
		return newForm;
	}

}
