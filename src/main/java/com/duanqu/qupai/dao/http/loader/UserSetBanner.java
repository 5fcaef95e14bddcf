/*
 * Builds a POST to /setting/banner that uploads a banner image file taken from the first argument.
 * Building fails if that file cannot be opened for the request.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class UserSetBanner extends HttpLoader {

    public UserSetBanner(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {

        try {
                vo = new RequestVo.Builder("/setting/banner", listener)
                        .requestType(RequestType.POST).buildParams(fillParams(args)).build();
                setAllowLoadData(true);
            } catch (FileNotFoundException e) {
                setAllowLoadData(false);
                e.printStackTrace();
        }
    }
    private RequestParams fillParams(List<Object> args) throws FileNotFoundException {
        RequestParams requestparams = new RequestParams();
        // The first argument must be a File; any other type throws ClassCastException before the
        // request is built.
        requestparams.put("banner", (File) args.get(0));
        return requestparams;
    }
}
