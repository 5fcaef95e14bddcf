/*
 * Builds a POST that creates a live session on the LIVE base address and parses the reply with
 * NewLiveParser. The request carries caller-supplied name-value pairs plus an optional thumbnail
 * file. The inherited init is empty; the request is built only in initRequest, which callers must
 * use before loading. initRequest also enables loading with setAllowLoadData(true). Response code
 * 40002 is diverted to the listener's error callback.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.NewLiveParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 创建直播
 *
 */
public class NewLiveLoader extends HttpLoader{

    /**
     * Parameter key names. initRequest itself sets only THUMBNAIL_File and copies every other
     * entry from mList under the name it already carries.
     */
    public static final String SHARE_FLAG = "shareFlag";
    public static final String START_TIME_STAMP = "startTimestamp";
    public static final String LIVE_DESC = "liveDesc";
    public static final String THUMBNAIL_File = "thumbnailFile";
    public static final String LATITUDE = "latilude";
    public static final String LONGITUDE = "longitude";
    public static final String LOCATION = "location";
    public static final String LIMIT ="limit";
    public static final String START_TIME ="startTime";
    public static final String STATUS ="status";

    /**
     * Bit flags for a share mask: QZONE=1, SINA=2, CIRCLE_FRIENDS=4, WECHAT=8, so QZONE|WECHAT
     * gives 9 and 0 has no bit set.
     */
    public static final int SHARE_MASKED = 0;//掩码
    public static final int SHARE_QZONE = 1;//QQ空间
    public static final int SHARE_SINA= 1 << 1;//新浪微博
    public static final int SHARE_CIRCLE_FRIENDS = 1<<2;//朋友圈
    public static final int SHARE_WECHAT = 1<<3;//微信

    public NewLiveLoader(TokenClient mTokenClient) {
        super(mTokenClient);
    }

    @Override
    public void init(LoadListenner listener, ProgressListener mProgressListener, List<Object> params) {
        

    }

    public void initRequest(LoadListenner mLoadListenner, ProgressListener mProgressListener, List<NameValuePair> mList, File thumbnailFile) throws FileNotFoundException {

        RequestParams requestParams = new RequestParams();
        // A null list is allowed and gives a request with no plain parameters.
        if(mList != null){
            for(NameValuePair nameValuePair : mList){
                requestParams.put(nameValuePair.getName(),nameValuePair.getValue());
            }
        }
        // A null or nonexistent thumbnail is left out, so the request is still built, just without
        // a file part.
        if(thumbnailFile != null && thumbnailFile.exists()){
            requestParams.put(THUMBNAIL_File,thumbnailFile);
        }


        vo = new RequestVo.Builder("/live/new", mLoadListenner)
                .buildParams(requestParams)
                .buildParser(new NewLiveParser())
                                        .buildAddress(BaseAddress.LIVE).progressListener(mProgressListener)
                                        .requestType(RequestType.POST).build();
        setAllowLoadData(true);
    }

    /**
     * 错误返回
     *
     * @param code
     * @param content
     */
    @Override
    protected void onLoadSuccess(int code, String content) {
        // Code 40002 goes to onLoadError with a null message and this loader's operation instead
        // of the base success handling; every other code is passed to super.
        if (code == 40002) {
            vo.listener.onLoadError(code, null, operation);

        } else {
            super.onLoadSuccess(code, content);
        }
    }

}
