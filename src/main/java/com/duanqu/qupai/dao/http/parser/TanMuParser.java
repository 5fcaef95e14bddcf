/*
 * Parses a response object holding a "data" array and a "cursor" number, and returns both together
 * in one TanMuDataForm.
 */
package com.duanqu.qupai.dao.http.parser;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.duanqu.qupai.bean.TanMuDataForm;
import com.duanqu.qupai.ui.home.TanMuBean;

import java.util.List;

public class TanMuParser extends HttpParser<TanMuDataForm>{

    @Override
    public TanMuDataForm parseJSON(String value) throws JSONException {
        // The body is parsed once per field; fastjson's getIntValue yields 0 when "cursor" is
        // absent.
        String newValue = JSONObject.parseObject(value).getString("data");
        int cursor = JSONObject.parseObject(value).getIntValue("cursor");
        // The "data" array is taken back out as JSON text so parserJsonArray can build TanMuBean
        // items from it.
        List<TanMuBean> tanMuBeanList = parserJsonArray(TanMuBean.class,newValue);

        TanMuDataForm tanMuDataForm  = new TanMuDataForm();
        tanMuDataForm.setCursor(cursor);
        tanMuDataForm.setTanMuList(tanMuBeanList);

        return tanMuDataForm;
    }
}
