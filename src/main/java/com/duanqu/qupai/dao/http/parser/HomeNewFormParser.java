/*
 * Reads response text into a HomeNewForm with Jackson rather than fastjson; unreadable text is
 * printed and yields null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.duanqu.qupai.dao.bean.HomeNewForm;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;

public class HomeNewFormParser extends HttpParser<HomeNewForm> {
    @Override
    public HomeNewForm parseJSON(String str) throws JSONException {
        // A fresh mapper is built on each call, so the setting below affects no other parser.
        ObjectMapper mapper = new ObjectMapper();
// 忽略 在json字符串中存在,但是在java对象中不存在对应属性的情况。防止错误
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        HomeNewForm form = null;
        try {
            form = mapper.readValue(str, HomeNewForm.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return form;
    }
}
