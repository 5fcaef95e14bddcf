/*
 * Base for the response parsers: each subclass turns one response body into its result type in
 * parseJSON, mostly through the helpers here. The fastjson helpers return null for null text and
 * let fastjson's JSONException through; checkResponse reads the same text into a ResponseData. No
 * state is kept between calls.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.duanqu.qupai.dao.bean.IndexForm;
import com.duanqu.qupai.dao.bean.SubstanceForm;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public abstract class HttpParser<T> {

    /**
     * Declares both fastjson's and org.json's JSONException so that subclasses may throw either
     * one.
     */
    public abstract T parseJSON(String str) throws JSONException, org.json.JSONException;

    public ResponseData checkResponse(String str) throws JSONException {
        if (str == null) {
            return null;
        }
        return parserJsonObject(ResponseData.class, str);
    }

    /**
     * Uses its own T, not the class's; [{},{}] with Foo gives two Foo objects.
     */
    protected <T> List<T> parserJsonArray(Class<T> clazz, String str) throws JSONException {

        return str == null ? null : JSON.parseArray(str, clazz);

    }

    protected <T> T parserJsonObject(Class<T> clazz, String str) throws JSONException {

        return str == null ? null : JSON.parseObject(str, clazz);
    }

    /**
     * Reads str with Jackson, for beans written for Jackson; unknown properties are skipped and
     * unreadable text gives null.
     */
    protected <T> T readValue(Class<T> clazz, String str) {
        if (str == null) {
            return null;
        }
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return mapper.readValue(str, clazz);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected IndexForm parserObjectOfIndexForm(Class<T> clazz, String str) {

        IndexForm indexForm = null;
        if (str == null) {

            return null;
        } else {
            indexForm = new IndexForm();
            final JSONObject json = JSONObject.parseObject(str);
            // The cast throws ClassCastException if "type" is not an integer, and a missing key
            // passes null to setType.
            indexForm.setType((Integer) json.get("type"));
            indexForm.setData(TypeUtils.castToJavaBean(json.get("data"), SubstanceForm.class));

        }

        return indexForm;
    }

}
