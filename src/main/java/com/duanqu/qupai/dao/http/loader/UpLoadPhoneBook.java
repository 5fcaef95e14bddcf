/*
 * Uploads contact-book changes: init posts the entries to add and the entries to delete to
 * /phonebooks/up, and onLoadSuccess reports any code other than 200 to the listener.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class UpLoadPhoneBook extends HttpLoader {


    public UpLoadPhoneBook(TokenClient client) {
        super(client);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> parames) {
        // Index 0 holds the phoneBooks value and index 1 the delPhoneBooks value; both go in
        // unconverted.
        RequestParams childParam = new RequestParams();
        childParam.put("phoneBooks",parames.get(0));
        childParam.put("delPhoneBooks",parames.get(1));
        RequestVo.Builder builder = new RequestVo.Builder("/phonebooks/up", listener);
        this.vo = builder.buildParams(childParam).requestType(RequestType.POST).build();
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        // A non-200 code triggers onLoadError with the raw content, and super.onLoadSuccess is
        // still called afterwards for every code.
        if(code!=200){
            vo.listener.onLoadError(code,content,operation);
        }
        super.onLoadSuccess(code, content);
    }
}
