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

/**
 * Posts a video's metadata to the upload server. Most fields come from the ContentSubmit set
 * through setContentSub, and the rest come from args.
 */
public class UploadVideoInfo extends HttpLoader {
    private ContentSubmit contentSub;
    public UploadVideoInfo(TokenClient tokenClient) {
        super(tokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> args) {
        // If building the params throws FileNotFoundException, loading is disabled and the
        // listener gets error 40057 with RELOAD instead of a request.
        try {
            vo = new RequestVo.Builder("/content/meta/upload",
                    listener).buildAddress(BaseAddress.UPLOAD).progressListener(progress).buildParams(fillUploadParams(args)).requestType(RequestType.POST).build();
            setAllowLoadData(true);
        } catch (FileNotFoundException e) {
            setAllowLoadData(false);
            listener.onLoadError(40057,null, DataLoader.LoadType.RELOAD);
            e.printStackTrace();
        }
    }
    /**
     * Must be called before init, because fillUploadParams reads every field from it.
     */
    public void setContentSub(ContentSubmit contentSub){
        this.contentSub = contentSub;
    };
    /**
     * args must hold, in order, the network, the file length and the file MD5. Numeric and flag
     * fields are sent as strings through String.valueOf.
     */
    private RequestParams fillUploadParams(List<Object> args) throws FileNotFoundException {

        RequestParams localRequestParams = new RequestParams();

        localRequestParams.put("thumbnails", contentSub.getThumbnails());
        localRequestParams.put("shareSina", String.valueOf(contentSub.getShareSina()));
        localRequestParams.put("shareTencent",String.valueOf(contentSub.getShareTencent()));
        localRequestParams.put("shareTencentWeiBo", String.valueOf(contentSub.getShareTencentWeiBo()));
        localRequestParams.put("shareRenren", String.valueOf(contentSub.getShareRenren()));
        localRequestParams.put("isPrivate", String.valueOf(contentSub.getIsPrivate()));
        localRequestParams.put("longitude", String.valueOf(contentSub.getLongitude()));
        localRequestParams.put("latitude", String.valueOf(contentSub.getLatitude()));
        localRequestParams.put("createtime", String.valueOf(contentSub.getCreatetime()));
        localRequestParams.put("playTime", String.valueOf(contentSub.getPlayTime()));
        localRequestParams.put("width", String.valueOf(contentSub.getWidth()));
        localRequestParams.put("height", String.valueOf(contentSub.getHeight()));
        localRequestParams.put("location", contentSub.getLocation());
        localRequestParams.put("description", contentSub.getDescription());
        localRequestParams.put("tags", contentSub.getTags());
        localRequestParams.put("tiezhiNo", contentSub.getTiezhiNo());
        localRequestParams.put("mvNo", contentSub.getMvNo());
        localRequestParams.put("musicNo", contentSub.getMusicNo());
        localRequestParams.put("filterNo", contentSub.getFilterNo());
        localRequestParams.put("fontNo", contentSub.getFontNo());
        localRequestParams.put("activedId", String.valueOf(contentSub.getActiveId()));
        localRequestParams.put("atUserDuanqu", contentSub.getAtUserDuanqu());
        localRequestParams.put("atUserSina", contentSub.getAtUserSina());
        localRequestParams.put("atUserTencent", contentSub.getAtUserTencent());
        localRequestParams.put("sendCount", String.valueOf(contentSub.getSendCount()));
        localRequestParams.put("network", args.get(0));
        // String.valueOf turns a null length into the text "null" rather than failing.
        localRequestParams.put("fileLength", String.valueOf(args.get(1)));
        localRequestParams.put("fileMD5", args.get(2));
        localRequestParams.put("v", "3");
        localRequestParams.put("type",contentSub.getType());
        
        return localRequestParams;
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        // Any code other than 200 ends the load with null content instead of going through the
        // base success path.
        if(code!=200){
            vo.listener.onLoadEnd(null, code, operation);
        }else{
            super.onLoadSuccess(code, content);
        }
    }

}
