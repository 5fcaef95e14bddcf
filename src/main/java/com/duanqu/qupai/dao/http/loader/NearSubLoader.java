/*
 * Lists followed users near a location from /near/subscriber, with an optional sex filter, and
 * NearSubParser reads the reply. Like MsgSmsLoader, it reports transport failures and any success
 * code other than 200 to the listener's onLoadError.
 */
package com.duanqu.qupai.dao.http.loader;

import com.duanqu.qupai.dao.LoadListenner;
import com.duanqu.qupai.dao.ProgressListener;
import com.duanqu.qupai.dao.http.client.HttpLoader;
import com.duanqu.qupai.dao.http.client.RequestVo;
import com.duanqu.qupai.dao.http.parser.NearSubParser;
import com.duanqu.qupai.services.TokenClient;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * <p/>
 * Description:附近关注用户列表
 */
public class NearSubLoader extends HttpLoader {
    public NearSubLoader(TokenClient tc) {
        super(tc);
    }

    @Override
    protected void onLoadFailed(int statusCode, Throwable error, String content) {
        // The listener hears about the failure before the base class handles it. The Throwable and
        // the content are not forwarded.
        vo.listener.onLoadError(statusCode, null, operation);
        super.onLoadFailed(statusCode, error, content);
    }

    @Override
    protected void onLoadSuccess(int code, String content) {
        // Only code 200 goes on to parsing. Any other code is reported to onLoadError with a null
        // payload.
        if (code == 200) {
            super.onLoadSuccess(code, content);
        } else {
            vo.listener.onLoadError(code, null, operation);
        }
    }

    @Override
    public void init(LoadListenner listener, ProgressListener progress, List<Object> req) {
        RequestParams params = new RequestParams();
        params.put("longitude", "" + req.get(0));
        params.put("latitude", "" + req.get(1));
        // The sex field is added only when req has a third entry, so a list of two omits it
        // entirely. Longitude and latitude at indexes 0 and 1 are always required.
        if (req.size() > 2) {
            params.put("sex", "" + req.get(2));
        }
        vo = new RequestVo.Builder("/near/subscriber", listener).
                buildParams(params).
                        buildParser(new NearSubParser()).build();
    }
}
