/*
 * Generic single-object parser: the class given at construction decides what fastjson builds, and
 * null text gives null.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;

public class ObjectParser<T> extends HttpParser<T> {

    private final Class<T> clazz;

    public ObjectParser(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parseJSON(String str) throws JSONException {
        return parserJsonObject(clazz, str);
    }
}
