/*
 * Builds a POST to /content/part/upload on the upload address, reporting progress to the given
 * listener. It sends one piece of video data as a stream, together with its range and content id.
 * Responses with a code other than 200 end the load with the raw content instead of the base
 * success handling.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.DataLoader;
import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class UploadVideoMata extends HttpLoader {

    public UploadVideoMata(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        try {
            vo = new RequestVo.Builder("/content/part/upload",
                    listener).buildParams(fillParams(args)).progressListener(progress).buildAddress(BaseAddress.UPLOAD).requestType(RequestType.POST).build();
            setAllowLoadData(true);
        } catch (FileNotFoundException e) {
            // If building throws FileNotFoundException, the flag is set false and the listener
            // gets error 40057 with RELOAD.
            setAllowLoadData(false);
            listener.onLoadError(40057,null, DataLoader.LoadType.RELOAD);
            e.printStackTrace();
            
        }
    }
    private RequestParams fillParams(List<Object> args) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        // args layout: the stream at 0 (anything that is not an InputStream throws
        // ClassCastException), the range at 1, and the content id at 2.
        params.put("video", (InputStream) args.get(0));
        params.put("range", args.get(1));
        params.put("cid", args.get(2));
        params.put("v", "3");
        return params;
    }
    @Override
    protected void onLoadSuccess(int code, String content) {

        // Unlike the metadata upload, the response body is passed along with the code; for
        // example, code 500 gives onLoadEnd(content, 500, operation).
        if(code!=200){
            vo.listener.onLoadEnd(content, code, operation);
        }else{
            super.onLoadSuccess(code, content);
        }
    }

}
