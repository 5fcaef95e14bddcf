/*
 * Builds a POST to /content/meta/upload on the upload address, with progress reported to the given
 * listener. It carries a video's metadata taken from a ContentSubmit plus three caller-supplied
 * values. setContentSub must be called before init, since fillUploadParams reads nearly every
 * field from it. Responses with any code other than 200 end the load without content instead of
 * going through base success handling.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.bean.ContentSubmit;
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
import java.util.List;

public class UploadVideoInfo extends HttpLoader {
    /**
     * The source of all metadata fields except network, fileLength and fileMD5; it is read only
     * inside fillUploadParams.
     */
    private ContentSubmit contentSub;
    public UploadVideoInfo(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        try {
            vo = new RequestVo.Builder("/content/meta/upload",
                    listener).buildAddress(BaseAddress.UPLOAD).progressListener(progress).buildParams(fillUploadParams(args)).requestType(RequestType.POST).build();
            // setAllowLoadData records whether the request was built. On FileNotFoundException the
            // flag is false, the listener gets error 40057 with load type RELOAD, and vo keeps
            // whatever value it had before.
            setAllowLoadData(true);
        } catch (FileNotFoundException e) {
            setAllowLoadData(false);
            listener.onLoadError(40057,null, DataLoader.LoadType.RELOAD);
            e.printStackTrace();
        }
    }
    public void setContentSub(ContentSubmit contentSub){
        this.contentSub = contentSub;
    };
    private RequestParams fillUploadParams(List<Object> args) throws FileNotFoundException {

        RequestParams params = new RequestParams();

        params.put("thumbnails", contentSub.getThumbnails());
        // Each non-string field is sent in its String.valueOf form, so a value of 1 becomes "1".
        params.put("shareSina", String.valueOf(contentSub.getShareSina()));
        params.put("shareTencent",String.valueOf(contentSub.getShareTencent()));
        params.put("shareTencentWeiBo", String.valueOf(contentSub.getShareTencentWeiBo()));
        params.put("shareRenren", String.valueOf(contentSub.getShareRenren()));
        params.put("isPrivate", String.valueOf(contentSub.getIsPrivate()));
        params.put("longitude", String.valueOf(contentSub.getLongitude()));
        params.put("latitude", String.valueOf(contentSub.getLatitude()));
        params.put("createtime", String.valueOf(contentSub.getCreatetime()));
        params.put("playTime", String.valueOf(contentSub.getPlayTime()));
        params.put("width", String.valueOf(contentSub.getWidth()));
        params.put("height", String.valueOf(contentSub.getHeight()));
        params.put("location", contentSub.getLocation());
        params.put("description", contentSub.getDescription());
        params.put("tags", contentSub.getTags());
        params.put("tiezhiNo", contentSub.getTiezhiNo());
        params.put("mvNo", contentSub.getMvNo());
        params.put("musicNo", contentSub.getMusicNo());
        params.put("filterNo", contentSub.getFilterNo());
        params.put("fontNo", contentSub.getFontNo());
        params.put("activedId", String.valueOf(contentSub.getActiveId()));
        params.put("atUserDuanqu", contentSub.getAtUserDuanqu());
        params.put("atUserSina", contentSub.getAtUserSina());
        params.put("atUserTencent", contentSub.getAtUserTencent());
        params.put("sendCount", String.valueOf(contentSub.getSendCount()));
        // args must hold at least three items: network at index 0, file length at 1 (sent in its
        // string form) and MD5 at 2. With fewer items, get throws IndexOutOfBoundsException.
        params.put("network", args.get(0));
        params.put("fileLength", String.valueOf(args.get(1)));
        params.put("fileMD5", args.get(2));
        // The version is fixed at "3", as in the completion and part-upload requests.
        params.put("v", "3");
        params.put("type",contentSub.getType());
        
        return params;
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        // Any code other than 200, for example 201, calls onLoadEnd(null, 201, operation). The
        // listener sees the code but no content, and the base success path is skipped.
        if(code!=200){
            vo.listener.onLoadEnd(null, code, operation);
        }else{
            super.onLoadSuccess(code, content);
        }
    }

}
