/*
 * Posts a live comment to "/live/comment" on BaseAddress.LIVE. Parameters arrive as name/value
 * pairs through initRequest, and the inherited init is left empty, so initRequest is the call that
 * assigns vo before sending. The three public constants hold key names callers can use in those
 * pairs.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.BaseAddress;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestType;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.NameValuePair;

public class CommentLiveLoader extends HttpLoader
{
    public static final String RECIEVER_UID = "receiverId";
    public static final String LIVE_ID = "liveId";
    public static final String COMMENT = "comment";

    public CommentLiveLoader(TokenClient tokenClient)
    {
        super(tokenClient);
    }

    /**
     * Left empty, so calling init instead of initRequest leaves vo unassigned by this class.
     */
    @Override
    public void init(LoadListenner listener, ProgressListener progressListener, List<Object> params)
    {

    }

    public void initRequest(LoadListenner listener, ProgressListener progressListener, List<NameValuePair> params)
    {
        RequestParams requestParams = new RequestParams();
        // A null list gives a POST with no parameters rather than an error. Each pair is copied
        // across by its name and value.
        if (params != null) {
            for (NameValuePair pair : params) {
                requestParams.put(pair.getName(), pair.getValue());
            }
        }
        RequestVo.Builder builder = new RequestVo.Builder("/live/comment", listener);
        builder.buildAddress(BaseAddress.LIVE);
        builder.buildParams(requestParams);
        builder.requestType(RequestType.POST);
        vo = builder.build();
    }
}
