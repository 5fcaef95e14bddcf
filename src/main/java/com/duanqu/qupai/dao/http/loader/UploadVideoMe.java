/*
 * Builds a POST to /user/upload on the upload address that sends a video file and a thumbnail
 * file. Fixed default metadata goes with them, plus the caller-supplied duration, length and MD5.
 * Codes other than 200 are reported as errors.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class UploadVideoMe extends HttpLoader {

    public UploadVideoMe(TokenClient tokenClient){
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress,
            List<Object> args) {
        try {
            vo = new RequestVo.Builder("/user/upload",
                    listener).buildParams(fillUploadParams(args)).buildAddress(BaseAddress.UPLOAD).progressListener(progress).requestType(RequestType.POST).build();
            setAllowLoadData(true);
        } catch (FileNotFoundException e) {
            setAllowLoadData(false);
            // If either file cannot be opened, the flag is set false and the listener gets error
            // 40057 with RELOAD.
            listener.onLoadError(40057,null, DataLoader.LoadType.RELOAD);
            e.printStackTrace();

        }
    }

    private RequestParams fillUploadParams(List<Object> args) throws FileNotFoundException {

        RequestParams params = new RequestParams();
        // args layout: video File at 0, thumbnail File at 1, play time at 2, length at 3, MD5 at
        // 4. The last three are turned into strings by concatenation, so null becomes "null".
        params.put("video", (File) args.get(0));
        params.put("thumbnails", (File) args.get(1));
        // Sharing, privacy, location and activity are always sent as 0, and the size as 480 by
        // 480, whatever the actual video is.
        params.put("shareSina", 0);
        params.put("shareTencent",0);
        params.put("isPrivate", 0);
        params.put("longitude", 0);
        params.put("latitude", 0);
        // The creation time is the current time in milliseconds when the parameters are filled; it
        // is not taken from args.
        params.put("createtime",""+ System.currentTimeMillis());
        params.put("playTime", ""+args.get(2));
        params.put("width", "480");
        params.put("height", "480");
        params.put("tags", "");
        params.put("activedId", 0);
        params.put("fileLength", ""+args.get(3));
        params.put("fileMD5", ""+args.get(4));
        return params;
    }
    @Override
    protected void onLoadSuccess(int code, String content) {

        // Codes other than 200 go to onLoadError with no throwable; for example, 403 gives
        // onLoadError(403, null, operation).
        if(code!=200){
            vo.listener.onLoadError(code, null, operation);
        }else{
            super.onLoadSuccess(code, content);
        }
    }
}
