/*
 * Builds a POST to URLHelper.USER_EDIT_NAME whose only field, sex, is the first element of params.
 * init records through setAllowLoadData whether the request was built.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.URLHelper;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.util.List;

public class ProfileEditGenderLoader extends HttpLoader {
    public ProfileEditGenderLoader(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        // fillParamsGender declares FileNotFoundException, so the build is wrapped here. On
        // success loading is allowed; on that exception the stack trace is printed, loading is
        // disallowed and vo keeps whatever value it had before.
        try {
            vo = new RequestVo.Builder(URLHelper.USER_EDIT_NAME,listener)
                    .requestType(RequestType.POST).buildParams(fillParamsGender(params)).build();
            super.setAllowLoadData(true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            super.setAllowLoadData(false);
        }
    }
    private RequestParams fillParamsGender(List<Object> params) throws FileNotFoundException {
        RequestParams rps = new RequestParams();
        // Concatenation with an empty string turns 1 into "1" and null into "null"; an empty list
        // throws IndexOutOfBoundsException, which the catch in init does not handle.
        rps.put("sex", params.get(0) + "");
        return rps;
    }
}
