/*
 * Builds a POST to URLHelper.MSG_SEND whose body holds a recipient id, recUid, and a messageText,
 * both taken in order from params.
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

import java.util.List;

public class ProfileEditLoader extends HttpLoader {

    public ProfileEditLoader(TokenClient tokenClient) {
        super(tokenClient);
    }
    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params) {
        vo = new RequestVo.Builder(URLHelper.MSG_SEND,listener)
                .requestType(RequestType.POST)
                .buildParams(fillParams(params)).build();
    }
    private RequestParams fillParams(List<Object> params){
        RequestParams rps = new RequestParams();
        // params needs at least two elements. Element 0 is turned into text by concatenation,
        // while element 1 goes to put unconverted, so its own type decides how it is sent.
        rps.put("recUid", params.get(0)+"");
        rps.put("messageText",params.get(1));
        return rps;
    }
}
